/*
 * Drives Audio34652's context and options menus under Robolectric against the stub server. It
 * covers the track info dialog for asset, server and live-stream rows, cancelling its progress,
 * and setting a track as a ringtone, notification or alarm sound. It also covers sharing and
 * jumping to the playing track. open() makes the Host and screen and waits for the six-row
 * playlist, and item() builds a context item whose group picks the action and whose id gives the
 * row. Results are read back from dialogs, toasts, started activities and the sound settings
 * through their content URIs.
 */
package com.mivorio.dev281819.app309019;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Track info, set as ringtone/notification/alarm, share and "go to current track" on Audio34652. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    // Rows once the playlist is expanded: 0, 1 assets, 2 a server file, 3 the live stream, 4, 5 list entries.
    private static final String SERVER_TONE = "http://localhost:8089/tracks/tone34652.wav";
    /**
     * Each test sets these fields afresh, either through open() or directly.
     */
    private Host host;
    private Audio34652 screen;

    @Test
    public void trackInfoShowsTheTagsOfAnAssetAndOfARemoteFile() throws Exception {
        open();
        // Every asset file descriptor is mapped to the key "asset", so the artist registered below
        // applies to row 0's asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Asset Artist");
        // The album is registered under the server file's URL, which is row 2.
        ShadowMediaMetadataRetriever.addMetadata(SERVER_TONE, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Server Album");
        Dialog info = trackInfo(0);
        assertEquals("Blue tone 440 Hz", text(info, R.id.title_text));
        assertEquals("Asset Artist", text(info, R.id.artist_text));
        ((AlertDialog) info).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.removeDialog(2);  // Robolectric prepares a managed dialog only when it creates it
        info = trackInfo(2);
        assertEquals("Server Album", text(info, R.id.album_text));
    }

    @Test
    public void trackInfoOfTheLiveStreamShowsTheStationStats() throws Exception {
        open();
        Dialog info = trackInfo(3);
        assertTrue(text(info, R.id.title_text).endsWith("Stub Radio - Silence"));
        // The stats text is matched by pattern: listener counts may vary, but max listeners and
        // bitrate must both be 32.
        assertTrue(text(info, R.id.shoutcast_text).matches("Status: online\\s+Current Listeners: \\d+ \\(\\d+ unique\\)"
                + "\\s+Peak Listeners: \\d+\\s+Max Listeners: 32\\s+Bitrate: 32"));
    }

    @Test
    public void cancellingTheProgressCancelsTheTaskAndNoTrackGivesTheError() throws Exception {
        open();
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);  // the stats task waits until the cancel is done
        // Group 6 is track info, and position 3 is the live stream, whose info needs the stats
        // task.
        screen.onContextItemSelected(item(6, 3));
        Dialog progress = ShadowDialog.getLatestDialog();
        AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) screen.trackInfoTask;
        // Cancelling the progress dialog must cancel the task while its held work has still not
        // run.
        progress.cancel();
        host.step();
        assertTrue(task.isCancelled());
        // The held work runs only now, after the cancel, and must open no info dialog.
        held.forEach(Runnable::run);
        host.step();
        assertSame(progress, ShadowDialog.getLatestDialog());  // no info dialog followed
        // Showing dialog 3 again after the cancel must end in the error toast rather than a
        // dialog.
        screen.showDialog(3);
        host.step();
        assertEquals("Unable to get track info for that item.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trackInfoOfAnAssetWhileThePlaylistIsStillLoading() throws Exception {
        host = new Host();
        // The manager's LOAD is not handed on, so the playlist is still null, as after a rotation.
        screen = Robolectric.buildActivity(Audio34652.class).setup().get();
        // The item to describe is set directly from a freshly built list, because screen.playlist
        // is not there yet.
        screen.trackInfoItem = new PlaylistBuilder(screen).addTracks(screen, R.array.Audio34652_track_files,
                R.array.Audio34652_track_titles, R.array.Audio34652_track_descriptions,
                R.array.Audio34652_track_types).build().getItem(0);
        screen.showDialog(3);
        host.until("the track info", () -> ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
        assertEquals("Blue tone 440 Hz", text(ShadowDialog.getLatestDialog(), R.id.title_text));
    }

    @Test
    public void statsPageKeepsCommasInTheTitleAndAMalformedPageGivesEmpty() {
        // The fields are split on commas: 4, 1, 9, 64, 3, 128 fill current listeners, status,
        // peak, max, unique and bitrate, and everything after the sixth comma is the title, commas
        // included.
        StreamStats info = AsyncDownloadTask.parse("<html><body>4,1,9,64,3,128,Artist, The - Song, Part 2</body></html>");
        assertEquals("Artist, The - Song, Part 2", info.getStreamTitle());
        assertEquals(Arrays.asList(4, 1, 9, 64, 3, 128), Arrays.asList(info.getCurrentListeners(), info.getStatus(),
                info.getPeakListeners(), info.getMaxListeners(), info.getUniqueListeners(), info.getBitrate()));
        // A body without the numeric fields gives the shared empty instance, which is checked by
        // identity.
        assertSame(StreamStats.empty(), AsyncDownloadTask.parse("<html><body>Server down</body></html>"));
    }

    @Test
    public void setAsSoundMakesTheTrackASoundOfThatType() throws Exception {
        open();
        // External storage must be mounted, and setAsSoundRefusals shows the refusal given without
        // it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Group 1 on row 0 sets the first asset as the ringtone, and the stored sound must have
        // the asset's bytes.
        screen.onContextItemSelected(item(1, 0));
        host.until("the ringtone", () -> "Sound set.".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(screen.getAssets().open("audio/audio34652_tone1.wav").readAllBytes(),
                sound(Settings.System.RINGTONE, "is_ringtone"));
        // A device without telephony takes notification sounds, here a server file.
        shadowOf(screen.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        // The toast count is taken first, because the next success shows the same text.
        int toasts = ShadowToast.shownToastCount();
        // Group 2 on row 2 sets the server file as the notification sound, and its bytes are
        // fetched again from the stub server for comparison.
        screen.onContextItemSelected(item(2, 2));
        host.until("the notification sound", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Sound set.", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new URL(SERVER_TONE).openStream().readAllBytes(),
                sound(Settings.System.NOTIFICATION_SOUND, "is_notification"));
    }

    @Test
    public void setAsSoundRefusals() throws Exception {
        open();
        // Group 3 is the alarm, refused here because storage is not yet mounted.
        screen.onContextItemSelected(item(3, 0));
        assertEquals("Unable to set the alarm sound: no external storage.", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Row 3 is the live stream, which the screen refuses before the service is reached.
        screen.onContextItemSelected(item(2, 3));
        assertEquals("A live stream cannot be set as the notification sound.", ShadowToast.getTextOfLatestToast());
        shadowOf(screen.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        // Without telephony, the ringtone entry is refused.
        screen.onContextItemSelected(item(1, 0));
        assertEquals("This device is not a phone, so it has no ringtone.", ShadowToast.getTextOfLatestToast());
        // The service itself refuses a stream.
        screen.startService(new Intent(screen, SetRingtoneService.class)
                .putExtra(SetRingtoneService.AUDIO_ITEM, screen.playlist.getItem(3))
                .putExtra(SetRingtoneService.RINGTONE_TYPE, RingtoneManager.TYPE_ALARM));
        // Started directly with the stream and TYPE_ALARM, the service itself must answer with the
        // generic error toast.
        host.until("the error", () -> "Unable to set the sound.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareSendsTheNowPlayingText() throws Exception {
        open();
        // Sharing from the context menu on row 0 works without any playback.
        screen.onContextItemSelected(item(4, 0));
        assertEquals("Listening to Blue tone 440 Hz", sharedText());
        shadowOf(screen.getListView()).performItemClick(1);
        host.until("playback", () -> screen.audioService.isPlaying());
        shadowOf(screen).clickMenuItem(R.id.share);
        // The menu share names the playing track, row 1; only the start of the text is fixed.
        assertTrue(sharedText().startsWith("Listening to Blue tone 660 Hz"));
    }

    @Test
    public void goToCurrentTrackSelectsThePlayingTrack() throws Exception {
        open();
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
        shadowOf(screen.getListView()).performItemClick(1);
        host.until("playback", () -> screen.audioService.isPlaying());
        // The selection is moved to row 5, so the menu must bring it back to the playing row 1.
        screen.getListView().setSelection(5);
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        host.step();
        assertEquals(1, screen.getListView().getSelectedItemPosition());
    }

    private void open() throws Exception {
        Host.startStubServer();
        host = new Host();
        screen = Robolectric.buildActivity(Audio34652.class).setup().get();
        // The screen is ready for tests only once it has its audio service and all six rows of the
        // expanded playlist.
        host.until("the expanded playlist", () -> screen.audioService != null
                && screen.getListAdapter() != null && screen.getListAdapter().getCount() == 6);
    }

    private static RoboMenuItem item(int group, int position) {
        // The position is passed as the item id, and the group chooses the action.
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        return item;
    }

    /** Context item 6, then waits for the info dialog (2) that follows the progress dialog (3). */
    private Dialog trackInfo(int position) {
        screen.onContextItemSelected(item(6, position));
        // Waits until the latest dialog is showing and has a title field, which tells the info
        // dialog apart from the progress dialog.
        host.until("the track info", () -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The audio of the sound set for the setting, after checking its MediaStore flag. */
    private byte[] sound(String setting, String flag) throws Exception {
        // The setting holds the sound's content URI, and its row must have the flag column set to
        // 1 before the bytes are returned.
        Uri uri = Uri.parse(Settings.System.getString(screen.getContentResolver(), setting));
        try (Cursor row = screen.getContentResolver().query(uri, new String[] { flag }, null, null, null);
                InputStream in = screen.getContentResolver().openInputStream(uri)) {
            assertTrue(row.moveToFirst() && row.getInt(0) == 1);
            return in.readAllBytes();
        }
    }

    private String sharedText() {
        // The next started activity must be a SEND intent, and its text extra is returned.
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }
}
