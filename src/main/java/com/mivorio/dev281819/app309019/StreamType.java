/*
 * A single constant, so every stored or default type is STREAM.
 */
package com.mivorio.dev281819.app309019;

/**
 * How a podcast or stream entry is played.
 */
public enum StreamType {
    STREAM
}
