/*
 * Immutable tags copied from a MediaInfoBuilder at construction, so later changes to that builder
 * do not reach it.
 */
package com.mivorio.dev281819.app309019;

/**
 * Tags of one track, built by MediaInfoBuilder. Fields are never null.
 */
public final class TrackInfo {
    /**
     * Built once from a fresh builder, so it holds the builder's starting values; empty() hands
     * out this same object every time.
     */
    private static final TrackInfo EMPTY = new MediaInfoBuilder().build();

    private final String artist;
    private final String album;
    private final String year;
    private final String genre;

    TrackInfo(MediaInfoBuilder builder) {
        artist = builder.artist;
        album = builder.album;
        year = builder.year;
        genre = builder.genre;
    }

    /**
     * The shared result for "no tags read"; every field is "".
     */
    public static TrackInfo empty() {
        return EMPTY;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public String getGenre() {
        return genre;
    }
}
