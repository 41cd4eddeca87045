/*
 * IntentService worker: onHandleIntent runs each request on the service's background thread, one
 * at a time. It picks the public folder from the ringtone type, opens the track's audio through
 * open() and streams it with copy() into either a file the MediaStore creates (Android 10 and
 * later) or a file it writes itself and then registers. The resulting content URI becomes the
 * default sound for that type. Any IOException or RuntimeException ends in an ERROR broadcast,
 * success in RINGTONE_SET, both kept to this app's package.
 */
package com.mivorio.dev281819.app309019;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes a track the default ringtone, notification or alarm sound: copies its audio to the public
 * Ringtones, Notifications or Alarms folder, adds the copy to the MediaStore and sets it with
 * RingtoneManager. Broadcasts RINGTONE_SET or ERROR (category DEFAULT) when done.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Extra holding the Parcelable AudioItem to copy.
     */
    public static final String AUDIO_ITEM = "com.mivorio.dev281819.app309019.SetRingtoneService.AUDIO_ITEM";
    /**
     * Extra naming the asset folder; open() uses it only for asset tracks.
     */
    public static final String AUDIO_FOLDER = "com.mivorio.dev281819.app309019.SetRingtoneService.AUDIO_FOLDER";
    /**
     * Extra holding a RingtoneManager TYPE_ constant; when it is absent, TYPE_RINGTONE is used.
     */
    public static final String RINGTONE_TYPE = "com.mivorio.dev281819.app309019.SetRingtoneService.RINGTONE_TYPE";
    public static final String RINGTONE_SET = "com.mivorio.dev281819.app309019.SetRingtoneService.RINGTONE_SET";
    public static final String ERROR = "com.mivorio.dev281819.app309019.SetRingtoneService.ERROR";
    /**
     * Connect and read timeout for remote tracks, 15 s each.
     */
    private static final int TIMEOUT_MS = 15000;

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = (AudioItem) intent.getParcelableExtra(AUDIO_ITEM);
        int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // Any type other than notification or alarm goes to the Ringtones folder, while the IS_
        // flags below are set only for an exact match: TYPE_ALL, for example, lands in Ringtones
        // with all three flags false.
        String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        File dir = Environment.getExternalStoragePublicDirectory(directory);
        // The copy keeps the source's file name: a uri ending in "/tones/bell.mp3" gives bell.mp3.
        String name = new File(item.getUri()).getName();
        File file = new File(dir, name);
        try {
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            // These flags tell the system's sound pickers which kind of sound the row may serve
            // as.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            Uri ringtoneUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Scoped storage takes no paths (_data): the MediaStore makes the file in the public
                // folder and hands out a stream to fill.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                ringtoneUri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                // A null uri falls through to the check below, which turns it into an IOException.
                if (ringtoneUri != null) {
                    try {
                        copy(open(item, intent.getStringExtra(AUDIO_FOLDER)), resolver.openOutputStream(ringtoneUri));
                    } catch (IOException e) {
                        // A failed copy removes the half-filled MediaStore row before the error
                        // goes on to the outer catch.
                        resolver.delete(ringtoneUri, null, null);
                        throw e;
                    }
                }
            } else {
                // Picks the internal or external audio table that matches the file's path.
                Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                // An earlier copy of the same file is replaced, row and file.
                resolver.delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
                // The result is not checked, so a folder that cannot be made shows up as a failure
                // to open the file.
                dir.mkdirs();
                copy(open(item, intent.getStringExtra(AUDIO_FOLDER)), new FileOutputStream(file));
                // The file is written before its row is inserted, so the MediaStore sees the whole
                // file.
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                ringtoneUri = resolver.insert(contentUri, values);
            }
            if (ringtoneUri == null) {
                throw new IOException("MediaStore refused " + file);
            }
            // Needs the WRITE_SETTINGS grant; without it this throws SecurityException.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, ringtoneUri);
            broadcast(RINGTONE_SET);
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            broadcast(ERROR);
        } catch (RuntimeException e) {
            e.printStackTrace();
            broadcast(ERROR);
        }
    }

    /**
     * An asset is read from the playlist's asset folder, a file from its path and a remote track
     * from its URL. Live streams and lists have no single file to copy.
     */
    private InputStream open(AudioItem item, String folder) throws IOException {
        // Assets are tested first, then any track on the device, so only network tracks reach the
        // download check.
        if (item.isAsset()) {
            // Asset paths are relative to the folder: folder "audio" and uri "bell.mp3" open
            // "audio/bell.mp3".
            return getAssets().open(folder + "/" + item.getUri());
        }
        if (item.getLocation().isLocal()) {
            return new FileInputStream(item.getUri());
        }
        if (!item.isDownloadable()) {
            throw new IOException("No single audio file: " + item.getUri());
        }
        URLConnection connection = new URL(item.getUri()).openConnection();
        // The timeouts stop a stalled server from holding the service's single worker thread
        // indefinitely.
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection.getInputStream();
    }

    /**
     * Closes both streams on every exit, so callers hand over both.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 only at the end of the stream, and each chunk writes just the bytes
            // read.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private void broadcast(String action) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage keeps the broadcast inside this app; receivers' filters must list the DEFAULT
        // category for the intent to match.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
