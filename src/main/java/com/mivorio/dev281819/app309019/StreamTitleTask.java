/*
 * Reads the current title of an ICY-style audio stream on a background thread and reports it, with
 * the station name, to a MetadataListener. doInBackground asks for inline metadata and takes the
 * name from icy-name. It finds the metadata interval in the icy-metaint response header or in a
 * header block sent inside the body, skips that many audio bytes, and reads the length-prefixed
 * block after them for its StreamTitle. onPostExecute delivers the result unless the task was
 * cancelled or its listener cleared.
 */
package com.mivorio.dev281819.app309019;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StreamTitleTask extends AsyncTask<String, Void, StreamMetadata> {

    /**
     * Set when the stream is refused by the block lists, when the in-body header read times out,
     * or when no metadata interval is found.
     */
    private boolean aborted = false;
    private MetadataListener listener;
    /**
     * Limit on the in-body header scan, measured only at the periodic checks in that loop.
     */
    private long timeoutMillis;
    private long dataTime;
    private long startTime;
    private String url;

    public StreamTitleTask(MetadataListener listener, long timeoutMillis) {
        this.listener = listener;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Only stops delivery in onPostExecute; the network read keeps running.
     */
    public final void clearListener() {
        listener = null;
    }

    /**
     * Splits on semicolons and keeps each piece shaped key='value' with a letters-only key, so
     * StreamTitle='A - B';StreamUrl=''; maps StreamTitle to A - B and StreamUrl to an empty
     * string.
     */
    private static Map parseMetadata(String metaString) {
        Map<String, String> metaData = new HashMap<String, String>();
        String[] meta = metaString.split(";");
        Pattern pattern = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");
        for (int i = 0 ; i < meta.length ; i++) {
            Matcher m = pattern.matcher(meta[i]);
            if (m.find()) {
                metaData.put(m.group(1), m.group(2));
            }
        }
        return metaData;
    }

    @Override
    protected final StreamMetadata doInBackground(String... streamUrl) {
        StreamMetadata result = new StreamMetadata();

        int metaInt;
        InputStream inStream = null;

        try {
            url = streamUrl[0];
            startTime = System.currentTimeMillis();

            URLConnection conn = new URL(url).openConnection();
            // Asks the server to interleave metadata blocks with the audio data.
            conn.setRequestProperty("Icy-MetaData", "1");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Accept", "*/*");
            conn.connect();

            inStream = new BufferedInputStream(conn.getInputStream());

            // getHeaderField matches names regardless of case, as HTTP header names are.
            if (conn.getHeaderField("icy-name") != null) {
                result.name = conn.getHeaderField("icy-name");
            }

            if (conn.getHeaderField("icy-metaint") != null) {
                // Headers are sent via HTTP
                metaInt = Integer.parseInt(conn.getHeaderField("icy-metaint"));

            } else {
                // Combines the four block lists; this check runs only when the interval is not in
                // the response headers.
                List blockList = new ArrayList(BlockListPrimary.entries.size() + BlockListSecondary.entries.size()
                        + BlockListTertiary.entries.size() + BlockListQuaternary.entries.size());
                blockList.addAll(BlockListPrimary.entries);
                blockList.addAll(BlockListSecondary.entries);
                blockList.addAll(BlockListTertiary.entries);
                blockList.addAll(BlockListQuaternary.entries);

                if (StreamBlockChecker.isBlocked(conn, blockList)) {
                    aborted = true;
                    return result;
                }

                HeaderBuffer hb = new HeaderBuffer(4096);

                // Headers are in the stream body; read up to the end of the header block
                long progressChkFreq = 32768;
                long count = 0;
                long now = System.currentTimeMillis();
                // Reads one byte at a time until the blank line that ends the header block, end of
                // stream, cancellation or timeout.
                for (int b = inStream.read() ; b != -1 ; b = inStream.read()) {
                    hb.append((char)b);

                    // Check if we have the end of the HTTP header
                    if (hb.endsWith("\r\n\r\n")) {
                        break;
                    }
                    if (isCancelled()) {
                        return result;
                    }

                    // Check the timeout after each chunk of bytes read
                    if (count++ > progressChkFreq) {
                        count = 0;

                        long elapsed = System.currentTimeMillis() - now;
                        if (elapsed < 0 || elapsed >= timeoutMillis) {
                            aborted = true;
                            return result;
                        }
                    }
                }

                // The leading CRLF keeps this from matching the first line, and the dot stops at
                // CR, so group 2 ends at the line end.
                Matcher m = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n").matcher(hb.toString());
                if (m.find()) {
                    metaInt = Integer.parseInt(m.group(2));
                } else {
                    metaInt = -1;
                }
            }

            if (metaInt == -1) {
                // "not found"
                aborted = true;
                return result;
            }

            dataTime = System.currentTimeMillis();
            int byteCount = 0;
            StringBuilder metaString = new StringBuilder(16 * 255);
            int metaSize = 16 * 255;

            // With metaInt 16000, bytes 1 to 16000 are audio, byte 16001 holds the length L, and
            // metadata fills bytes 16002 to 16001+16L.
            for(int i = inStream.read(); i != -1; i = inStream.read()) {
                byteCount++;

                if (byteCount == (metaInt+1)) {
                    // The byte after the audio block gives the metadata size in 16-byte units; max value: 255 * 16 = 4080
                    metaSize = (16 * i);
                }

                if ((byteCount > (metaInt+1)) && (byteCount <= (metaInt + 1 + metaSize))) {
                    // Zero bytes pad the block to a multiple of 16 and are dropped.
                    if (i != 0) {
                        metaString.append((char)i);
                    }

                }

                // Stops on the last metadata byte, after it is appended; with L of 0 it stops
                // right after the length byte, leaving an empty string and no title.
                if ((byteCount > (metaInt + metaSize)) || (isCancelled())) {
                    break;
                }
            }

            Map<String, String> metaTags = parseMetadata(metaString.toString());

            // The title is set only when a StreamTitle entry was parsed, and is then trimmed of
            // surrounding whitespace.
            if (metaTags.containsKey("StreamTitle")) {
                result.title = metaTags.get("StreamTitle");
                result.title = result.title.trim();
            }

        } catch (MalformedURLException e) {
            // Return whatever was read so far
        } catch (IOException e) {
            // Return whatever was read so far
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    @Override
    protected final void onCancelled() {
        // Clearing url makes getUrl return an empty string after cancellation.
        listener = null;
        url = "";
        dataTime = 0;
    }

    @Override
    protected final void onPostExecute(StreamMetadata result) {
        if (!isCancelled() && listener != null) {
            if (result != null) {
                listener.onMetadata(result.title, result.name);
            } else {
                listener.onMetadata("", "");
            }
        }
    }

    public final String getUrl() {
        // url is set on the worker thread when doInBackground starts, so this returns an empty
        // string before then.
        return (url != null) ? url : "";
    }
}
