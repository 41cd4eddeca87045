/*
 * Holds a fixed reference to one ManagedMediaPlayer, set at construction.
 */
package com.mivorio.dev281819.app309019;

public final class PlayerHandle {
    final ManagedMediaPlayer owner;

    public PlayerHandle(ManagedMediaPlayer owner) {
        this.owner = owner;
    }
}
