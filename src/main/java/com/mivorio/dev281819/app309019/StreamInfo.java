/*
 * Mutable record of a stream's title, artist, album, genre and item list; all start empty rather
 * than null.
 */
package com.mivorio.dev281819.app309019;

import java.util.ArrayList;
import java.util.List;

final class StreamInfo {
    final StreamInfoProvider owner;
    String title;
    String artist;
    String album;
    String genre;
    List items;

    private StreamInfo(StreamInfoProvider owner) {
        super();
        this.owner = owner;
        title = "";
        artist = "";
        album = "";
        genre = "";
        items = new ArrayList();
    }

    StreamInfo(StreamInfoProvider owner, final byte b) {
        this(owner);
    }
}
