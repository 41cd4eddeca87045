/*
 * Turns a Playlist into a JSON document in a private app file and back again. Saving uses the
 * constructor that takes a playlist. Loading uses the empty constructor, then load() to fill id,
 * timestamp and the raw playlist object, then readPlaylist() to build the Playlist from that
 * object, so readPlaylist must follow a load that parsed. The started, finished and failed flags
 * let another thread follow progress, and the state field lets it cancel. The file holds id,
 * timestamp and a playlist object with activityClassName, title, description and a tracks array of
 * type, uri, title, description, artist, album and genre.
 */
package com.mivorio.dev281819.app309019;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist as JSON to a private app file, and loads it back: load() reads the header
 * (playlist id and the time the playlist was built) so the caller can judge its age, and
 * readPlaylist() then gives the playlist.
 */
public class PlaylistSerializer {

    // Set by another thread to cancel a load or save
    volatile CancelState state;
    /**
     * Playlist id, taken from the constructor's playlist when saving and from the file's header
     * after load().
     */
    String id;
    /**
     * Build time of the playlist: copied from Playlist.timestamp by save() and read from the
     * header by load().
     */
    long timestamp;
    private Playlist playlist;
    /**
     * The file's "playlist" object, kept between load() and readPlaylist(); null until a load has
     * parsed.
     */
    private JSONObject playlistJson;
    /**
     * The flags are volatile so a thread polling isPending, isRunning or hasFailed sees the
     * worker's writes.
     */
    private volatile boolean started;
    private volatile boolean finished;
    private volatile boolean failed;

    /**
     * Used for loading; every field is filled in by load().
     */
    public PlaylistSerializer() {
    }

    /**
     * Used for saving; the id is taken now, the timestamp only when save() runs.
     */
    public PlaylistSerializer(Playlist playlist) {
        this.playlist = playlist;
        this.id = playlist.getId();
    }

    /**
     * Reads the file's header. A file that is not a saved playlist makes hasFailed() true and
     * throws an IOException.
     */
    public void load(Context context, String filename) throws IOException {
        // Set first, so even a load cancelled at once no longer counts as pending.
        started = true;
        try {
            // A cancel before starting returns without reading, and the header fields stay unset.
            if (isCancelled()) {
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.openFileInput(filename), "UTF-8"));
            StringBuilder text = new StringBuilder();
            try {
                String line;
                // Lines are joined without separators, which JSON does not need, and the cancel
                // check stops the read between lines.
                while ((line = reader.readLine()) != null && !isCancelled()) {
                    text.append(line);
                }
            }
            finally {
                reader.close();
            }
            // A load cancelled mid-read skips the parse, so id and playlistJson keep whatever they
            // held before.
            if (!isCancelled()) {
                JSONObject json = new JSONObject(text.toString());
                // getString and getLong throw JSONException when a key is missing, and the catch
                // below turns that into a failed load.
                id = json.getString("id");
                timestamp = json.getLong("timestamp");
                playlistJson = json.getJSONObject("playlist");
            }
        }
        catch (JSONException e) {
            // Only a malformed file sets failed; an IOException from opening or reading the file
            // passes through without it.
            failed = true;
            throw new IOException(e);
        }
        finally {
            // Set on every exit, whether return, cancel or throw, so isRunning turns false.
            finished = true;
        }
    }

    /**
     * The playlist whose header load() read.
     */
    public Playlist readPlaylist(Context context) throws IOException {
        try {
            List<AudioItem> items = new ArrayList<AudioItem>();
            // Throws when "tracks" is absent; an empty array gives a playlist with no items.
            JSONArray tracks = playlistJson.getJSONArray("tracks");
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                // valueOf needs the exact constant name that save() wrote with name(); an unknown
                // name throws IllegalArgumentException, not IOException.
                AudioItem item = new AudioItem(TrackType.valueOf(track.getString("type")),
                        track.getString("uri"), track.optString("title", null),
                        track.optString("description", null));
                // Absent tags come back as the null fallback, so a null saved by save() reads back
                // as null.
                item.artist = track.optString("artist", null);
                item.album = track.optString("album", null);
                item.genre = track.optString("genre", null);
                items.add(item);
            }
            playlist = new Playlist(id, playlistJson.optString("activityClassName", null),
                    playlistJson.optString("title", null), playlistJson.optString("description", null),
                    items);
            // Put back on the playlist so its build time survives the round trip through the file.
            playlist.timestamp = timestamp;
            return playlist;
        }
        catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Writes the playlist given to the constructor to the file, unless cancelled before.
     */
    public void save(Context context, String filename) throws IOException {
        started = true;
        try {
            if (isCancelled()) {
                // Unlike load(), a cancel before starting throws, so the caller cannot take it for
                // a written file.
                throw new InterruptedIOException("Cancelled");
            }
            JSONArray tracks = new JSONArray();
            for (int i = 0; i < playlist.size(); i++) {
                AudioItem item = playlist.getItem(i);
                // A null tag makes JSONObject.put drop the key, which readPlaylist's optString
                // turns back into null.
                tracks.put(new JSONObject().put("type", item.getTrackType().name())
                        .put("uri", item.getUri()).put("title", item.getTitle())
                        .put("description", item.getDescription()).put("artist", item.getArtist())
                        .put("album", item.getAlbum()).put("genre", item.getGenre()));
            }
            // Taken from the playlist, so the file records when the playlist was built, not when
            // it was saved.
            timestamp = playlist.timestamp;
            JSONObject json = new JSONObject().put("id", id).put("timestamp", timestamp)
                    .put("playlist", new JSONObject()
                            .put("activityClassName", playlist.getActivityClassName())
                            .put("title", playlist.getTitle())
                            .put("description", playlist.getDescription()).put("tracks", tracks));
            // The JSON is built in full before the file is opened, so a JSONException never
            // truncates an earlier file of the same name; MODE_PRIVATE then replaces that file.
            Writer writer = new OutputStreamWriter(context.openFileOutput(filename,
                    Context.MODE_PRIVATE), "UTF-8");
            try {
                writer.write(json.toString());
            }
            finally {
                writer.close();
            }
        }
        catch (JSONException e) {
            throw new IOException(e);
        }
        finally {
            finished = true;
        }
    }

    public boolean isCancelled() {
        // Only CANCELLED counts; a null state means not cancelled.
        return state == CancelState.CANCELLED;
    }

    public boolean isPending() {
        return !started;
    }

    public boolean isRunning() {
        // True from the start of load() or save() until that call ends.
        return started && !finished;
    }

    public boolean hasFailed() {
        return failed;
    }
}
