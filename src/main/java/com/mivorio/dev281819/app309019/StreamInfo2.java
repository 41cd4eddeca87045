package com.mivorio.dev281819.app309019;

final class StreamInfo2 {
    String title;
    String name;

    /**
     * Empty defaults give the listener "" rather than null for anything not read.
     */
    StreamInfo2() {
        this.title = "";
        this.name = "";
    }
}
