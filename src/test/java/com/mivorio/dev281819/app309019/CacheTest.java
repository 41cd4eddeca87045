/*
 * Robolectric tests that drive the cache through the Audio34652 screen. Each test opens the
 * screen, waits until both services are bound and the cache index and playlist are ready, then
 * picks context-menu items on a row and checks the cache state, the broadcasts AudioCacheService
 * sent and the files on disk. A stub HTTP server on localhost port 8089 serves the tracks, and
 * host.until polls a condition while background work runs. Broadcasts are looked up in the shadow
 * application's record of sent intents, filtered by action and track URI.
 */
package com.mivorio.dev281819.app309019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Downloads into the cache, its index, its refresh task and its errors, on Audio34652. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    /**
     * Track served by the stub server; the tests assume that row ROW of the playlist points at it.
     */
    private static final String TRACK = "http://localhost:8089/tracks/tone34652.wav";
    private static final int ROW = 2;
    /**
     * Bytes expected on disk for TRACK after a full download: 44 + 16000 = 16044.
     */
    private static final long WAV_LENGTH = 44 + 16000;
    private Host host;

    @Before
    public void setUp() throws Exception {
        Host.startStubServer();
        // Set before each test because the cache lives on external storage, and an unmounted state
        // refuses writes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A fresh Host per test; the index test creates a second one to stand for a restarted app.
        host = new Host();
    }

    @Test
    public void downloadAndPlayPlaysTheCachedFileAndACachedTrackIsNotFetchedAgain() {
        Audio34652 screen = open(host).get();
        AudioCacheService cache = screen.cacheService;
        SoundboardService player = host.service(SoundboardService.class);
        choose(screen, 11, ROW);
        // By the time playback starts, the three status broadcasts checked below have been sent.
        host.until("the downloaded track to play", () -> player.getState() == PlaybackState.Playing);
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), states(TRACK));
        String path = cache.getFilePath(TRACK);
        // The whole file, not a partial one, sits at the cache path.
        assertEquals(WAV_LENGTH, new File(path).length());
        assertTrue(cache.getItem(TRACK).isCached());
        // The player was given the cached file path, not the remote URL.
        assertEquals(DataSource.toDataSource(path), shadowOf(player.player.player).getDataSource());

        // Choosing the same download again for a cached track starts no service; after one
        // host.step the screen has sent ALREADY_IN_CACHE carrying the cached path.
        choose(screen, 12, ROW);
        assertNull(shadowOf(host.app).peekNextStartedService());
        host.step();
        assertEquals(path, last(AudioCacheService.BROADCAST_ALREADY_IN_CACHE, TRACK)
                .getStringExtra(AudioCacheService.EXTRA_TO_PATH));
        // A cached track that is not playing is back in READY.
        assertEquals(CacheState.READY, cache.getState(TRACK));
    }

    @Test
    public void cancelStopsARunningDownloadAndDeleteRemovesTheCachedFile() throws Exception {
        Audio34652 screen = open(host).get();
        AudioCacheService cache = screen.cacheService;
        // The cached file and its .part sibling, where a running transfer writes.
        File file = new File(cache.getFilePath(TRACK));
        File part = new File(file.getPath() + ".part");
        CountDownLatch release = new CountDownLatch(1);
        ProxySelector direct = ProxySelector.getDefault();
        // From here TRACK goes through the holding proxy, which sends 8 KB and then waits for
        // release.
        ServerSocket held = holdTrack(release);
        try {
            choose(screen, 12, ROW);
            // An existing .part file shows the first 8 KB arrived and the transfer is stuck
            // mid-body.
            host.until("the held transfer", () -> part.exists() && cache.getState(TRACK) == CacheState.DOWNLOADING);
            choose(screen, 13, ROW);
            host.step();
            assertEquals(CacheState.CANCELLED, cache.getState(TRACK));
            // Lets the proxy send the rest, so the stuck read returns, the transfer sees the
            // cancel and its .part file is deleted.
            release.countDown();
            host.until("the cancelled transfer to end", () -> !part.exists());
        }
        finally {
            // A second count-down is harmless; it keeps the proxy thread from waiting after an
            // early failed assertion, and the default selector is restored so later requests go
            // direct.
            release.countDown();
            ProxySelector.setDefault(direct);
            held.close();
        }
        // The downloader goes on with the next request; the cancelled one left no file behind.
        choose(screen, 12, ROW);
        host.until("the new download", () -> cache.getState(TRACK) == CacheState.DOWNLOADED);
        // Only the first three broadcasts belong to the cancelled transfer; the retry adds more,
        // with exactly one DOWNLOADED among all of them.
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "CANCELLED"), states(TRACK).subList(0, 3));
        assertEquals(1, Collections.frequency(states(TRACK), "DOWNLOADED"));
        // The retry went straight to the stub server, so the size is the real file's and not the
        // proxy's 16384-byte body.
        assertEquals(WAV_LENGTH, file.length());

        // Deleting removes both the file and the cached flag and returns the row to READY.
        choose(screen, 19, ROW);
        host.until("the deletion", () -> last(AudioCacheService.BROADCAST_DELETED, TRACK) != null);
        assertFalse(file.exists());
        assertFalse(cache.getItem(TRACK).isCached());
        assertEquals(CacheState.READY, cache.getState(TRACK));
    }

    @Test
    public void theIndexIsSavedWhenTheServiceEndsAndLoadedByTheNextOne() {
        Audio34652 screen = open(host).get();
        AudioCacheService first = screen.cacheService;
        choose(screen, 12, ROW);
        host.until("the download", () -> first.getState(TRACK) == CacheState.DOWNLOADED);
        File index = host.app.getFileStreamPath("Audio34652_cache.dat");
        // The index is not written after each download, only when the service ends.
        assertFalse(index.exists());
        // Destroying the service makes it save the index, which appears some time later, hence the
        // wait.
        host.destroy(AudioCacheService.class);
        host.until("the saved index", index::exists);

        // A second Host and screen get a new service instance that has to read the saved index.
        Host restarted = new Host();
        AudioCacheService second = open(restarted).get().cacheService;
        assertNotSame(first, second);
        assertTrue(second.getItem(TRACK).isCached());
        // Both the cached flag and the DOWNLOADED state survive the restart.
        assertEquals(CacheState.DOWNLOADED, second.getState(TRACK));
    }

    @Test
    public void theRefreshTaskReconcilesTheRowsOnceBothServicesAreBound() {
        ActivityController<Audio34652> controller = open(host);
        Audio34652 screen = controller.get();
        AudioCacheService cache = screen.cacheService;
        String playing = screen.playlist.getItem(0).getUri();
        String missing = screen.playlist.getItem(1).getUri();
        String stale = screen.playlist.getItem(3).getUri();
        // Starts row 0 playing, so the refresh has a track that really plays and must keep.
        choose(screen, 14, 0);
        host.until("row 0 to play", () -> host.service(SoundboardService.class).getState() == PlaybackState.Playing);
        // Puts the rows out of step with reality: missing is marked cached with no file, TRACK is
        // queued without a download, and stale is marked playing while row 0 plays.
        cache.setCached(missing, true);
        cache.setState(TRACK, CacheState.QUEUED);
        cache.setState(stale, CacheState.PLAYING);

        // Stopping and starting the activity binds the services again, which runs the refresh
        // task.
        controller.stop().start();
        // The refresh keeps row 0 PLAYING, stops the stale row and completes the queued download.
        host.until("the refreshed rows", () -> cache.getState(playing) == CacheState.PLAYING
                && cache.getState(stale) == CacheState.STOPPED && cache.getState(TRACK) == CacheState.DOWNLOADED);
        // A cached flag with no file behind it is cleared.
        assertFalse(cache.getItem(missing).isCached());
        assertTrue(new File(cache.getFilePath(TRACK)).exists());
        // The list row shows row 0's refreshed state as text.
        TextView state = screen.getListView().getChildAt(0).findViewById(R.id.state);
        assertEquals("Playing", state.getText().toString());
    }

    @Test
    public void failedDownloadsEndInTheCacheError() {
        Audio34652 screen = open(host).get();
        AudioCacheService cache = screen.cacheService;
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network stands for being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Offline nothing is queued (the service has no broadcast for it).
        choose(screen, 12, ROW);
        // Offline, the download choice starts no service and leaves the state NONE.
        assertNull(shadowOf(host.app).peekNextStartedService());
        assertEquals(CacheState.NONE, cache.getState(TRACK));
        // The network is restored before the direct requests below.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // Three failures: an HTML page with an unwanted content type, a missing track answered
        // with 404, and a file: URI with no file behind it.
        String page = "http://localhost:8089/page.html";
        String notFound = "http://localhost:8089/no/such/track.wav";
        String unknown = "file:" + new File(host.app.getCacheDir(), "unknown.wav");
        for (String uri : new String[] {page, notFound, unknown}) {
            // Requests go straight to the service with ACTION_DOWNLOAD and only the source URI.
            host.app.startService(new Intent(AudioCacheService.ACTION_DOWNLOAD, null, host.app, AudioCacheService.class)
                    .putExtra(AudioCacheService.EXTRA_FROM_URI, uri));
        }
        host.until("three errors", () -> last(AudioCacheService.BROADCAST_ERROR, unknown) != null
                && last(AudioCacheService.BROADCAST_ERROR, notFound) != null && last(AudioCacheService.BROADCAST_ERROR, page) != null);
        // Each error message names its cause: the content type, the status code or the file name.
        assertTrue(error(page).contains("text/html"));
        assertTrue(error(notFound).contains("404"));
        assertTrue(error(unknown).contains("unknown.wav"));
        for (String uri : new String[] {page, notFound, unknown}) {
            assertEquals(CacheState.ERROR, cache.getState(uri));
            // A failed download leaves no file at its cache path.
            assertFalse(new File(cache.getFilePath(uri)).exists());
        }
    }

    @Test
    public void aDownloadIntoAFolderIsNamedAfterTheTrack() {
        // FileDownloader gets a folder as TO_PATH; its extra keys are Host.EXTRA followed by the
        // field name.
        host.app.startService(new Intent(host.app, FileDownloader.class).putExtra(Host.EXTRA + "FROM_URI", TRACK)
                .putExtra(Host.EXTRA + "TO_PATH", host.app.getCacheDir().getPath()));
        String done = "com.mivorio.dev281819.app309019.FileDownloader.broadcast.DOWNLOADED";
        host.until("the download", () -> last(done, TRACK) != null);
        // The file name comes from the last path segment of the URL.
        assertEquals(new File(host.app.getCacheDir(), "tone34652.wav").getPath(),
                last(done, TRACK).getStringExtra(Host.EXTRA + "TO_PATH"));
    }

    /** Launches the screen and waits for both services, the loaded cache index and the playlist. */
    private static ActivityController<Audio34652> open(Host host) {
        ActivityController<Audio34652> controller = Robolectric.buildActivity(Audio34652.class).setup();
        Audio34652 screen = controller.get();
        // Also waits for the cache index name to be set and for any playlist save or expansion to
        // end, so each test starts from a settled screen.
        host.until("the screen's services", () -> screen.audioService != null && screen.cacheService != null
                && "Audio34652_cache.dat".equals(screen.cacheService.cacheFileName) && screen.playlist != null
                && !Audio34652_PlaylistManager.isSavingOrExpanding(screen));
        return controller;
    }

    /** Picks the context menu item of group for the row, as the list's context menu does. */
    private static void choose(Audio34652 screen, int group, int row) {
        // The row goes in as the item id and the action as the group id, the way the screen reads
        // them.
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
    }

    private static List<Intent> sent(String action, String uri) {
        List<Intent> found = new ArrayList<>();
        // Iterates a copy of the recorded broadcasts, so intents sent meanwhile by background work
        // do not disturb the loop.
        for (Intent intent : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
            // A broadcast names its track in EXTRA_FILE when it has that extra, otherwise in
            // EXTRA_FROM_URI.
            String about = intent.hasExtra(AudioCacheService.EXTRA_FILE) ? intent.getStringExtra(AudioCacheService.EXTRA_FILE)
                    : intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            if (action.equals(intent.getAction()) && uri.equals(about)) {
                found.add(intent);
            }
        }
        return found;
    }

    private static Intent last(String action, String uri) {
        List<Intent> found = sent(action, uri);
        // null when nothing matched, which the waits treat as "not sent yet".
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private static String error(String uri) {
        // Expects the error broadcast to exist already; callers wait for it first.
        return last(AudioCacheService.BROADCAST_ERROR, uri).getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
    }

    /** The cache states broadcast for uri, in order. */
    private static List<String> states(String uri) {
        List<String> states = new ArrayList<>();
        for (Intent intent : sent(AudioCacheService.BROADCAST_STATUS_CHANGE, uri)) {
            states.add(intent.getStringExtra(AudioCacheService.EXTRA_STATUS));
        }
        return states;
    }

    /**
     * Routes TRACK through a proxy that answers the first request with half of a 16 KB body and
     * sends the rest only once release opens, so the download is still running when cancelled.
     */
    private static ServerSocket holdTrack(CountDownLatch release) throws IOException {
        // Port 0 picks a free port; loopback only with a backlog of 1, as exactly one connection
        // is expected.
        ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try (Socket socket = proxy.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                        StandardCharsets.ISO_8859_1));
                // Reads up to the blank line that ends the request headers, so the reply goes out
                // only after the whole request.
                for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                    // skip the request
                }
                OutputStream out = socket.getOutputStream();
                // Declares 16384 bytes so the client keeps reading after the first half.
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: audio/x-wav\r\nContent-Length: 16384\r\n\r\n")
                        .getBytes(StandardCharsets.ISO_8859_1));
                out.write(new byte[8192]);
                out.flush();
                // Blocks until the test releases it, while the client waits in a read.
                release.await();
                out.write(new byte[8192]);
                out.flush();
            }
            catch (IOException | InterruptedException e) {
                // the test has ended
            }
        });
        // A daemon thread, so a proxy still waiting cannot keep the test JVM alive.
        thread.setDaemon(true);
        thread.start();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only the tone track's path goes through the proxy; every other request stays
                // direct.
                return Collections.singletonList(uri.getPath().endsWith("/tone34652.wav")
                        ? new Proxy(Proxy.Type.HTTP, proxy.getLocalSocketAddress()) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return proxy;
    }
}
