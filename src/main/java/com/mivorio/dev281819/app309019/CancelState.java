/*
 * A single constant: only its presence in the serializer's state field matters.
 */
package com.mivorio.dev281819.app309019;

/**
 * Written to PlaylistSerializer.state to cancel the serializer's load or save.
 */
public enum CancelState {
    CANCELLED;

}
