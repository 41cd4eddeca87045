/*
 * Holds a player's track list and its navigation state: the current index, the repeat and playlist
 * modes, an optional shuffled play order and the player state shown in rows. Navigation works in
 * play order: next and previous map the current track to its position with playPosition, step it,
 * and then wrap or stop according to the repeat mode. They map the new position back with trackAt;
 * in SHUFFLE mode both go through playOrder, which is built on first use if absent. The whole
 * state travels through a Parcel in a fixed field order.
 */
package com.mivorio.dev281819.app309019;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one player with the current track, the repeat and playlist modes and the state of
 * the player playing it. Made by PlaylistBuilder, saved by PlaylistSerializer, and shared by the
 * activity and the audio service.
 */
public class Playlist implements Parcelable {

    private final String id;
    private final String activityClassName;
    private final String title;
    private final String description;
    /**
     * The list is stored as given, not copied, so changes made by its creator show up here.
     */
    private final List<AudioItem> items;
    /**
     * -1 means no current track; setCurrentTrack turns any out-of-range index into -1.
     */
    private int currentTrack = -1;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private PlaybackState playerState = PlaybackState.Stopped;
    // Item indexes in shuffled play order; null until shuffle() makes one
    private int[] playOrder;
    // When the tracks were built; saved with them, so a playlist's age does not restart on saving
    long timestamp = System.currentTimeMillis();

    Playlist(String id, String activityClassName, String title, String description,
            List<AudioItem> items) {
        this.id = id;
        this.activityClassName = activityClassName;
        this.title = title;
        this.description = description;
        this.items = items;
    }

    /**
     * Returns whether the track arrays hold an M3U list, which the PlaylistManager must expand.
     */
    public static boolean isExpandable(Context context, int typesResId, int filesResId) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesResId);
        String[] files = resources.getStringArray(filesResId);
        // Stops at the shorter array, so extra entries in either one are ignored; an empty file
        // entry does not count.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (TrackType.parse(types[i]) == TrackType.PLAYLIST && files[i].length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Playlists are shared by reference with the audio service and are not synchronised, so they
     * must only be compared and changed on the main thread.
     */
    public static void checkState() {
        // Throws rather than returning false, so a misuse fails at the call site.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Playlist used off the main thread");
        }
    }

    public String getId() {
        return id;
    }

    public String getActivityClassName() {
        return activityClassName;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Asset tracks are files in this folder of the app's assets.
     */
    public String getFolder() {
        // A fixed folder name; every playlist uses the same one.
        return "audio";
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index) {
        // Out-of-range indexes, including -1, give null instead of throwing.
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getItemKey(int index) {
        return isValidIndex(index) ? items.get(index).getUri() : null;
    }

    public int indexOf(AudioItem item) {
        return items.indexOf(item);
    }

    public int indexOf(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // TextUtils.equals treats two nulls as equal, so a null uri matches the first item
            // whose uri is null.
            if (TextUtils.equals(uri, items.get(i).getUri())) {
                return i;
            }
        }
        return -1;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentTrack);
    }

    public int getCurrentTrackIndex() {
        return currentTrack;
    }

    public boolean isCurrentTrack(int index) {
        // -1 and out-of-range indexes are never current.
        return isValidIndex(index) && index == currentTrack;
    }

    public void setCurrentTrack(int index) {
        currentTrack = isValidIndex(index) ? index : -1;
    }

    /**
     * Moves to the next track in play order. A completed track is repeated under ONE_TRACK; the
     * end of the list wraps unless repeat is OFF.
     *
     * @return false when there is nothing left to play
     */
    public boolean next(AdvanceReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        // Under ONE_TRACK a completed track stays current and true is returned without moving; any
        // other reason moves on even under ONE_TRACK.
        if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK
                && isValidIndex(currentTrack)) {
            return true;
        }
        // With no current track, playPosition gives -1, so this starts at position 0.
        int position = playPosition(currentTrack) + 1;
        if (position >= items.size()) {
            if (repeatMode == RepeatMode.OFF) {
                return false;
            }
            // Example with three tracks in order, current 2 and repeat not OFF: position 3 reaches
            // the end and wraps to 0, so track 0 plays next.
            position = 0;
        }
        currentTrack = trackAt(position);
        return true;
    }

    /**
     * Moves to the previous track in play order; the start of the list wraps unless repeat is OFF.
     *
     * @return false when there is no previous track
     */
    public boolean previous() {
        if (items.isEmpty()) {
            return false;
        }
        // With no current track this is -2, which wraps to the last position, or returns false
        // under OFF.
        int position = playPosition(currentTrack) - 1;
        if (position < 0) {
            if (repeatMode == RepeatMode.OFF) {
                return false;
            }
            position = items.size() - 1;
        }
        currentTrack = trackAt(position);
        return true;
    }

    /**
     * Makes a new random play order that starts with the current track.
     */
    public void shuffle() {
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            // The current track is left out here and put first below, so playback continues from
            // it.
            if (i != currentTrack) {
                order.add(i);
            }
        }
        Collections.shuffle(order);
        // Example: with current 1 of four tracks, [0, 2, 3] shuffled to [3, 0, 2] becomes [1, 3,
        // 0, 2]; with no current track, all indexes are shuffled.
        if (isValidIndex(currentTrack)) {
            order.add(0, currentTrack);
        }
        playOrder = new int[order.size()];
        for (int i = 0; i < playOrder.length; i++) {
            playOrder[i] = order.get(i);
        }
    }

    // Position of a track in play order; -1 for no track
    private int playPosition(int track) {
        // Outside SHUFFLE the play position equals the item index.
        if (playlistMode != PlaylistMode.SHUFFLE || track == -1) {
            return track;
        }
        if (playOrder == null) {
            // Built lazily, so a SHUFFLE playlist without a play order still navigates.
            shuffle();
        }
        for (int i = 0; i < playOrder.length; i++) {
            if (playOrder[i] == track) {
                return i;
            }
        }
        // A track missing from playOrder gives -1, so next starts again at position 0.
        return -1;
    }

    private int trackAt(int position) {
        if (playlistMode != PlaylistMode.SHUFFLE) {
            return position;
        }
        if (playOrder == null) {
            shuffle();
        }
        // Relies on playOrder holding one entry per item, as shuffle makes it.
        return playOrder[position];
    }

    /**
     * Same playlist: the same id, whatever its tracks.
     */
    public boolean isSamePlaylist(Playlist other) {
        // Compares ids only; two null ids count as the same playlist.
        return other != null && TextUtils.equals(id, other.id);
    }

    /**
     * The very same playlist object: the service holds the activity's playlist by reference.
     */
    public boolean isIdentical(Playlist other) {
        return this == other;
    }

    /**
     * The same shuffled play order, or neither has one.
     */
    public boolean hasSameOrder(Playlist other) {
        return other != null && Arrays.equals(playOrder, other.playOrder);
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    public void setPlaylistMode(PlaylistMode playlistMode) {
        // Changing the mode leaves playOrder untouched, so a later switch back to SHUFFLE reuses
        // the old order.
        this.playlistMode = playlistMode;
    }

    public PlaybackState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlaybackState playerState) {
        this.playerState = playerState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The read order in CREATOR must match this write order field for field.
        out.writeString(id);
        out.writeString(activityClassName);
        out.writeString(title);
        out.writeString(description);
        out.writeTypedList(items);
        out.writeInt(currentTrack);
        // Enums travel by name; valueOf on the reading side throws for a name it does not know.
        out.writeString(repeatMode.name());
        out.writeString(playlistMode.name());
        out.writeString(playerState.name());
        // A null playOrder is written as length -1 and comes back as null from createIntArray.
        out.writeIntArray(playOrder);
        out.writeLong(timestamp);
    }

    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            Playlist playlist = new Playlist(in.readString(), in.readString(), in.readString(),
                    in.readString(), in.createTypedArrayList(AudioItem.CREATOR));
            playlist.currentTrack = in.readInt();
            playlist.repeatMode = RepeatMode.valueOf(in.readString());
            playlist.playlistMode = PlaylistMode.valueOf(in.readString());
            playlist.playerState = PlaybackState.valueOf(in.readString());
            playlist.playOrder = in.createIntArray();
            playlist.timestamp = in.readLong();
            return playlist;
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };
}
