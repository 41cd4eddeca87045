/*
 * Mutable holder for a stream's title and name strings, both starting empty.
 */
package com.mivorio.dev281819.app309019;

final class StreamMetadata {
    String title;
    String name;

    /**
     * Empty defaults give the listener "" rather than null for anything not read.
     */
    StreamMetadata() {
        this.title = "";
        this.name = "";
    }
}
