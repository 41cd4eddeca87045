/*
 * Collects track data through chained setters, then build() turns it into a Playlist in one pass:
 * plain tracks are copied as they are, and each playlist-type track is replaced in place by the
 * entries of its downloaded M3U list. The volatile flags and the connection field let cancel(),
 * isPending() and isRunning() be called from another thread while build() runs. cancel() both sets
 * a flag checked between list lines and cuts the open connection, so a blocked read ends too. Any
 * failure yields null instead of a partial playlist.
 */
package com.mivorio.dev281819.app309019;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from track arrays. build() replaces each `playlist` track by the entries of
 * the M3U list at its URL, which it downloads; with such tracks it must run off the main thread,
 * and another thread may cancel it.
 */
public class PlaylistBuilder {

    private String id;
    private String activityClassName;
    private String title;
    private String description;
    private PlaylistOrder order;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Tracks accumulate across addTracks calls and are never cleared, so each build sees all of
     * them.
     */
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    // Read by the thread that cancels while build() runs
    private volatile boolean started;
    /**
     * started and finished together give three phases: pending before build, running between the
     * two flags, and done after.
     */
    private volatile boolean finished;
    private volatile boolean cancelled;
    /**
     * Holds the list download in progress so cancel() can disconnect it; each list replaces the
     * previous one.
     */
    private volatile HttpURLConnection connection;

    /**
     * A builder for the playlist of the given activity.
     */
    public PlaylistBuilder(Context context) {
        // Uses the context's runtime class name and leaves the id null until setId is called.
        this(null, context.getClass().getName());
    }

    public PlaylistBuilder(String id, String activityClassName) {
        this.id = id;
        this.activityClassName = activityClassName;
    }

    public String getId() {
        return id;
    }

    public PlaylistBuilder setId(String id) {
        this.id = id;
        return this;
    }

    public PlaylistBuilder setActivityClassName(String activityClassName) {
        this.activityClassName = activityClassName;
        return this;
    }

    public PlaylistBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public PlaylistBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public PlaylistBuilder setOrder(PlaylistOrder order) {
        this.order = order;
        return this;
    }

    public PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /**
     * Adds the tracks of the string-array resources with the given ids.
     */
    public PlaylistBuilder addTracks(Context context, int filesResId, int titlesResId,
            int descriptionsResId, int trackTypesResId) {
        Resources resources = context.getResources();
        return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
                resources.getStringArray(descriptionsResId), resources.getStringArray(trackTypesResId));
    }

    /**
     * Adds one track for each file, with the title, description and type at the same index.
     */
    public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions,
            String[] trackTypes) {
        // Loops over files only; the other arrays need at least as many entries, or this throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < files.length; i++) {
            tracks.add(new AudioItem(TrackType.parse(trackTypes[i]), files[i], titles[i],
                    descriptions[i]));
        }
        return this;
    }

    /**
     * @return the playlist, or null when a list could not be read or the build was cancelled
     */
    public Playlist build() {
        started = true;
        try {
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (AudioItem track : tracks) {
                if (track.getTrackType() == TrackType.PLAYLIST) {
                    // The list's entries take its place in order; tracks before and after it keep
                    // their relative positions.
                    items.addAll(readList(track));
                }
                else {
                    items.add(track);
                }
            }
            Playlist playlist = new Playlist(id, activityClassName, title, description, items);
            playlist.setRepeatMode(repeatMode);
            playlist.setPlaylistMode(playlistMode);
            // Only an AUTOMATIC order shuffles here; otherwise playOrder stays null and Playlist
            // builds one on first navigation in SHUFFLE mode.
            if (order == PlaylistOrder.AUTOMATIC && playlistMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
            return playlist;
        }
        catch (IOException | RuntimeException e) {
            // A connection that cancel() cuts from another thread may fail with any exception
            e.printStackTrace();
            return null;
        }
        finally {
            // Runs on success, failure and cancel alike, so isRunning always ends false.
            finished = true;
        }
    }

    /**
     * Downloads the M3U list of a `playlist` track. Each entry becomes a remote track, resolved
     * against the list's URL and titled by its #EXTINF line, or else by its file name. #EXTART,
     * #EXTALB and #EXTGENRE lines apply to the entries after them.
     */
    private List<AudioItem> readList(AudioItem list) throws IOException {
        List<AudioItem> entries = new ArrayList<AudioItem>();
        String info = null;
        String artist = null;
        String album = null;
        String genre = null;
        connection = (HttpURLConnection) new URL(list.getUri()).openConnection();
        try {
            // Each timeout is 15 seconds, so a stalled server ends the build with an exception
            // instead of blocking it.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Checked once per line, so cancel takes effect at the next line even while the
                // connection is still delivering data.
                if (cancelled) {
                    throw new InterruptedIOException("Cancelled");
                }
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    // Example: "#EXTINF:215,Artist - Song" gives the title "Artist - Song";
                    // without a comma, info becomes null and the file name is used instead.
                    info = (line.indexOf(',') > 0) ? line.substring(line.indexOf(',') + 1).trim() : null;
                }
                else if (line.startsWith("#EXTART:")) {
                    // 8 is the length of "#EXTART:" and of "#EXTALB:"; 10 is that of "#EXTGENRE:".
                    artist = line.substring(8).trim();
                }
                else if (line.startsWith("#EXTALB:")) {
                    album = line.substring(8).trim();
                }
                else if (line.startsWith("#EXTGENRE:")) {
                    genre = line.substring(10).trim();
                }
                else if (line.length() > 0 && !line.startsWith("#")) {
                    // Relative entries are resolved against the list's own URL; an empty result
                    // skips the entry.
                    String uri = NetworkUtils.resolveUrl(line, list.getUri());
                    if (uri.length() > 0) {
                        AudioItem entry = new AudioItem(TrackType.REMOTE, uri,
                                (info != null) ? info : Uri.parse(uri).getLastPathSegment(),
                                list.getDescription());
                        // Artist, album and genre carry over to every later entry until a new tag
                        // line replaces them.
                        entry.artist = artist;
                        entry.album = album;
                        entry.genre = genre;
                        entries.add(entry);
                    }
                    // info is reset after each entry, even a skipped one, so an #EXTINF title
                    // applies only to the next entry.
                    info = null;
                }
            }
        }
        finally {
            // Disconnecting in finally releases the connection whether reading ends, fails or is
            // cancelled.
            connection.disconnect();
        }
        return entries;
    }

    /**
     * Stops build(): an unfinished list download is broken off.
     */
    public void cancel() {
        // Only list downloads check this flag, so a build without playlist-type tracks returns a
        // playlist even after cancel().
        cancelled = true;
        // Reads the field once so that the null check and the disconnect act on the same
        // connection.
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isPending() {
        return !started;
    }

    public boolean isRunning() {
        return started && !finished;
    }
}
