/*
 * AsyncTask that reads tags from an asset file descriptor with MediaMetadataRetriever in the
 * background and hands the built TrackInfo to its listener on the UI thread. Cancelling clears the
 * listener, and onPostExecute also checks isCancelled, so a cancelled load reports nothing.
 */
package com.mivorio.dev281819.app309019;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataTask extends AsyncTask implements MetadataLoader {

    public MetadataTask(MetadataLoadListener callback)
    {
        this.callback = callback;
    }

    private static TrackInfo extractMetadata(AssetFileDescriptor... afd)
    {
        MediaMetadataRetriever meta = new MediaMetadataRetriever();
        // A null first descriptor skips the retriever and yields TrackInfo.empty().
        if(afd[0] != null)
            try {
                AssetFileDescriptor afdheader = afd[0];
                meta.setDataSource(afdheader.getFileDescriptor(), afdheader.getStartOffset(), afdheader.getLength());
                String title = meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                String artist = meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                // Falls back to the album artist tag when the artist tag is absent.
                if(artist == null)
                    artist = meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                String album = meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                String year = meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
                String duration = meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String genre = meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                return new MediaInfoBuilder().setTitle(title).setArtist(artist).setAlbum(album).setYear(year).setDuration(duration).setGenre(genre).build();
            }
            catch (IllegalArgumentException e)
            {
                // A descriptor the retriever can't read throws; the trace is printed and the
                // method falls through to an empty TrackInfo.
                e.printStackTrace();
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // The finally block runs on every path, including the return after build, so the
                // retriever is released each time.
                try { meta.release(); } catch (IOException e) { e.printStackTrace(); }
            }
        return TrackInfo.empty();
    }

    protected final Object doInBackground(Object params[])
    {
        // Only the first parameter is used, passed on as a one-element varargs array.
        return extractMetadata((AssetFileDescriptor)params[0]);
    }

    protected final void onCancelled()
    {
        callback = null;
    }

    protected final void onPostExecute(Object obj)
    {
        TrackInfo info = (TrackInfo)obj;
        if(!isCancelled() && callback != null)
            callback.onMetadataLoaded(info);
    }

    private MetadataLoadListener callback;
}
