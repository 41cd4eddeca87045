/*
 * Drives the Audio34653 player screen against the real SoundboardService and checks playback
 * through its list, buttons, seek bar, context menu and audio focus. It also checks the managed
 * player's state rules and stream-title parsing. Screen tests start with open, which builds a
 * Host, logs each service broadcast as ACTION:value in events, and starts the activity. Helpers
 * then act on the UI and call host.step or host.until so queued start intents reach the service.
 * Time moves only through advance, which runs the looper clock forward so the two-second tracks
 * end on demand.
 */
package com.mivorio.dev281819.app309019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Playing tracks through the player screen and SoundboardService, and the rules beneath. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Prefix of the service's broadcast actions; it is stripped when events are logged.
     */
    private static final String B = "com.mivorio.dev281819.app309019.broadcast.";
    /**
     * Row 2's track, on the stub server's port.
     */
    private static final String REMOTE = "http://localhost:8089/tracks/tone34653.wav";
    /**
     * Broadcasts in arrival order, e.g. STATE_CHANGED:Playing.
     */
    private final List<String> events = new ArrayList<>();
    private Host host;
    private Audio34653 screen;
    private SoundboardService svc;

    /** Opens the player screen once its tracks and the service are there; records the broadcasts. */
    private void open() {
        // The Host comes first, so services and binders exist before the activity binds.
        host = new Host();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "ERROR"}) {
            filter.addAction(B + action);
        }
        // An intent matches only if each of its categories is in the filter, so broadcasts
        // carrying the default category still arrive.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The value is the first of these three extras present; each broadcast kind
                // carries one of them.
                String value = intent.getStringExtra(Host.EXTRA + "STATE");
                value = value != null ? value : intent.getStringExtra(Host.EXTRA + "NOW_PLAYING_TEXT");
                value = value != null ? value : intent.getStringExtra(Host.EXTRA + "ERROR_MESSAGE");
                events.add(intent.getAction().substring(B.length()) + ":" + value);
            }
        }, filter);
        screen = Robolectric.buildActivity(Audio34653.class).setup().get();
        // The same instance whose binder the screen receives, so its state is what the screen
        // shows.
        svc = host.service(SoundboardService.class);
        // Binding and loading the list finish on later looper runs, hence the wait.
        host.until("the tracks and the service", () -> screen.getListAdapter() != null && screen.audioService != null);
    }

    private void tap(int row) {
        shadowOf(screen.getListView()).performItemClick(row);
        // Identity check: the service plays the very item object held in the screen's playlist.
        host.until("row " + row + " playing", () -> svc.isPlaying() && svc.getCurrentItem() == screen.playlist.getItem(row));
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // Delivers the start intent the click queued.
        host.step();
    }

    private void advance(long ms) {
        // Moves Robolectric's clock and runs tasks that fall due, such as the player's completion
        // 2000 ms in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        host.step();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Positions move on by a frame or so (Robolectric's clock runs on for each UI frame). */
    private void assertAt(int ms) {
        // Allows 100 ms either side of the expected position.
        assertEquals(ms, svc.getCurrentPosition(), 100);
    }

    private String playing() {
        // A title while playing, else the state name, so a stopped service reads Stopped.
        return svc.isPlaying() ? svc.getCurrentItem().getTitle() : svc.getState().name();
    }

    @Test
    public void tappedRowIsPlayedAndShownOnTheScreen() {
        open();
        shadowOf(screen.getListView()).performItemClick(0);
        // Peeking leaves the intent queued, so until still delivers it.
        Intent play = shadowOf(host.app).peekNextStartedService();
        assertEquals(svc.getPlayAction(), play.getAction());
        // Row 0 is sent as index 0; the -1 default would reveal a missing extra.
        assertEquals(0, play.getIntExtra(Host.EXTRA + "TRACK_INDEX", -1));
        host.until("playing", svc::isPlaying);
        // Preparing must be logged and come before Playing; indexOf gives -1 when it is absent,
        // failing the first clause.
        assertTrue(events.toString(), events.indexOf("STATE_CHANGED:Preparing") >= 0
                && events.indexOf("STATE_CHANGED:Preparing") < events.indexOf("STATE_CHANGED:Playing"));
        assertTrue(events.contains("NOW_PLAYING_TEXT_CHANGED:Green tone 330 Hz (playing)"));
        assertEquals("Green tone 330 Hz (playing)", text(R.id.track_title));
        // The 2000 ms duration shows as 0:02 and becomes the bar's maximum.
        assertEquals("0:02", text(R.id.time_total));
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertTrue(bar.isEnabled());
        assertEquals(2000, bar.getMax());
        advance(1000);
        // At least 1000, as the clock may run a frame past the second advanced.
        assertTrue(bar.getProgress() >= 1000);
        assertEquals("0:01", text(R.id.time_current));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        tap(2);
        // Row 2 has a network URI, so the service reports streaming.
        assertTrue(svc.isStreaming());
        assertEquals(REMOTE, svc.getCurrentItem().getUri());
        assertEquals("Green server tone (playing)", text(R.id.track_title));
    }

    @Test
    public void pauseResumeSeekRestartAndStop() {
        open();
        tap(0);
        advance(500);
        click(R.id.pause);
        assertEquals(PlaybackState.Paused, svc.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        int at = svc.getCurrentPosition();
        // Pausing 500 ms in leaves a position of at least 500.
        assertTrue(at >= 500);
        advance(1000);
        // A further second while paused leaves the position where it stopped.
        assertAt(at);
        click(R.id.play);
        assertEquals(PlaybackState.Playing, svc.getState());
        assertAt(at);

        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        // A user change of the bar to 1500 seeks the service.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1500, true);
        host.step();
        assertAt(1500);
        // Context group 18 on row 0 restarts the current track from 0 and keeps it playing.
        RoboMenuItem restart = new RoboMenuItem(0);
        restart.setGroupId(18);
        screen.onContextItemSelected(restart);
        host.step();
        assertAt(0);
        assertEquals(PlaybackState.Playing, svc.getState());

        click(R.id.stop);
        assertEquals(PlaybackState.Stopped, svc.getState());
        // Stop resets the bar and the time label and hides the pause button.
        assertEquals(0, bar.getProgress());
        assertEquals("0:00", text(R.id.time_current));
        assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void finishedTrackAdvancesByRepeatAndShuffleModes() {
        open();
        tap(0);
        // With repeat off, the finished 2000 ms track gives way to the next row.
        advance(2000);
        assertEquals("Green tone 495 Hz", playing());
        // First click on the repeat box: the finished track plays again.
        click(R.id.indicator_repeat_box);
        advance(2000);
        assertEquals("Green tone 495 Hz", playing());
        // Second click: ending the last row wraps round to row 0.
        click(R.id.indicator_repeat_box);
        tap(3);
        advance(2000);
        assertEquals("Green tone 330 Hz", playing());
        // Third click returns to repeat off, so ending the last row stops the service.
        click(R.id.indicator_repeat_box);
        tap(3);
        advance(2000);
        assertEquals("Stopped", playing());

        // Shuffled from track 1 with repeat off, every track plays once before the service stops.
        tap(1);
        click(R.id.indicator_shuffle_box);
        // A set drops duplicates, so size 4 after four two-second turns means no track came twice.
        Set<String> heard = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            heard.add(playing());
            advance(2000);
        }
        assertEquals(4, heard.size());
        assertEquals("Stopped", playing());
    }

    @Test
    public void nextAndPreviousPlayTheNeighbouringTrack() {
        open();
        tap(0);
        click(R.id.next);
        assertEquals("Green tone 495 Hz", playing());
        click(R.id.prev);
        assertEquals("Green tone 330 Hz", playing());
    }

    @Test
    public void soundboardRestartsOnPlayPlaysUrlsAndAsksForFocus() {
        open();
        ShadowAudioManager audio = shadowOf(host.app.getSystemService(AudioManager.class));
        // No focus is requested until something plays.
        assertNull(audio.getLastAudioFocusRequest());
        tap(0);
        ShadowAudioManager.AudioFocusRequest focus = audio.getLastAudioFocusRequest();
        assertNotNull(focus);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, focus.durationHint);
        advance(1000);
        // Play while already playing restarts the track from 0.
        click(R.id.play);
        assertAt(0);
        assertEquals(PlaybackState.Playing, svc.getState());
        // A permanent focus loss pauses rather than stops.
        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(PlaybackState.Paused, svc.getState());

        String url = "http://localhost:8089/tracks/url.wav";
        // The URL action takes the URL as intent data and plays it outside the playlist; the item
        // has no URI and the text is the URL.
        host.app.startService(new Intent("com.mivorio.dev281819.app309019.soundboard.action.URL",
                Uri.parse(url), host.app, SoundboardService.class));
        host.until("the URL playing", svc::isPlaying);
        assertEquals(url + " (playing)", svc.getNowPlayingText());
        assertNull(svc.getCurrentItem().getUri());
        advance(2000);
        // After its two seconds the URL stops rather than moving on to a playlist row.
        assertEquals(PlaybackState.Stopped, svc.getState());
    }

    @Test
    public void liveStreamShowsItsIcyTitle() throws Exception {
        // Row 3 is the live stream from the stub server, whose metadata supplies the title.
        Host.startStubServer();
        open();
        tap(3);
        host.until("the stream title", () -> "Stub Radio - Silence".equals(svc.getNowPlayingText()));
        assertEquals("Stub Radio - Silence", text(R.id.track_title));
    }

    @Test
    public void managedPlayerRefusesCommandsOutsideTheirStates() throws Exception {
        // Needed only for its constructor, which gives every source a 2000 ms duration.
        new Host();
        ManagedMediaPlayer mp = new ManagedMediaPlayer();
        // A new player is idle, so start and seekTo are refused.
        assertThrows(IllegalStateException.class, mp::start);
        assertThrows(IllegalStateException.class, () -> mp.seekTo(10));
        // The refused command is still recorded in command.
        assertEquals(PlayerAction.SEEK_TO, mp.command);
        // Before preparation getDuration answers -1 and leaves command unchanged.
        assertEquals(-1, mp.getDuration());
        assertEquals(PlayerAction.SEEK_TO, mp.command);
        mp.setDataSource(REMOTE);
        // An http source counts as a network source.
        assertTrue(mp.isNetworkSource());
        assertThrows(IllegalStateException.class, () -> mp.setDataSource(REMOTE));
        assertThrows(IllegalStateException.class, mp::pause);
        mp.prepareAsync();
        // A second prepareAsync while preparing is refused.
        assertThrows(IllegalStateException.class, mp::prepareAsync);
        // The preparation delay is zero, so running the looper completes preparation.
        shadowOf(Looper.getMainLooper()).idle();
        mp.start();
        assertEquals(PlayerState.STARTED, mp.state);
        // Once prepared, the duration is the 2000 ms set by Host.
        assertEquals(2000, mp.getDuration());
        mp.release();
        // After release the player refuses commands.
        assertThrows(IllegalStateException.class, () -> mp.seekTo(0));
    }

    @Test
    public void playerErrorsStopAndBroadcastAMessage() {
        open();
        tap(0);
        // what 1 and extra -1004 fill the message format Playback error what (extra) for title.
        shadowOf(svc.player.player).invokeErrorListener(1, -1004);
        host.step();
        assertEquals(PlaybackState.Stopped, svc.getState());
        assertEquals("ERROR:Playback error 1 (-1004) for Green tone 330 Hz", events.get(events.size() - 1));
        assertEquals("Playback error 1 (-1004) for Green tone 330 Hz", text(R.id.track_title));
        svc.seekTo(500); // a stopped player cannot seek: ignored, no IllegalStateException

        // setDataSource for the server track now throws IOException, giving the Cannot play
        // message; one step is enough since nothing starts playing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(REMOTE), new IOException("refused"));
        shadowOf(screen.getListView()).performItemClick(2);
        host.step();
        assertEquals(PlaybackState.Stopped, svc.getState());
        assertEquals("ERROR:Cannot play Green server tone", events.get(events.size() - 1));
    }

    @Test
    public void streamTitleIsReadFromAMetadataBlockWithoutPadding() throws Exception {
        // The Host supplies step, which runs the looper where the task delivers its result.
        Host host = new Host();
        byte[] meta = "StreamTitle='Full Block Title!';".getBytes(StandardCharsets.US_ASCII);
        // 32 bytes is exactly two 16-byte units, so the length byte is 2 and no padding follows.
        assertEquals(32, meta.length);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread stub = new Thread(() -> {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    // Reads up to the blank line ending the request headers: n counts matched
                    // characters of CRLF CRLF and resets on a mismatch, and -1 ends the loop at
                    // end of stream.
                    for (int n = 0, b = 0; n < 4 && b != -1; ) {
                        b = in.read();
                        n = (b == "\r\n\r\n".charAt(n)) ? n + 1 : 0;
                    }
                    OutputStream out = s.getOutputStream();
                    // icy-metaint 16 puts a metadata block after every 16 audio bytes; icy-name
                    // becomes the callback's second value.
                    out.write("HTTP/1.0 200 OK\r\nicy-metaint: 16\r\nicy-name: Full\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.write(new byte[16]);
                    // The length byte counts 16-byte units: 32 / 16 = 2.
                    out.write(meta.length / 16);
                    out.write(meta);
                    out.write(new byte[16]);
                }
                catch (IOException ignored) {
                }
            });
            stub.start();
            // An array, so the callback lambda can store results the test reads.
            String[] got = new String[2];
            new StreamTitleTask((title, name) -> {
                got[0] = title;
                got[1] = name;
            }, 5000L).execute("http://localhost:" + server.getLocalPort() + "/");
            host.until("the metadata", () -> got[0] != null);
            assertEquals("Full Block Title!", got[0]);
            assertEquals("Full", got[1]);
            // The server thread ends after writing; it is joined before the socket is closed.
            stub.join();
        }
    }
}
