/*
 * Describes one playable track; its type, uri, title and description are final, and artist, album
 * and genre may be set later within the package. It travels between components as a Parcelable.
 * Identity rests on the uri alone, so two items with one uri but different titles count as the
 * same track. The track type decides the location, whether the track loads as an asset, and
 * whether it can be downloaded.
 */
package com.mivorio.dev281819.app309019;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a Playlist. The uri is the asset file name (under the playlist's folder), the file
 * path or the URL, and is also the track's key in the download cache.
 */
public class AudioItem implements Parcelable {

    private final TrackType trackType;
    private final String uri;
    private final String title;
    private final String description;
    // Filled only for tracks read from an M3U list that names them
    String artist;
    String album;
    String genre;

    AudioItem(TrackType trackType, String uri, String title, String description) {
        this.trackType = trackType;
        this.uri = uri;
        this.title = title;
        this.description = description;
    }

    /**
     * An item without a uri, which is the same as no other item.
     */
    public static AudioItem empty() {
        // A non-null type keeps writeToParcel working, because it calls trackType.name().
        return new AudioItem(TrackType.FILE, null, null, null);
    }

    /**
     * Null-safe isSameAs: two nulls are the same.
     */
    public static boolean isSame(AudioItem a, AudioItem b) {
        // For example, isSame(null, null) is true, isSame(null, x) is false, and isSame(empty(),
        // empty()) is false because the uri is null.
        return (a == null) ? (b == null) : a.isSameAs(b);
    }

    public boolean isSameAs(AudioItem other) {
        return other != null && uri != null && uri.equals(other.uri);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getGenre() {
        return genre;
    }

    public String getUri() {
        return uri;
    }

    public TrackType getTrackType() {
        return trackType;
    }

    public TrackLocation getLocation() {
        // ASSET and FILE count as DEVICE, and every other type counts as NETWORK.
        return (trackType == TrackType.ASSET || trackType == TrackType.FILE) ? TrackLocation.DEVICE
                : TrackLocation.NETWORK;
    }

    public boolean isAsset() {
        return trackType == TrackType.ASSET;
    }

    /**
     * Only remote audio files can be downloaded to the cache; live streams never end.
     */
    public boolean isDownloadable() {
        return trackType == TrackType.REMOTE;
    }

    /**
     * A shared now-playing text names the URL of network tracks, which others can open too.
     */
    public boolean shareIncludesUri() {
        return !getLocation().isLocal();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here must match createFromParcel. The type goes by enum name, so the
        // reading side needs the same TrackType constant.
        out.writeString(trackType.name());
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(genre);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four reads take type, uri, title and
            // description in the order they were written.
            AudioItem item = new AudioItem(TrackType.valueOf(in.readString()), in.readString(),
                    in.readString(), in.readString());
            item.artist = in.readString();
            item.album = in.readString();
            item.genre = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
