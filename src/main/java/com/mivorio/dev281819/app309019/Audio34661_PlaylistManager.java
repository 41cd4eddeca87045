/*
 * Runs playlist load, expand and save requests one at a time on the service's worker thread and
 * reports each outcome with a broadcast intent. Progress is recorded as a status, both in a field
 * and in private shared preferences. Loading reads a saved playlist through a serializer and
 * rejects it as stale when its timestamp is too old. Expanding builds a full playlist from four
 * string-array resources through a builder and can then save it. Static queries read the stored
 * status so other components can see whether work is under way. A cancel request runs on the main
 * thread, ahead of queued work.
 */
package com.mivorio.dev281819.app309019;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio34661_PlaylistManager extends IntentService {
    private static final String TAG = "PlaylistManager";

    /**
     * The action string picks the branch that onHandleIntent runs. CANCEL is also caught earlier,
     * in onStartCommand.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev281819.app309019.Audio34661.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev281819.app309019.Audio34661.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev281819.app309019.Audio34661.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev281819.app309019.Audio34661.PlaylistManager.action.CANCEL";

    /**
     * FILENAME and PLAYLIST are read from requests and also written to broadcasts. PLAYLIST_ID and
     * STATUS are written only to broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev281819.app309019.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev281819.app309019.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST = "com.mivorio.dev281819.app309019.PlaylistManager.extra.PLAYLIST";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev281819.app309019.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.mivorio.dev281819.app309019.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev281819.app309019.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev281819.app309019.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev281819.app309019.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev281819.app309019.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev281819.app309019.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Every broadcast carries CATEGORY_DEFAULT. Failures from every action share the one ERROR
     * action and are told apart by its STATUS extra.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev281819.app309019.Audio34661.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev281819.app309019.Audio34661.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev281819.app309019.Audio34661.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev281819.app309019.Audio34661.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev281819.app309019.Audio34661.PlaylistManager.broadcast.ERROR";

    /**
     * 86,400,000 ms is 24 hours. It applies when a load request has no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * The status is stored as the enum constant's name under a single key, so the static checks
     * can read it without a reference to the service.
     */
    private static final String STATUS_PREFS_FILENAME = "com.mivorio.dev281819.app309019.Audio34661.PlaylistManager";
    private static final String STATUS_PREFS_STATUS_KEY = "STATUS";

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread. Within an instance, cancelled is only ever set,
     * never cleared.
     */
    private volatile boolean cancelled;
    /**
     * Each request replaces the serializer or builder held here, so a cancel can reach the one
     * currently in use.
     */
    private volatile PlaylistSerializer playlistSerializer;
    private volatile PlaylistBuilder playlistBuilder;

    /**
     * This is the last status set. BroadcastError and handleLoading send this value, so setStatus
     * must run before they do.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * IntentService uses the name passed to super to name its worker thread.
     */
    public Audio34661_PlaylistManager() { super("Audio34661_PlaylistManager"); }

    /**
     * These checks reflect the stored status of the last request. LOADING, EXPANDING and SAVING
     * are replaced by a final value when the request ends.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when the key is absent. Otherwise the stored text is parsed with valueOf,
     * which throws if the text matches no constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences statusPrefs = contextWrapper.getSharedPreferences(STATUS_PREFS_FILENAME, MODE_PRIVATE);
        if (statusPrefs != null) {
            if (statusPrefs.contains(STATUS_PREFS_STATUS_KEY)) {
                status = PlaylistStatus.valueOf(statusPrefs.getString(STATUS_PREFS_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * The field is updated first, then the name is written with commit. commit is synchronous, so
     * a getStatus call right after this sees the new value.
     */
    private void setStatus(PlaylistStatus thisStatus) {
        status = thisStatus;

        SharedPreferences statusPrefs = getSharedPreferences(STATUS_PREFS_FILENAME, MODE_PRIVATE);
        if (statusPrefs != null) {
            SharedPreferences.Editor editor = statusPrefs.edit();
            if (editor != null) {
                editor.putString(STATUS_PREFS_STATUS_KEY, thisStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns a playlist only when the serializer finishes without cancelling or failing and the
     * saved timestamp is within the maximum age. Otherwise it returns null and leaves status as
     * STALE, NOT_FOUND or ERROR_LOADING. If the serializer cancels or fails without an exception,
     * status is left as it was.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist playlist = null;

        playlistSerializer = new PlaylistSerializer();
        if (playlistSerializer != null) {
            try {
                // now is read before load, so the age is measured from when loading started.
                long now = System.currentTimeMillis();
                playlistSerializer.load(this, filename);
                if (!playlistSerializer.isCancelled() && !playlistSerializer.hasFailed()) {
                    // Example: with the default maximum of 86,400,000 and a timestamp 90,000,000
                    // ms before now, age exceeds the maximum and the result is STALE. A timestamp
                    // later than now gives a negative age, which is also STALE.
                    long age = now - playlistSerializer.timestamp;
                    // a non-positive max age accepts a saved playlist of any age
                    if (maxAgeMilliseconds > 0 && (age < 0 || age > maxAgeMilliseconds)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistSerializer.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so its handler must come
                // first.
                Log.w(Audio34661_PlaylistManager.TAG, "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Saves only when the playlist is non-null and the filename is non-empty. Success sets SAVED,
     * broadcasts the filename and returns early. Rejected input or an IOException falls through to
     * ERROR_SAVING and an error broadcast carrying that status.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Setting SAVING here also covers a save that follows an expand, when status was
            // EXPANDED. onDestroy reads this value and leaves the serializer running during a
            // save.
            setStatus(PlaylistStatus.SAVING);

            playlistSerializer = new PlaylistSerializer(playlist);
            if (playlistSerializer == null) {
                return;
            }
            try {
                playlistSerializer.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                BroadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        BroadcastError(filename, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // cancelling is handled here, since onHandleIntent only runs after queued work
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistSerializer != null) {
                    // The serializer is cancelled by writing its state field directly, while the
                    // builder is cancelled through a method.
                    playlistSerializer.state = CancelState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A pending or running serializer is cancelled unless status is SAVING, so a save in progress
     * is left to finish. A pending or running builder is cancelled in every case.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (playlistSerializer != null && (playlistSerializer.isPending() || playlistSerializer.isRunning())) {
                playlistSerializer.state = CancelState.CANCELLED;
            }
        }
        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is set before the filename is checked, so a missing or empty filename
                // goes from LOADING straight to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    handleLoading(filename, maxAgeMilliseconds);
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    BroadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Without a playlist extra, the request ends in ERROR_EXPANDING and an error
                // broadcast with neither filename nor id.
                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);

                if (playlist != null) {
                    final String playlistId = playlist.getId();
                    // A missing resource-id extra defaults to 0, and getStringArray throws
                    // Resources.NotFoundException for id 0.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename turns off saving after expanding. A null filename
                    // keeps the extra's value, and savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    if (!cancelled && playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The builder is stored in the field before building, so a cancel can
                            // stop it. The title and description come from the request's playlist,
                            // and the four arrays are passed together to addTracks.
                            playlistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
                            if (playlistBuilder != null) {
                                String[] files = resources.getStringArray(filesResId);       //string array
                                String[] titles = resources.getStringArray(titlesResId);       //string array
                                String[] descriptions = resources.getStringArray(descriptionsResId);       //string array
                                String[] trackTypes = resources.getStringArray(trackTypesResId);       //string array
                                expandedPlaylist = playlistBuilder
                                        .setTitle(playlist.getTitle())
                                        .setDescription(playlist.getDescription())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Cancellation is checked first, so it wins even when build returned a
                    // playlist. EXPANDED is broadcast before the optional save, so listeners get
                    // the playlist even if the save then fails.
                    if (cancelled || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        BroadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        BroadcastExpanded(expandedPlaylist);
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        BroadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    BroadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again and performs the null and empty checks on both
                // values.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // already handled in onStartCommand()
            }
        }
    }

    /**
     * After loading, a cancel flag, a cancelled serializer or a cancelled builder overrides any
     * loaded result. Loading never assigns playlistBuilder, so that check sees whatever an earlier
     * expand on this instance left.
     */
    private void handleLoading(final String filename, final long maxAgeMilliseconds) {
        Playlist loadedPlaylist = loadSavedPlaylist(filename, maxAgeMilliseconds);
        if (cancelled || (playlistSerializer != null && playlistSerializer.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            BroadcastError(filename, null);
        } else {
            if (loadedPlaylist != null) {
                BroadcastLoaded(loadedPlaylist, filename);
            }
            else {
                // The status sent is whatever loadSavedPlaylist left: STALE, NOT_FOUND,
                // ERROR_LOADING, or LOADING when the serializer stopped without an exception.
                BroadcastNotLoaded(filename, status);
            }
        }
    }

    /**
     * Receivers get only the filename, not the playlist that was saved.
     */
    private void BroadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);

        sendBroadcast(intent);
    }

    /**
     * Sends the loaded playlist and its filename. Nothing is sent for a null playlist.
     */
    private void BroadcastLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_FILENAME, filename);

            sendBroadcast(intent);
        }
    }

    /**
     * The status is passed in, and is sent as its enum name so receivers can parse it with
     * valueOf.
     */
    private void BroadcastNotLoaded(String filename, PlaylistStatus status) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_STATUS, status.name());

        intent.putExtra(EXTRA_FILENAME, filename);

        sendBroadcast(intent);
    }

    /**
     * The id is sent both inside the playlist and as a separate extra.
     */
    private void BroadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());

            sendBroadcast(intent);
        }
    }

    /**
     * The status comes from the field, not a parameter, so callers must set the failing status
     * first. Filename and id are added only when non-null, so receivers must treat both as
     * optional.
     */
    private void BroadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(intent);
    }
}
