// Stand-in for the remote hosts the app talks to (audio file hosts, an M3U list, a Shoutcast v1
// stream with its statistics page). It serves only its own generated content, on localhost.
//   java stubs/StubServer.java [port]      (default 8089)
// Paths: /tracks/<name> (WAV tone, the name picks the frequency), /list.m3u, /stream (ICY),
// /7.html (Shoutcast v1 statistics), /page.html (text/html); anything else is 404.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    static final String STATION = "Stub Radio";
    static final String SONG_TITLE = "Stub Radio - Silence";
    static final int META_INT = 8192;
    static final int STREAM_BLOCKS = 8;          // 8 x 8192 audio bytes, then the stream ends
    static final int MAX_LISTENERS = 32;
    static final int BITRATE = 32;               // kbit/s of the silent MP3 frames below

    private final HttpServer server;
    private final ExecutorService executor;
    private int listeners;
    private int peakListeners;
    private final Set<String> uniqueListeners = new HashSet<String>();

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StubServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(port);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("StubServer on http://localhost:" + stub.getPort() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String agent = ex.getRequestHeaders().getFirst("User-Agent");
            if (path.startsWith("/tracks/") && path.length() > "/tracks/".length()) {
                send(ex, 200, "audio/x-wav", wav(path.substring("/tracks/".length())));
            } else if (path.equals("/list.m3u")) {
                send(ex, 200, "audio/x-mpegurl", ("#EXTM3U\n#EXTINF:2,Server tone 1\ntracks/tone1.wav\n"
                        + "#EXTINF:2,Server tone 2\ntracks/tone2.wav\n").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/stream") || path.equals("/7.html") && (agent == null || !agent.contains("Mozilla"))) {
                // Like Shoutcast v1, 7.html goes to browsers only; other agents get the stream.
                stream(ex);
            } else if (path.equals("/7.html")) {
                String stats;
                synchronized (this) {
                    // The second field is always 1 here, while a Shoutcast v1 server reports 0 in
                    // that place when no source is connected.
                    stats = listeners + ",1," + peakListeners + "," + MAX_LISTENERS + ","
                            + uniqueListeners.size() + "," + BITRATE + "," + SONG_TITLE;
                }
                send(ex, 200, "text/html", ("<html><body>" + stats + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/page.html")) {
                send(ex, 200, "text/html", "<html><body>Not audio.</body></html>".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            ex.getResponseBody().write(body);
        }
    }

    /**
     * A 2-second 8 kHz 8-bit mono sine tone. The name picks one of 24 semitones above 220 Hz;
     * names differing in one last character (tone1, tone2) lie a fifth apart.
     */
    static byte[] wav(String name) {
        int rate = 8000;
        int samples = 2 * rate;
        double freq = 220 * Math.pow(2, Math.floorMod(name.hashCode() * 7, 24) / 12.0);
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples);
        writeAscii(out, "RIFF");
        writeLe(out, 36 + samples, 4);
        writeAscii(out, "WAVEfmt ");
        writeLe(out, 16, 4);
        writeLe(out, 1, 2);                      // PCM
        writeLe(out, 1, 2);                      // mono
        writeLe(out, rate, 4);
        writeLe(out, rate, 4);                   // bytes per second
        writeLe(out, 1, 2);                      // block align
        writeLe(out, 8, 2);                      // bits per sample
        writeAscii(out, "data");
        writeLe(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            double fade = Math.min(1.0, Math.min(i, samples - i) / 400.0);
            out.write(128 + (int) Math.round(60 * fade * Math.sin(2 * Math.PI * freq * i / rate)));
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.US_ASCII));
    }

    private static void writeLe(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }

    /**
     * An ICY stream of silent MPEG-1 Layer III frames (32 kbit/s, 32 kHz, mono; 144 bytes each).
     * Metadata blocks follow every META_INT audio bytes only when the client asks with
     * "Icy-MetaData: 1", as real servers do. The stream ends after STREAM_BLOCKS blocks.
     */
    private void stream(HttpExchange ex) throws IOException {
        boolean meta = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        byte[] title = ("StreamTitle='" + SONG_TITLE + "';").getBytes(StandardCharsets.UTF_8);
        int units = (title.length + 15) / 16;
        byte[] metaBlock = new byte[1 + units * 16];
        metaBlock[0] = (byte) units;
        System.arraycopy(title, 0, metaBlock, 1, title.length);
        byte[] frame = {(byte) 0xFF, (byte) 0xFB, (byte) 0x18, (byte) 0xC0}; // header; the rest is zero
        frame = Arrays.copyOf(frame, 144);
        byte[] audio = new byte[META_INT];
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        ex.getResponseHeaders().set("icy-name", STATION);
        ex.getResponseHeaders().set("icy-br", String.valueOf(BITRATE));
        if (meta) {
            ex.getResponseHeaders().set("icy-metaint", String.valueOf(META_INT));
        }
        synchronized (this) {
            listeners++;
            peakListeners = Math.max(peakListeners, listeners);
            uniqueListeners.add(ex.getRemoteAddress().getAddress().getHostAddress());
        }
        try {
            // The stub answers with an HTTP/1.1 status line and a fixed Content-Length: 8 x 8241 =
            // 65928 bytes with metadata (a 35-byte title padded to three 16-byte units plus the
            // length byte makes a 49-byte block), or 8 x 8192 = 65536 without. A Shoutcast v1
            // server instead sends an "ICY 200 OK" status line with no length and streams until
            // the client disconnects.
            ex.sendResponseHeaders(200, (long) STREAM_BLOCKS * (META_INT + (meta ? metaBlock.length : 0)));
            OutputStream body = ex.getResponseBody();
            long offset = 0;
            for (int block = 0; block < STREAM_BLOCKS; block++) {
                // The frames run on across blocks, as in a continuous stream.
                for (int i = 0; i < META_INT; i++, offset++) {
                    audio[i] = frame[(int) (offset % frame.length)];
                }
                body.write(audio);
                if (meta) {
                    body.write(metaBlock);
                }
                body.flush();
                Thread.sleep(250);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            synchronized (this) {
                listeners--;
            }
        }
    }
}
