/*
 * Reads the title, artist, album, year, duration and genre of one media path on the AsyncTask
 * background thread, then passes the result to a MetadataLoadListener. The first execute argument
 * is taken as the path. extractMetadata fills a MediaInfoBuilder from MediaMetadataRetriever and
 * falls back to TrackInfo.empty() when the path is null or empty or reading it throws. Cancelling
 * drops the listener, so no result is delivered afterwards.
 */
package com.mivorio.dev281819.app309019;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoadTask
        extends AsyncTask
        implements MetadataLoader {

    private MetadataLoadListener listener;

    public MetadataLoadTask(MetadataLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        // Only the first argument is used, and it must be a String.
        return extractMetadata((String) objects[0]);
    }

    private static TrackInfo extractMetadata(String ... paths) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        // A null or empty path skips reading and yields the empty track.
        if (paths[0] != null && paths[0].length() > 0) {
            try {
                mediaMetadataRetriever.setDataSource(paths[0]);
                // Artist falls back to the album artist when no artist is set
                return new MediaInfoBuilder()
                        .setTitle(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .setArtist(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .setAlbum(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .setYear(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .setDuration(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .setGenre(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            } catch (IllegalArgumentException illegalArgumentException) {
                illegalArgumentException.printStackTrace();
            } catch (RuntimeException runtimeException) {
                runtimeException.printStackTrace();
            } finally {
                // release runs after the return value is built and also after a caught exception,
                // before the method returns.
                try { mediaMetadataRetriever.release(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
        // This line is reached after a caught failure or a missing path.
        return TrackInfo.empty();
    }

    @Override
    protected final void onPostExecute(Object object) {
        TrackInfo trackInfo = (TrackInfo) object;
        // A task cancelled after its background work finished delivers nothing.
        if (this.isCancelled()) return;
        if (this.listener != null) {
            this.listener.onMetadataLoaded(trackInfo);
        }
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }
}
