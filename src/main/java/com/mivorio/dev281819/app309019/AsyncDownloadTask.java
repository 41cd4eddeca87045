/*
 * Fetches live-stream statistics off the main thread. execute(url) runs doInBackground, which
 * derives the 7.html address from the stream URL, reads the page through read and turns it into
 * StreamStats with parse. onPostExecute then hands the result to the StatsListener on the main
 * thread; any failure on the way yields an empty StreamStats rather than an exception.
 */
package com.mivorio.dev281819.app309019;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the statistics of a Shoutcast v1 stream from its 7.html page and hands them to the
 * listener on the main thread. The page body is
 * "CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE",
 * e.g. {@code <html><body>12,1,40,100,9,128,Artist - Song</body></html>}.
 */
public final class AsyncDownloadTask extends AsyncTask<String, Void, StreamStats>
        implements TrackInfoFetchTask {
    /**
     * Used for both the connect and the read timeout, in milliseconds: 10 seconds each.
     */
    private static final int TIMEOUT_MS = 10000;
    /**
     * The read loop stops once the buffer holds at least this many bytes, so it can overshoot by
     * up to one 1024-byte read. For example, eight full reads give exactly 8192 bytes and stop.
     */
    private static final int MAX_PAGE_BYTES = 8192;

    private final StatsListener listener;

    public AsyncDownloadTask(StatsListener listener) {
        this.listener = listener;
    }

    /**
     * params[0] is the stream URL; the page is read from the same scheme, host and port.
     */
    @Override
    protected StreamStats doInBackground(String... params) {
        try {
            URL streamUrl = new URL(params[0]);
            // getPort returns -1 when the URL names no port, and the URL constructor then uses the
            // scheme's default port. The stream's own path and query are dropped.
            URL statsUrl = new URL(streamUrl.getProtocol(), streamUrl.getHost(), streamUrl.getPort(), "/7.html");
            return parse(read(statsUrl));
        } catch (IOException | RuntimeException e) {
            // RuntimeException: a malformed page (NumberFormatException) or URL
            e.printStackTrace();
        }
        return StreamStats.empty();
    }

    private static String read(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Shoutcast v1 serves 7.html only to browsers; other agents get the stream itself.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Any status other than 200 becomes an IOException, so doInBackground returns empty
            // stats.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while (page.size() < MAX_PAGE_BYTES && (count = in.read(buffer)) != -1) {
                page.write(buffer, 0, count);
            }
            in.close();
            return page.toString("UTF-8");
        } finally {
            // Runs whether reading succeeds or throws, so an error status or a timeout still
            // releases the connection.
            connection.disconnect();
        }
    }

    /**
     * Drops the tags and splits the rest; the song title may hold commas, so the split stops
     * at seven fields.
     */
    static StreamStats parse(String page) {
        // Example: "<html><body>12,1,40,100,9,128,Artist - Song, Live</body></html>" loses its
        // tags and splits into fields 0 to 5 as numbers. Field 6 is "Artist - Song, Live", with
        // its comma kept.
        String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        // An empty or error page has fewer than seven fields and gives empty stats instead of an
        // index error.
        if (fields.length < 7) {
            return StreamStats.empty();
        }
        // The constructor order differs from the page order. It takes the title (field 6), then
        // STREAMSTATUS (1), CURRENTLISTENERS (0), PEAKLISTENERS (2), MAXLISTENERS (3),
        // UNIQUELISTENERS (4) and BITRATE (5). A non-numeric field throws NumberFormatException,
        // which doInBackground catches.
        return new StreamStats(fields[6].trim(), Integer.parseInt(fields[1].trim()),
                Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[2].trim()),
                Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[4].trim()),
                Integer.parseInt(fields[5].trim()));
    }

    /**
     * Not called for a cancelled task, so it never reports.
     */
    @Override
    protected void onPostExecute(StreamStats info) {
        listener.onStatsLoaded(info);
    }
}
