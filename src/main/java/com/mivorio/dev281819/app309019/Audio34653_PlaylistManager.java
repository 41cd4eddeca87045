package com.mivorio.dev281819.app309019;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Helper class for managing the asynchronous loading, expanding and saving of playlists.
 * Designed as an app activity-independent service, so can continue processing while the app
 * activity is dormant or gone.  Activities can interact with the service by sending Intents to it.
 * Progress of the processing can be detected by listening to Broadcasts sent out by the service.
 */
public class Audio34653_PlaylistManager  extends IntentService {

    /**
     * PreferenceManager instance tag used to lookup SharedPreferences instance.
     */
    private static final String PLAYLIST_MANAGER_PREFS_NAME = "com.mivorio.dev281819.app309019.Audio34653.PlaylistManager";

    private static final String STATUS_PREFS_KEY = "STATUS";

    /**
     * Lifetime of saved playlist, before it becomes stale and needs refreshing.
     */
    private static final long SAVED_PLAYLIST_MAX_AGE_MILLISECS = 24L * 60L * 60L * 1000L; // 24 hrs

    /**
     * Base name used in actions the Service handles.
     */
    private static final String ACTION = "com.mivorio.dev281819.app309019.Audio34653.PlaylistManager.action.";

    /**
     * Action <i>Expand</i> a Playlist.
     */
    private static final String ACTION_EXPAND = ACTION + "EXPAND";

    /**
     * Action <i>Load</i> a cached Playlist.
     */
    private static final String ACTION_LOAD = ACTION + "LOAD";

    /**
     * Action <i>Save</i> a Playlist.
     */
    private static final String ACTION_SAVE = ACTION + "SAVE";

    /**
     * Action <i>Cancel</i> all outstanding work.
     */
    private static final String ACTION_CANCEL = ACTION + "CANCEL";


    /**
     * Base name used in broadcasts the Service sends.
     */
    public static final String BROADCAST = "com.mivorio.dev281819.app309019.Audio34653.PlaylistManager.broadcast.";

    /**
     * Broadcast <i>Saved</i> Playlist.
     */
    public static final String BROADCAST_SAVED = BROADCAST + "PLAYLIST_SAVED";

    /**
     * Broadcast <i>Loaded</i> Playlist.
     */
    public static final String BROADCAST_LOADED = BROADCAST + "PLAYLIST_LOADED";

    /**
     * Broadcast <i>Not Loaded</i> Playlist.
     */
    public static final String BROADCAST_NOT_LOADED = BROADCAST + "PLAYLIST_NOT_LOADED";

    /**
     * Broadcast <i>Expanded</i> Playlist.
     */
    public static final String BROADCAST_EXPANDED = BROADCAST + "PLAYLIST_EXPANDED";

    /**
     * Broadcast <i>Error</i> encountered during Service operation.
     */
    public static final String BROADCAST_ERROR = BROADCAST + "ERROR";

    /**
     * Extra info resource ID that points to the <i> filenames</i> string array resource
     * for an ACTION_EXPAND intent.
     */
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev281819.app309019.PlaylistManager.extra.FILES_RES_ID";

    /**
     * Extra info resource ID that points to the <i> titles</i> string array resource for an
     * ACTION_EXPAND intent.
     */
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev281819.app309019.PlaylistManager.extra.TITLES_RES_ID";

    /**
     * Extra info resource ID that points to the <i> descriptions</i> string array resource for an
     * ACTION_EXPAND intent.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev281819.app309019.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * Extra info resource ID that points to the <i> track types</i> string array resource for an
     * ACTION_EXPAND intent.
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev281819.app309019.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Extra information holding the filename to load, save or expand.
     */
    public static final String EXTRA_FILENAME = "com.mivorio.dev281819.app309019.PlaylistManager.extra.FILENAME";

    /**
     * Extra information holding the ID of a ACTION_EXPAND-ed Playlist.
     */
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev281819.app309019.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Extra information holding the Playlist to save or expand, or the one loaded or expanded.
     */
    public static final String EXTRA_PLAYLIST = "com.mivorio.dev281819.app309019.PlaylistManager.extra.PLAYLIST";

    /**
     * Extra information specifying the maximum age of cached playlists, beyond which it must be
     * deemed stale and needing refresh.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev281819.app309019.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Extra information specifying if a ACTION_EXPAND-ed Playlist be also saved.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev281819.app309019.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Extra information contining the current {@link PlaylistStatus}.
     */
    private static final String EXTRA_STATUS = "com.mivorio.dev281819.app309019.PlaylistManager.extra.STATUS";

    /**
     * These fields are volatile because onStartCommand() runs on the main thread, while
     * onHandleIntent() runs on the IntentService worker thread. Cancel requests written on one
     * thread must be seen by the other.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    private volatile PlaylistSerializer serializer;
    private volatile PlaylistBuilder builder;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio34653_PlaylistManager() {
        super(Audio34653_PlaylistManager.class.getSimpleName());
    }


    /**
     * Tries to read the status from the app's Preferences, providing an initial guess.
     *
     * @param context The app provided context object (Activity or Application)
     * @return the PlaylistStatus, if stored in Preferences, otherwise PlaylistStatus.UNKNOWN
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        // This is the same private preferences file that setStatus() writes, so any component in
        // the app can read the last status without binding to the service.
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                PLAYLIST_MANAGER_PREFS_NAME, MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains(STATUS_PREFS_KEY)) {
            String statusName = sharedPrefs.getString(STATUS_PREFS_KEY,
                    PlaylistStatus.UNKNOWN.name());
            // The stored name must match a PlaylistStatus constant, because valueOf throws
            // IllegalArgumentException for any other string.
            result = PlaylistStatus.valueOf(statusName);
        }
        return result;
    }


    /**
     * Tries to infer if some other instance of an intent, started by the specified Context,
     * is already Expanding a playlist.  Just checks the simple, stored status,
     * and does not check if another Intent is currently being processed.
     *
     * @param context The app provided context object (Activity or Application)
     * @return true if an another instance is expanding,
     * otherwise false
     */
    static boolean isExpanding(ContextWrapper context) {
        // This reflects the last status written to preferences. That value stays after the service
        // stops, so EXPANDING can remain if processing ended without reaching a later status.
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Tries to infer if some other instance of an intent, started by the specified Context,
     * is already Loading or Expanding a playlist.  Just checks the simple, stored status,
     * and does not check if another Intent is currently being processed.
     *
     * @param context The app provided context object (Activity or Application)
     * @return true if an another instance is Loading or Expanding,
     * otherwise false
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Tries to infer if some other instance of an intent, started by the specified Context,
     * is already Saving of Expanding a playlist.  Just checks the simple, stored status,
     * and does not check if another Intent is currently being processed.
     *
     * @param context The app provided context object (Activity or Application)
     * @return true if an another instance is Saving or Expanding,
     * otherwise false
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }



    private Playlist loadSavedPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;

        serializer = new PlaylistSerializer();
        if (serializer != null) {
            try {
                // The time is taken before loading, so the time spent reading the file is not
                // counted in the playlist's age.
                long currentTime = System.currentTimeMillis();
                serializer.load(this, filename);
                // A cancelled or failed load sets no status of its own and returns null. The
                // caller then checks for cancellation or reports the current status as not loaded.
                if (serializer.isCancelled() || serializer.hasFailed())  {
                    // cancelled or failed
                } else {
                    // A negative age means the saved timestamp is later than the current time, and
                    // such a playlist is treated as stale. A maxAgeMilliSecs of zero or less turns
                    // the age check off entirely. For example, with the 24 h default of 86,400,000
                    // ms, a playlist saved 25 h ago has an age of 90,000,000 ms and is rejected.
                    long playlistAge = currentTime - serializer.timestamp;
                    if (maxAgeMilliSecs > 0 && (playlistAge < 0
                            || playlistAge > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = serializer.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }



    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, a null filename or an empty filename is reported as ERROR_SAVING, and
        // nothing is written.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // SAVING is set before the serializer is created. onDestroy() skips cancelling the
        // serializer while the status is SAVING, so a save that has started is allowed to finish.
        setStatus(PlaylistStatus.SAVING);
        serializer = new PlaylistSerializer(playlist);
        if (serializer == null) {
            return;
        }
        try {
            serializer.save(this, filename);
            setStatus(PlaylistStatus.SAVED);

            // SAVED is stored before the broadcast is sent, so a receiver that calls getStatus()
            // sees the finished state.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_SAVED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(broadcastIntent);
        } catch (IOException e) {
            e.printStackTrace();

            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field is updated first, and then the value is persisted. commit() is synchronous, so the
     * stored status is already on disk before the caller goes on to broadcast.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPrefs = getSharedPreferences(
                PLAYLIST_MANAGER_PREFS_NAME, MODE_PRIVATE);
        if (sharedPrefs == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (editor == null) {
            return;
        }
        editor.putString(STATUS_PREFS_KEY, status.name());
        editor.commit();
    }

    /**
     * The broadcast carries the status name, which lets receivers tell which operation failed or
     * was cancelled. The filename and playlist ID are added only when they are known.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // An in-progress load is cancelled when the service is destroyed, but a save is not. The
        // builder is always cancelled if it is pending or running.
        if (status != PlaylistStatus.SAVING && serializer != null
                && (serializer.isPending() || serializer.isRunning())) {
            serializer.state = CancelState.CANCELLED;
        }
        if (builder != null && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If the sender gives no maximum age, the 24 h default applies.
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        SAVED_PLAYLIST_MAX_AGE_MILLISECS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadSavedPlaylist(filename, maxAgeMilliSecs);
                    // Three sources are checked here: the cancel flag, the load's serializer, and
                    // a builder left over from an earlier expand in this instance. Any one of them
                    // turns the result into CANCELLED_LOADING, even if a playlist was loaded.
                    if (cancelled || (serializer != null && serializer.isCancelled()) || (builder != null && builder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename,null);
                    } else if (playlist != null) {

                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST, playlist);
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else  {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status at this point is STALE, NOT_FOUND or ERROR_LOADING. It stays
                        // LOADING if the serializer reported a failure.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                Playlist expandedPlaylist = null;
                String playlistId = null;

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    playlistId = playlist.getId();
                    // Each resource ID defaults to 0 when the extra is absent. getStringArray()
                    // needs a real array resource ID, so callers must supply all four extras.
                    int filenamesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String saveAfterFilename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // A null filename passes this check. If saving was requested, savePlaylist()
                    // then reports ERROR_SAVING after the expanded playlist has been broadcast.
                    if (!("".equals(saveAfterFilename))) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // This flag is set only by a cancel request delivered to this same service
                    // instance.
                    if (!cancelled && playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The builder is stored in a field so that a cancel request or
                            // onDestroy() can reach it while build() runs on the worker thread.
                            builder = new PlaylistBuilder(
                                    playlist.getId(),
                                    playlist.getActivityClassName());
                            if (builder != null) {
                                String[] filenames = res.getStringArray(filenamesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                expandedPlaylist = builder
                                        .setTitle(playlist.getTitle())
                                        .setDescription(playlist.getDescription())
                                        .addTracks(filenames, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Cancellation is checked before the result. A build that was cancelled yields
                    // CANCELLED_EXPANDING even if it returned a playlist.
                    if (cancelled || (builder != null && builder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // The expanded playlist is broadcast before it is saved, so receivers do
                        // not wait for the file write. After that the status moves on to SAVING
                        // and then to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, saveAfterFilename);
                        }
                    } else  {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is stored before the extras are read. A missing playlist or filename then
                // changes it to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled here on the main thread, as soon as the request arrives.
                // If it were left to onHandleIntent(), it would wait in the queue behind the very
                // work it is meant to stop.
                cancelled = true;
                if (serializer != null) {
                    serializer.state = CancelState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                // Stopping the service leads to onDestroy(), which again cancels any pending or
                // running builder.
                stopSelf();
            }
        }
        // The cancel intent is still queued by the superclass, but onHandleIntent() does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }

}
