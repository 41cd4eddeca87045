/*
 * Interface with no methods; ManagedMediaPlayer keeps an optional field of this type.
 */
package com.mivorio.dev281819.app309019;

public interface PlaybackObserver {
}
