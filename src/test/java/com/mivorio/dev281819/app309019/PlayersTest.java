/*
 * Puts each of four player screens through one shared scenario, drive, against the real playback
 * and cache services. The scenario opens the screen from MainActivity and covers download,
 * playback, seeking, track advance, the blinking pause label, a reopened screen and the track-info
 * dialog. Before the Host is built, drive sets Robolectric's static media shadows so every asset
 * reads back fixed tags, and resetAssetSource clears that after each test. Each screen differs
 * only in its launcher row, the title of its last row and the heading over the year field.
 */
package com.mivorio.dev281819.app309019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Each of the four other player screens, opened from the launcher, does the jobs through
 * its own helpers (service and cache connections, progress and blink runnables, seek listener,
 * receivers, track-info callbacks and dialog listeners, refresh task, Audio34656's playlist expansion).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    /**
     * The service instances Host created; drive reads their state directly.
     */
    private Host host;
    private SoundboardService svc;
    private AudioCacheService cache;

    @After
    public void resetAssetSource() {
        // DataSource's transform is static, so it is cleared to keep it out of later tests.
        DataSource.reset();
    }

    @Test
    public void greenTones() throws Exception {
        // Launcher row 1 opens Audio34653, whose last row is the stream.
        drive(1, Audio34653.class, "Stub Radio", "Year", "1999");
    }

    @Test
    public void amberTonesExpandItsServerPlaylist() throws Exception {
        // Playlist expansion here makes a server track, not the stream, the last row.
        drive(2, Audio34656.class, "Server tone 2", "Year", "1999");
    }

    @Test
    public void violetTones() throws Exception {
        drive(3, Audio34659.class, "Stub Radio", "Year", "1999");
    }

    @Test
    public void redTonesShowTheGenre() throws Exception {
        // On this screen the year field's heading reads Genre and shows the genre tag.
        drive(4, Audio34661.class, "Stub Radio", "Genre", "Chiptune");
    }

    /** Rows 0 and 1 are assets, row 2 a server track, row 3 the stream; the last row is lastTitle. */
    private <T extends ListActivity> void drive(int row, Class<T> cls, String lastTitle, String yearHeading,
            String yearText) throws Exception {
        Host.startStubServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every file-descriptor data source maps to the single key asset, so the tags below apply
        // to whichever asset is read.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tester");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ALBUM, "Stub Album");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_GENRE, "Chiptune");
        // Built after the shadows are set, since it creates the services.
        host = new Host();
        svc = host.service(SoundboardService.class);
        cache = host.service(AudioCacheService.class);

        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until all five launcher rows are drawn.
        host.until("the launcher rows", () -> launcher.getListView().getChildCount() == 5);
        shadowOf(launcher.getListView()).performItemClick(row);
        // The click only queues the activity intent, which must name cls.
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(cls.getName(), opened.getComponent().getClassName());
        // The screen is launched with that same intent and whatever extras it carries.
        T screen = open(cls, opened, lastTitle).get();
        // Identity: the service's playlist holds the screen's own item objects.
        assertSame(item(screen, 0), svc.getPlaylist().getItem(0));

        // Download and play: the cache connection's service downloads, the screen's receiver plays.
        String remote = item(screen, 2).getUri();
        // Context group 11 on row 2 has the cache service download the server track, and the
        // screen then plays it.
        choose(screen, 11, 2);
        host.until("the downloaded row 2 playing", () -> svc.isPlaying() && remote.equals(svc.getCurrentItem().getUri()));
        assertTrue(cache.getItem(remote).isCached());
        // Played from the cached copy, so not streaming.
        assertFalse(svc.isStreaming());

        // Play, the progress runnable, the seek listener, the advance at the end of a track.
        shadowOf(screen.getListView()).performItemClick(0);
        host.until("row 0 playing", () -> svc.isPlaying() && svc.getCurrentItem() == item(screen, 0));
        assertTrue(text(screen, R.id.track_title).startsWith(item(screen, 0).getTitle()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        advance(1000);
        assertEquals("0:01", text(screen, R.id.time_current));
        SeekBar bar = screen.findViewById(R.id.seekbar);
        // A user seek to 200 ms shows as 0:00, as the label counts whole seconds.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 200, true);
        host.step();
        assertEquals(200, svc.getCurrentPosition(), 100);
        assertEquals("0:00", text(screen, R.id.time_current));
        // Two more seconds run row 0 past its end, and with repeat off row 1 follows.
        advance(2000);
        host.until("row 1 after row 0", () -> svc.isPlaying() && svc.getCurrentItem() == item(screen, 1));
        assertTrue(text(screen, R.id.track_title).startsWith(item(screen, 1).getTitle()));

        // Paused, the time label blinks; a screen opened again takes up the paused playlist.
        screen.findViewById(R.id.pause).performClick();
        host.step();
        assertEquals(PlaybackState.Paused, svc.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertBlinks(screen);
        // A second activity from the same intent binds to the same service instances.
        ActivityController<T> again = open(cls, opened, lastTitle);
        T second = again.get();
        // Row 1's state column reads Paused once the new screen has the service's state.
        host.until("the paused row on the new screen", () -> "Paused".equals(rowState(second, 1)));
        assertEquals(View.VISIBLE, second.findViewById(R.id.play).getVisibility());
        assertBlinks(second);
        // Waits until the cache service reports row 1's item as PAUSED.
        host.until("the refresh task", () -> cache.getState(item(second, 1).getUri()) == CacheState.PAUSED);
        second.findViewById(R.id.play).performClick();
        // Compared by URI, as the second screen's rows need not be the objects the service holds.
        host.until("row 1 resumed", () -> svc.isPlaying() && item(second, 1).getUri().equals(svc.getCurrentItem().getUri()));

        // Track info: stream statistics, then an asset's tags; OK and cancel close the dialog.
        choose(second, 6, 3);
        host.until("the stream's stats", () -> shown(R.id.shoutcast_text));
        String eol = System.lineSeparator();
        // The title text is the stream name, a blank line, then the current stream title.
        assertEquals("Stub Radio" + eol + eol + "Stub Radio - Silence", info(R.id.title_text));
        assertTrue(info(R.id.shoutcast_text), info(R.id.shoutcast_text).startsWith("Status: online" + eol));
        assertTrue(info(R.id.shoutcast_text).endsWith("Max Listeners: 32" + eol + "Bitrate: 32"));
        assertFalse(shown(R.id.artist_text));
        // While the dialog is up the saved state has ShowingTrackInfo true; OK or cancel clears
        // it.
        assertTrue(saved(again).getBoolean("ShowingTrackInfo"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step();
        assertFalse(dialog.isShowing());
        assertFalse(saved(again).getBoolean("ShowingTrackInfo"));
        second.removeDialog(2); // Robolectric prepares a managed dialog only when it makes it, Android on each show

        // Row 0 is an asset, so the dialog shows its tags from the metadata shadow and hides the
        // statistics.
        choose(second, 6, 0);
        host.until("the asset's tags", () -> shown(R.id.artist_text));
        assertEquals(item(second, 0).getTitle(), info(R.id.title_text));
        assertEquals("Tester / Stub Album / " + yearHeading + " " + yearText, info(R.id.artist_text) + " / "
                + info(R.id.album_text) + " / " + info(R.id.year_heading) + " " + info(R.id.year_text));
        assertFalse(shown(R.id.shoutcast_text));
        assertEquals(item(second, 0).getDescription(), info(R.id.description_text));
        ShadowDialog.getLatestDialog().cancel();
        host.step();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(saved(again).getBoolean("ShowingTrackInfo"));
    }

    /** Launches the screen and waits for its tracks and both of its service connections. */
    private <T extends ListActivity> ActivityController<T> open(Class<T> cls, Intent intent, String lastTitle) {
        // setup runs the activity through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        T screen = controller.get();
        // Waits for the adapter, a last row titled lastTitle, the service's playlist, and the
        // cache file named after this class, e.g. Audio34656_cache.dat.
        host.until(cls.getSimpleName() + "'s tracks and services", () -> screen.getListAdapter() != null
                && lastTitle.equals(item(screen, screen.getListAdapter().getCount() - 1).getTitle())
                && svc.getPlaylist() != null && (cls.getSimpleName() + "_cache.dat").equals(cache.cacheFileName));
        return controller;
    }

    private static AudioItem item(ListActivity screen, int row) {
        return (AudioItem) screen.getListAdapter().getItem(row);
    }

    /** The state column of a row as the list draws it. */
    private static String rowState(ListActivity screen, int row) {
        ListAdapter rows = screen.getListAdapter();
        // Draws a fresh row with no view to recycle, so it shows the item's current state.
        View view = rows.getView(row, null, screen.getListView());
        return ((TextView) view.findViewById(R.id.state)).getText().toString();
    }

    /** Picks the context menu item of group for the row, as the list's context menu does. */
    private static void choose(ListActivity screen, int group, int row) {
        // The item id carries the row and the group id the command.
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
    }

    private static String text(ListActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        host.step();
    }

    private void assertBlinks(ListActivity screen) {
        View label = screen.findViewById(R.id.time_current);
        int before = label.getVisibility();
        // Half a second on, the visibility must have flipped, with INVISIBLE on one side of the
        // flip.
        advance(500);
        assertNotEquals(before, label.getVisibility());
        assertTrue(before == View.INVISIBLE || label.getVisibility() == View.INVISIBLE);
    }

    /** Whether the latest dialog is up and shows the view id. */
    private static boolean shown(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // False when there is no dialog, when it was dismissed, or when the view is missing or not
        // visible.
        View view = (dialog != null && dialog.isShowing()) ? dialog.findViewById(id) : null;
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private static String info(int id) {
        // Expects the latest dialog to hold the id as a TextView.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static Bundle saved(ActivityController<?> controller) {
        Bundle state = new Bundle();
        // Calls the activity's onSaveInstanceState into a fresh bundle, so each call reports the
        // current flag.
        controller.saveInstanceState(state);
        return state;
    }
}
