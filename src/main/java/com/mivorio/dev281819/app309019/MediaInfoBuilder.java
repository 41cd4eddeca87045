/*
 * Collects six text fields of a track through chained setters and passes itself to the TrackInfo
 * constructor in build. Each field starts as an empty string, and each setter stores an empty
 * string in place of null.
 */
package com.mivorio.dev281819.app309019;

public final class MediaInfoBuilder {
    String artist;
    String album;
    String genre;
    String year;
    String duration;
    String title;

    {
        title = "";
        artist = "";
        album = "";
        year = "";
        duration = "";
        genre = "";
    }

    /**
     * Can be called more than once; each call passes this builder with its current values to a new
     * TrackInfo.
     */
    public final TrackInfo build() {
        return new TrackInfo(this);
    }

    public final MediaInfoBuilder setGenre(String genre) {
        this.genre = genre != null ? genre : "";
        return this;
    }

    public final MediaInfoBuilder setDuration(String duration) {
        this.duration = duration != null ? duration : "";
        return this;
    }

    public final MediaInfoBuilder setYear(String year) {
        this.year = year != null ? year : "";
        return this;
    }

    public final MediaInfoBuilder setAlbum(String album) {
        this.album = album != null ? album : "";
        return this;
    }

    public final MediaInfoBuilder setArtist(String artist) {
        this.artist = artist != null ? artist : "";
        return this;
    }

    public final MediaInfoBuilder setTitle(String title) {
        this.title = title != null ? title : "";
        return this;
    }
}
