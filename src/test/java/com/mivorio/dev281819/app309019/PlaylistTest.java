/*
 * Tests the track lists of the Audio players under Robolectric. It checks the rows a player shows
 * and the row it plays, and how shuffle and repeat choices are toggled, kept and obeyed. It also
 * checks how each player's PlaylistManager service loads, expands, saves, refreshes and reports
 * failures. Manager tests reach the service only through intents built by intent() and read its
 * answers from the app's recorded broadcasts, which replies() filters per player and sent() turns
 * into short names. Broadcasts are cleared before any step whose replies must stand alone, and
 * tests that expand a list start the stub server first.
 */
package com.mivorio.dev281819.app309019;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** A player's track list, shuffle and repeat, and playlists kept by the PlaylistManagers. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private static final String PKG = "com.mivorio.dev281819.app309019.";
    /**
     * Every manager extra key shares this prefix, so STATUS, PLAYLIST, FILENAME and the resource
     * ids are all built from it.
     */
    private static final String EXTRA = PKG + "PlaylistManager.extra.";
    private static final String A2 = "Audio34652";
    /**
     * The five players the manager tests loop over; intent() finds each one's own _PlaylistManager
     * class from these names.
     */
    private static final String[] PLAYERS = {A2, "Audio34653", "Audio34656", "Audio34659", "Audio34661"};

    /**
     * The 800dp height makes the screen tall enough for every track row to have a child view,
     * which the getChildAt loop relies on.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void playerListsItsTracksAndTheTappedRowBecomesCurrent() {
        Host host = new Host();
        Audio34653 player = Robolectric.buildActivity(Audio34653.class).setup().get();
        // The rows are read only once the player has its audioService.
        host.until("the audio service", () -> player.audioService != null);
        ListView list = player.getListView();
        android.content.res.Resources res = host.app.getResources();
        String[] titles = res.getStringArray(R.array.Audio34653_track_titles);
        String[] descriptions = res.getStringArray(R.array.Audio34653_track_descriptions);
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(list.getChildAt(i), R.id.title));
            assertEquals(descriptions[i], text(list.getChildAt(i), R.id.description));
        }
        // Tapping row 1 must set its state text to Playing and leave row 0's state empty.
        shadowOf(list).performItemClick(1);
        host.until("row 1 playing", () -> "Playing".equals(text(list.getChildAt(1), R.id.state)));
        assertEquals(1, player.playlist.getCurrentTrackIndex());
        assertEquals("", text(list.getChildAt(0), R.id.state));
    }

    @Test
    public void shuffleAndRepeatChoicesAreKeptAndHonoured() {
        Host host = new Host();
        Audio34653 player = Robolectric.buildActivity(Audio34653.class).setup().get();
        // The menu first sets SHUFFLE and ALL_TRACKS, the starting point for the indicator taps
        // below.
        shadowOf(player).clickMenuItem(R.id.shuffle_mode_on);
        shadowOf(player).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(PlaylistMode.SHUFFLE, player.playlist.getPlaylistMode());
        assertEquals(RepeatMode.ALL_TRACKS, player.playlist.getRepeatMode());
        View shuffle = player.findViewById(R.id.indicator_shuffle_box);
        View repeat = player.findViewById(R.id.indicator_repeat_box);
        // Each tap on the shuffle box toggles the mode: SHUFFLE to SEQUENTIAL, then back to
        // SHUFFLE with a toast.
        shuffle.performClick();
        assertEquals(PlaylistMode.SEQUENTIAL, player.playlist.getPlaylistMode());
        shuffle.performClick();
        assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
        // The repeat box steps from ALL_TRACKS to OFF, then from OFF to ONE_TRACK.
        repeat.performClick();
        assertEquals(RepeatMode.OFF, player.playlist.getRepeatMode());
        repeat.performClick();
        assertEquals("Repeating current song.", ShadowToast.getTextOfLatestToast());

        // A new screen reads the choices back, and a finished track is played again.
        Audio34653 again = Robolectric.buildActivity(Audio34653.class).setup().get();
        // SHUFFLE and ONE_TRACK are the values of the last taps, so the first activity must have
        // stored them.
        Playlist list = again.playlist;
        assertEquals(PlaylistMode.SHUFFLE, list.getPlaylistMode());
        assertEquals(RepeatMode.ONE_TRACK, list.getRepeatMode());
        host.until("the audio service", () -> again.audioService != null);
        shadowOf(again.getListView()).performItemClick(1);
        host.until("track 1 playing", () -> again.audioService.isPlaying());
        // Broadcasts are cleared here, so a TRACK_CHANGED seen afterwards comes from the track
        // ending and not from the tap.
        shadowOf(host.app).clearBroadcastIntents();
        // Three seconds of main-looper time are run so that the playing track can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        host.until("track 1 again", () -> again.audioService.isPlaying() && shadowOf(host.app)
                .getBroadcastIntents().stream().anyMatch(i -> i.getAction().endsWith("TRACK_CHANGED")));
        // With ONE_TRACK the finished track restarts, so the index stays at 1 instead of moving to
        // 2.
        assertEquals(1, list.getCurrentTrackIndex());
    }

    @Test
    public void managerExpandsSavesReloadsAndRefreshesThePlaylist() throws Exception {
        Host.startStubServer();
        Host host = new Host();
        ActivityController<Audio34652> first = Robolectric.buildActivity(Audio34652.class).setup();
        // Setup alone must already have started the manager with a LOAD action.
        assertTrue(shadowOf(host.app).getAllStartedServices().stream()
                .anyMatch(i -> String.valueOf(i.getAction()).endsWith("Audio34652.PlaylistManager.action.LOAD")));
        host.until("the saved playlist", () -> sent(host, A2).contains("PLAYLIST_SAVED"));
        // With no saved file yet, LOAD reports NOT_FOUND, and the list is then expanded and saved,
        // in that order.
        assertEquals(asList("PLAYLIST_NOT_LOADED/NOT_FOUND", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"),
                sent(host, A2));
        Playlist expanded = first.get().playlist;
        // There are six rows, and rows 4 and 5 are entries taken from the server's list, checked
        // here by URI and title.
        assertEquals(6, first.get().getListAdapter().getCount());
        assertEquals("http://localhost:8089/tracks/tone1.wav", expanded.getItem(4).getUri());
        assertEquals("Server tone 2", expanded.getItem(5).getTitle());

        // The first screen is torn down and the broadcasts are cleared, so only the second
        // screen's replies are counted.
        first.pause().stop().destroy();
        shadowOf(host.app).clearBroadcastIntents();
        Audio34652 second = Robolectric.buildActivity(Audio34652.class).setup().get();
        host.until("the loaded playlist", () -> sent(host, A2).contains("PLAYLIST_LOADED"));
        // The second screen reads the file saved above instead of expanding again.
        assertFalse(sent(host, A2).contains("PLAYLIST_EXPANDED"));
        Playlist loaded = second.playlist;
        assertEquals(uris(expanded), uris(loaded));

        // Refresh expands once more and swaps in a new Playlist object whose URIs match those of
        // the loaded one.
        assertTrue(shadowOf(second).clickMenuItem(R.id.refresh));
        host.until("the refreshed playlist", () -> sent(host, A2).contains("PLAYLIST_EXPANDED"));
        assertTrue(loaded != second.playlist && uris(loaded).equals(uris(second.playlist)));
    }

    @Test
    public void brokenSavedPlaylistIsAnErrorAndExpandedAgain() throws Exception {
        Host.startStubServer();
        Host host = new Host();
        // The manager's saved file is overwritten with JSON that cannot be parsed, before the
        // screen starts.
        File saved = new File(host.app.getFilesDir(), "Audio34652_playlist.json");
        Files.write(saved.toPath(), "{\"id\": [broken".getBytes("UTF-8"));
        Audio34652 player = Robolectric.buildActivity(Audio34652.class).setup().get();
        host.until("the saved playlist", () -> sent(host, A2).contains("PLAYLIST_SAVED"));
        // A parse failure is reported as ERROR_LOADING rather than NOT_FOUND, and the list is
        // still expanded and saved.
        assertEquals(asList("PLAYLIST_NOT_LOADED/ERROR_LOADING", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"),
                sent(host, A2));
        assertEquals(6, player.playlist.size());
    }

    @Test
    public void nextAndPreviousFollowTheRepeatAndPlaylistModes() {
        // The list is built from the Audio34653 arrays, and index 3 is its last track, as the
        // first assertions treat it.
        Playlist list = tracks(new Host(), "id");
        list.setCurrentTrack(3);
        // With repeat OFF, completing the last track and going back from track 0 both return false
        // and leave the index unchanged.
        assertFalse(list.next(AdvanceReason.COMPLETED));
        assertEquals(3, list.getCurrentTrackIndex());
        list.setCurrentTrack(0);
        assertFalse(list.previous());
        assertTrue(list.next(AdvanceReason.MANUAL));
        assertEquals(1, list.getCurrentTrackIndex());

        // ONE_TRACK holds the index only for COMPLETED; a MANUAL next still moves on, here from 1
        // to 2.
        list.setRepeatMode(RepeatMode.ONE_TRACK);
        assertTrue(list.next(AdvanceReason.COMPLETED));
        assertEquals(1, list.getCurrentTrackIndex());
        assertTrue(list.next(AdvanceReason.MANUAL));
        assertEquals(2, list.getCurrentTrackIndex());

        // ALL_TRACKS wraps both ways: completing track 3 goes to 0, and previous from 0 goes back
        // to 3.
        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        list.setCurrentTrack(3);
        assertTrue(list.next(AdvanceReason.COMPLETED));
        assertEquals(0, list.getCurrentTrackIndex());
        assertTrue(list.previous());
        assertEquals(3, list.getCurrentTrackIndex());

        // Shuffled: every other track once, then back the same way to the start.
        list.setRepeatMode(RepeatMode.OFF);
        list.setPlaylistMode(PlaylistMode.SHUFFLE);
        list.setCurrentTrack(2);
        list.shuffle();
        // The recorded order is seeded with 2 because the walk begins on the current track.
        List<Integer> order = new ArrayList<>(asList(2));
        while (list.next(AdvanceReason.COMPLETED)) {
            order.add(list.getCurrentTrackIndex());
        }
        // Every index must appear exactly once; for example, an order of 2, 0, 3, 1 has as many
        // distinct entries as size().
        assertEquals(list.size(), order.stream().distinct().count());
        // Walking back starts at the second-to-last entry, because the current track is the last
        // one recorded.
        for (int i = order.size() - 2; i >= 0; i--) {
            assertTrue(list.previous());
            assertEquals(order.get(i).intValue(), list.getCurrentTrackIndex());
        }
        // Back on the first shuffled track, previous reports false.
        assertFalse(list.previous());
    }

    @Test
    public void loadTakesOnlySavedPlaylistsWithinTheMaxAge() throws Exception {
        Host host = new Host();
        long day = TimeUnit.DAYS.toMillis(1);
        // {age of the saved playlist, max age asked for (-1: the default of a day), loaded?}
        long[][] cases = {{2 * day, -1, 0}, {day / 24, -1, 1}, {-day / 24, -1, 0}, {2 * day, 3 * day, 1},
                {2 * day, 0, 1}};
        for (String player : PLAYERS) {
            Playlist list = tracks(host, player);
            // Take {2*day, -1, 0}: the list is stamped 48 hours ago against the one-day default
            // and must come back STALE. {-day/24, -1, 0} is stamped an hour ahead and is refused
            // too, while {2*day, 0, 1} expects a max age of 0 to load a two-day-old list.
            for (long[] c : cases) {
                list.timestamp = System.currentTimeMillis() - c[0];
                new PlaylistSerializer(list).save(host.app, "saved.json");
                Intent load = intent(host, player, "LOAD").putExtra(EXTRA + "FILENAME", "saved.json");
                // Clearing before each LOAD makes replies(...).get(0) the answer to this case.
                shadowOf(host.app).clearBroadcastIntents();
                // A negative max age sends no MAX_AGE_MILLISECS extra, so the manager's default
                // applies.
                host.app.startService(c[1] < 0 ? load : load.putExtra(EXTRA + "MAX_AGE_MILLISECS", c[1]));
                host.until(player, () -> !replies(host, player).isEmpty());
                Intent reply = replies(host, player).get(0);
                String what = player + " " + Arrays.toString(c);
                assertEquals(what, c[2] == 1 ? "PLAYLIST_LOADED" : "PLAYLIST_NOT_LOADED/STALE", name(reply));
                // Only a loaded reply is checked for the same URIs in its PLAYLIST extra.
                assertTrue(what, c[2] == 0 || uris(list).equals(uris(reply.getParcelableExtra(EXTRA + "PLAYLIST"))));
            }
        }
    }

    @Test
    public void cancelledExpandIsReportedOnceAndACancelledBuilderGivesNoPlaylist() throws Exception {
        Host host = new Host();
        for (String player : PLAYERS) {
            // CANCEL is sent before EXPAND, and the expected list below shows it still stops that
            // EXPAND, with exactly one CANCELLED_EXPANDING.
            host.app.startService(intent(host, player, "CANCEL"));
            host.app.startService(intent(host, player, "EXPAND").putExtra(EXTRA + "PLAYLIST", tracks(host, player)));
            // A LOAD without a file name comes after, to mark the end of the EXPAND's broadcasts.
            host.app.startService(intent(host, player, "LOAD"));
            host.until(player, () -> sent(host, player).contains("ERROR/ERROR_LOADING"));
            assertEquals(player, asList("ERROR/CANCELLED_EXPANDING", "ERROR/ERROR_LOADING"), sent(host, player));
        }

        // cancel() breaks off a list download that gets no answer.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The socket listens on a free loopback port with a backlog of 1 and never writes a
            // reply, so the build's download of list.m3u hangs.
            PlaylistBuilder builder = new PlaylistBuilder("id", "cls").addTracks(
                    new String[] {"http://localhost:" + silent.getLocalPort() + "/list.m3u"},
                    new String[] {"List"}, new String[] {"A list"}, new String[] {"playlist"});
            FutureTask<Playlist> build = new FutureTask<>(builder::build);
            new Thread(build).start();
            // Reading the request line first ensures cancel() comes only after the download has
            // begun.
            try (Socket request = silent.accept()) {
                new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8")).readLine();
                builder.cancel();
                // build() must return null within five seconds of the cancel; if it hangs, get
                // throws a TimeoutException and the test fails.
                assertNull(build.get(5, TimeUnit.SECONDS));
            }
            // After the cancelled build, the builder must report itself cancelled and no longer
            // running.
            assertTrue(builder.isCancelled() && !builder.isRunning());
        }
    }

    @Test
    public void expandOfAListThatCannotBeFetchedIsAnError() throws Exception {
        Host host = new Host();
        int closed;
        // Opening and then closing a socket yields a free loopback port with nothing listening on
        // it.
        try (ServerSocket unused = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = unused.getLocalPort();
        }
        // Every request goes through a proxy port where nothing listens.
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress(InetAddress.getLoopbackAddress(), closed)));
        try {
            for (String player : PLAYERS) {
                // Besides the playlist, the EXPAND carries the Audio34652 resource arrays; each
                // player must answer with exactly one ERROR_EXPANDING.
                host.app.startService(intent(host, player, "EXPAND").putExtra(EXTRA + "PLAYLIST", tracks(host, player))
                        .putExtra(EXTRA + "FILES_RES_ID", R.array.Audio34652_track_files)
                        .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio34652_track_titles)
                        .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio34652_track_descriptions)
                        .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio34652_track_types));
                host.until(player, () -> !sent(host, player).isEmpty());
                assertEquals(player, asList("ERROR/ERROR_EXPANDING"), sent(host, player));
            }
        }
        finally {
            // The previous selector is restored in finally, so later tests in the same JVM are not
            // sent to the dead proxy.
            ProxySelector.setDefault(system);
        }
    }

    /**
     * Playlists are compared by their items' URIs, in order.
     */
    private static List<String> uris(Playlist playlist) {
        List<String> uris = new java.util.ArrayList<>();
        for (int i = 0; i < playlist.size(); i++) {
            uris.add(playlist.getItem(i).getUri());
        }
        return uris;
    }

    /**
     * Builds the Audio34653 tracks under the given id, so a manager test gets a list tagged with
     * that player.
     */
    private static Playlist tracks(Host host, String id) {
        return new PlaylistBuilder(id, "cls").addTracks(host.app, R.array.Audio34653_track_files,
                R.array.Audio34653_track_titles, R.array.Audio34653_track_descriptions,
                R.array.Audio34653_track_types).build();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns an explicit intent to PKG + player + "_PlaylistManager"; Class.forName throws if a
     * player has no such class, which fails the test.
     */
    private static Intent intent(Host host, String player, String action) throws Exception {
        return new Intent(PKG + player + ".PlaylistManager.action." + action, null, host.app,
                Class.forName(PKG + player + "_PlaylistManager"));
    }

    /** The broadcasts a player's PlaylistManager has sent so far. */
    private static List<Intent> replies(Host host, String player) {
        // The recorded broadcasts are copied before streaming, and String.valueOf turns a null
        // action into the text null, so it is filtered out instead of throwing.
        return new ArrayList<>(shadowOf(host.app).getBroadcastIntents()).stream().filter(sent -> String
                .valueOf(sent.getAction()).startsWith(PKG + player + ".PlaylistManager.broadcast."))
                .collect(Collectors.toList());
    }

    /** Their names, e.g. PLAYLIST_NOT_LOADED/NOT_FOUND: the action's last part and any status. */
    private static List<String> sent(Host host, String player) {
        return replies(host, player).stream().map(PlaylistTest::name).collect(Collectors.toList());
    }

    private static String name(Intent reply) {
        // An action ending in .PLAYLIST_NOT_LOADED with STATUS NOT_FOUND gives
        // PLAYLIST_NOT_LOADED/NOT_FOUND; without a STATUS, only the last part of the action is
        // kept.
        String status = reply.getStringExtra(EXTRA + "STATUS");
        return reply.getAction().substring(reply.getAction().lastIndexOf('.') + 1)
                + (status != null ? "/" + status : "");
    }
}
