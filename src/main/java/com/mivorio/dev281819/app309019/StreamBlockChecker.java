/*
 * Blocking network helpers for worker threads. download() streams a URL into a temporary file,
 * reports progress to a DownloadTask and polls its cancel flag, then moves the temporary file into
 * place. isBlocked() compares a connection's media type with a list. Both cut a Content-Type such
 * as "Audio/MPEG; charset=x" down to "audio/mpeg" before the lookup, so list entries must be lower
 * case and carry no parameters.
 */
package com.mivorio.dev281819.app309019;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.List;

/**
 * Connection checks for downloads and streams: download() fetches a file and refuses unwanted
 * content, isBlocked() tells whether a stream's content type is on a block list.
 */
final class StreamBlockChecker {

    /**
     * GETs uri into target, sending accept as the Accept header. HTTP errors and a MIME type in
     * unacceptableMimeTypes end it with an IOException whose message says why. The body goes to
     * "target.part", renamed to target when complete, so a cancelled or failed download leaves no
     * file behind. A cancel (task.cancelled) returns quietly; the caller checks the flag.
     */
    static void download(String uri, File target, String accept, Collection<String> unacceptableMimeTypes,
            DownloadTask task) throws IOException {
        URLConnection connection = new URL(uri).openConnection();
        // 15 s to connect and 30 s between reads, so a stalled server fails the download instead
        // of hanging it.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        if (accept != null) {
            connection.setRequestProperty("Accept", accept);
        }
        File part = new File(target.getPath() + ".part");
        InputStream in = null;
        OutputStream out = null;
        try {
            if (connection instanceof HttpURLConnection) {
                HttpURLConnection http = (HttpURLConnection) connection;
                // Any status outside 200 to 299 fails; a 404 gives the message "HTTP 404 Not
                // Found: " followed by the uri.
                if (http.getResponseCode() / 100 != 2) {
                    throw new IOException("HTTP " + http.getResponseCode() + " " + http.getResponseMessage() + ": " + uri);
                }
            }
            String mimeType = connection.getContentType();
            if (mimeType != null && unacceptableMimeTypes != null
                    && unacceptableMimeTypes.contains(mimeType.split(";")[0].trim().toLowerCase())) {
                throw new IOException("Unacceptable content type " + mimeType + ": " + uri);
            }
            // -1 when the server sends no length, and it reaches progress unchanged.
            long total = connection.getContentLength();
            in = new BufferedInputStream(connection.getInputStream());
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            long read = 0;
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                // The flag is read only after a read returns, so a cancel waits for the next
                // chunk; returning leaves the .part file to the finally.
                if (task.cancelled) {
                    return;
                }
                out.write(buffer, 0, n);
                read += n;
                task.progress(read, total);
            }
            // Closed before the rename so every byte is on disk; setting it to null stops the
            // finally from closing it twice.
            out.close();
            out = null;
            // An existing target is deleted first, since renameTo may not replace it, and either
            // step failing is an error.
            if (target.exists() && !target.delete() || !part.renameTo(target)) {
                throw new IOException("Could not write " + target);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            // Removes the partial file on every exit; after a successful rename no .part is left,
            // so this deletes nothing.
            part.delete();
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    /**
     * True when the connection's content type (without parameters) is an entry of blockList.
     */
    static boolean isBlocked(URLConnection connection, List blockList) {
        String type = connection.getContentType();
        return type != null && blockList.contains(type.split(";")[0].trim().toLowerCase());
    }
}
