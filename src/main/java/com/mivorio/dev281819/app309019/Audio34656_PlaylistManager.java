/*
 * Runs playlist work on a background worker thread: loading a saved playlist file with a freshness
 * check, expanding a playlist from four string-array resources, and saving a playlist to a file.
 * Results go out as broadcasts with CATEGORY_DEFAULT. Each stage is also written to private
 * SharedPreferences, so other components can query the current state through the static helpers
 * without binding to the service. Cancellation arrives on the main thread through onStartCommand.
 * It sets a shared volatile flag and cancels whichever PlaylistSerializer or PlaylistBuilder the
 * worker is using, and the worker checks that flag after each operation before choosing which
 * broadcast to send.
 */
package com.mivorio.dev281819.app309019;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio34656_PlaylistManager extends IntentService {
	private static final String TAG = "PlaylistManager";

	/**
	 * The preference file and key hold the name of the last PlaylistStatus; setStatus writes them
	 * and getStatus reads them.
	 */
	private static final String PREFERENCE_FILE = "com.mivorio.dev281819.app309019.Audio34656.PlaylistManager";
	private static final String PREF_STATUS     = "STATUS";

	/**
	 * ACTION_CANCEL takes effect in onStartCommand; the other three actions are handled one at a
	 * time in onHandleIntent.
	 */
	public static final String ACTION_CANCEL = "com.mivorio.dev281819.app309019.Audio34656.PlaylistManager.action.CANCEL";
	public static final String ACTION_LOAD   = "com.mivorio.dev281819.app309019.Audio34656.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE   = "com.mivorio.dev281819.app309019.Audio34656.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.mivorio.dev281819.app309019.Audio34656.PlaylistManager.action.EXPAND";

	/**
	 * BROADCAST_ERROR carries EXTRA_STATUS, plus the filename or playlist id when the failing path
	 * knows them.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED     = "com.mivorio.dev281819.app309019.Audio34656.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev281819.app309019.Audio34656.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED      = "com.mivorio.dev281819.app309019.Audio34656.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED   = "com.mivorio.dev281819.app309019.Audio34656.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR               = "com.mivorio.dev281819.app309019.Audio34656.PlaylistManager.broadcast.ERROR";



	/**
	 * Extra keys use a prefix different from the action and broadcast strings, so senders and
	 * receivers must use these constants rather than building keys from the action prefix.
	 */
	public static final String EXTRA_FILENAME                 = "com.mivorio.dev281819.app309019.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST                 = "com.mivorio.dev281819.app309019.PlaylistManager.extra.PLAYLIST";
	public static final String EXTRA_PLAYLIST_ID              = "com.mivorio.dev281819.app309019.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS                   = "com.mivorio.dev281819.app309019.PlaylistManager.extra.STATUS";
	/**
	 * Read as a long, defaulting to one day (86400000 ms); a value of zero or less turns off the
	 * staleness check in loadSavedPlaylist.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS        = "com.mivorio.dev281819.app309019.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Each is the id of a string-array resource, defaulting to 0 when absent; all four must be
	 * supplied, because getStringArray throws Resources.NotFoundException for an unknown id.
	 */
	public static final String EXTRA_FILES_RES_ID             = "com.mivorio.dev281819.app309019.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID            = "com.mivorio.dev281819.app309019.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID      = "com.mivorio.dev281819.app309019.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID       = "com.mivorio.dev281819.app309019.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING     = "com.mivorio.dev281819.app309019.PlaylistManager.extra.SAVE_AFTER_EXPANDING";



	/**
	 * These fields are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads and replaces them on the worker thread.
	 */
	private volatile PlaylistSerializer playlistSerializer;
	private volatile PlaylistBuilder    playlistBuilder;
	private volatile PlaylistStatus     status            = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by ACTION_CANCEL and never cleared in this class, so every later intent handled by
	 * the same service instance sees it as true.
	 */
	private volatile boolean            cancelled;


	/**
	 * The name is passed to IntentService, which uses it to name its worker thread.
	 */
	public Audio34656_PlaylistManager() {
		super("Audio34656_PlaylistManager");
	}



	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel is acted on here because onStartCommand runs immediately, whereas onHandleIntent
		// would only reach the cancel intent after the current job finished. stopSelf leads to
		// onDestroy, which cancels any pending work; the intent is still passed to super and
		// queued, where its branch does nothing.
		if (null != intent) {
			String action = intent.getAction();
			if (BuildConfig.DEBUG) Log.d(TAG, "onStartCommand() - action: " + action);
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (null != playlistSerializer) {
					playlistSerializer.state = CancelState.CANCELLED;
				}
				if (null != playlistBuilder) {
					playlistBuilder.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}



	@Override
	protected void onHandleIntent(Intent intent) {
		if (null != intent) {
			String action = intent.getAction();
			if (BuildConfig.DEBUG) Log.d(TAG, "onHandleIntent() - action: " + action);
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);// default == 1 day
				// A null or empty filename skips loading and reports ERROR_LOADING.
				if (null != filename && !"".equals(filename)) {
					if (BuildConfig.DEBUG) Log.d(TAG, "handleLoading: \"" + filename + "\", " + maxAge + ", mCancelled: " + cancelled);
					final Playlist loadedPlaylist = loadSavedPlaylist(filename, maxAge);
					// Cancellation is checked after the load returns, because a cancel can arrive
					// while it runs; any of the three flags counts, and the loaded playlist is
					// then discarded.
					if (cancelled || (playlistSerializer != null && playlistSerializer.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
						// cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// A null result covers stale, not found, I/O error and a serializer that
						// reported failure. In that last case no new status is set, so the
						// NOT_LOADED broadcast carries LOADING.
						if (null != loadedPlaylist) {
							// loaded
							if (BuildConfig.DEBUG) Log.d(TAG, "broadcastLoaded(), status: " + status);
							if (null != loadedPlaylist) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								broadcastIntent.putExtra(EXTRA_PLAYLIST, loadedPlaylist);
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							// not loaded
							if (BuildConfig.DEBUG) Log.d(TAG, "broadcastNotLoaded(), status: " + status);
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Status tells receivers why nothing loaded; for example, a one-day
							// limit and a 25-hour-old file give STALE.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}
				} else {
					// error
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				} else if (ACTION_EXPAND.equals(action)) {
					setStatus(PlaylistStatus.EXPANDING);
					// With no playlist extra, expansion fails with ERROR_EXPANDING and an error
					// broadcast that has neither filename nor id.
					Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
					if (null != playlist) {
						String playlistId = playlist.getId();
						int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
						int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
						int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
						int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
						String filename = intent.getStringExtra(EXTRA_FILENAME);
						// The save runs only when the flag is true and the filename is not the
						// empty string. A null filename passes this check, and savePlaylist then
						// reports ERROR_SAVING.
						boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
						if (BuildConfig.DEBUG) Log.d(TAG, "handleExpanding: \"" + filename + "\", mCancelled: " + cancelled);
						Playlist expandedPlaylist = null;
						if (!cancelled && null != playlist) {
							Resources res = getResources();
							if (null != res) {
								// The builder is kept in the field so a cancel or onDestroy can
								// reach it. It takes the id and activity class name from the input
								// playlist; the title and description are then copied, and the
								// tracks are built from the four parallel arrays.
								playlistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
								if (null != playlistBuilder) {
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypesStrings = res.getStringArray(trackTypesResId);
									expandedPlaylist = playlistBuilder.setTitle(playlist.getTitle())
																	  .setDescription(playlist.getDescription())
																	  .addTracks(files, titles, descriptions, trackTypesStrings)
																	  .build();
									if (BuildConfig.DEBUG) Log.d(TAG, "playlist ID = " + playlist.getId() + ", activityClassName = " + playlist.getActivityClassName());
									if (BuildConfig.DEBUG) Log.d(TAG, "mPlaylistBuilder ID = " + playlistBuilder.getId());
									if (BuildConfig.DEBUG) Log.d(TAG, "expandedPlaylist ID = " + (expandedPlaylist != null ? expandedPlaylist.getId() : null) + ", activityClassName = " + playlist.getActivityClassName());
								}
							}
						}
						// If a cancel arrived during the build, the built playlist is dropped and
						// an error broadcast carrying the original playlist id is sent.
						if (cancelled || (null != playlistBuilder && playlistBuilder.isCancelled())) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, playlistId);
						} else {
							if (null != expandedPlaylist) {
								setStatus(PlaylistStatus.EXPANDED);
								if (BuildConfig.DEBUG) Log.d(TAG, "broadcastExpanded(), status: " + status);
								if (null != expandedPlaylist) {
									Intent broadcastIntent = new Intent();
									broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
									broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
									broadcastIntent.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
									broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
									sendBroadcast(broadcastIntent);
								}
								// Saving happens after the EXPANDED broadcast, and savePlaylist
								// sends its own SAVED or ERROR broadcast, so the final stored
								// status becomes SAVED or ERROR_SAVING rather than EXPANDED.
								if (saveAfterExpanding) {
									savePlaylist(expandedPlaylist, filename);
								}
							} else {
								setStatus(PlaylistStatus.ERROR_EXPANDING);
								broadcastError(null, playlistId);
							}
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, null);
					}
				} else if (ACTION_SAVE.equals(action)) {
					setStatus(PlaylistStatus.SAVING);
					// Missing or empty extras are not checked here; savePlaylist rejects them and
					// broadcasts ERROR_SAVING.
					Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					savePlaylist(playlist, filename);
				} else if (ACTION_CANCEL.equals(action)) {
					// cancellation is handled in onStartCommand()
				}
		}
	}



	@Override
	public void onCreate() {
		super.onCreate();
	}



	@Override
	public void onDestroy() {
		// While a save is under way the serializer is left running, so a write in progress is not
		// interrupted. Loading serializers and any pending or running builder are cancelled.
		if (PlaylistStatus.SAVING != status) {
			if (null != playlistSerializer && (playlistSerializer.isPending() || playlistSerializer.isRunning())) {
				playlistSerializer.state = CancelState.CANCELLED;
			}
		}
		if (null != playlistBuilder && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
			playlistBuilder.cancel();
		}
		super.onDestroy();
	}



	/**
	 * Returns the playlist only when the file loads without cancellation or failure and is within
	 * maxAge. Each exit sets the status to FRESH, STALE, NOT_FOUND or ERROR_LOADING, except a
	 * cancelled or failed load, which leaves it at LOADING. The serializer is stored in the field
	 * first so a cancel can reach it mid-load.
	 */
	private Playlist loadSavedPlaylist(final String filename, long maxAge) {
		if (BuildConfig.DEBUG) Log.d(TAG, "loadSavedPlaylist: \"" + filename + "\", " + maxAge);
		Playlist loadedPlaylist = null;
		if (BuildConfig.DEBUG) Log.d(TAG, "Checking for playlist: " + filename);
		playlistSerializer = new PlaylistSerializer();
		try {
			if (null != playlistSerializer) {
				// The clock is read before the load, so time spent reading the file does not count
				// toward the age.
				final long now = System.currentTimeMillis();
				playlistSerializer.load(this, filename);
				if (!playlistSerializer.isCancelled() && !playlistSerializer.hasFailed()) {
					if (BuildConfig.DEBUG) Log.d(TAG, "mPlaylistSerializer ID = " + playlistSerializer.id);
					// Example: now 100000000 and timestamp 10000000 give an age of 90000000, which
					// exceeds 86400000, so the playlist is stale. A negative age, meaning a
					// timestamp in the future, is also treated as stale.
					long playlistAge = now - playlistSerializer.timestamp;
					if (maxAge > 0 && (playlistAge < 0 || playlistAge > maxAge)) {
						if (BuildConfig.DEBUG) Log.d(TAG, "Playlist deemed stale, age: " + playlistAge + "ms, rejected: " + filename);
						setStatus(PlaylistStatus.STALE);
					} else {
						loadedPlaylist = playlistSerializer.readPlaylist(this);
						if (BuildConfig.DEBUG) Log.d(TAG, "playlist ID = " + loadedPlaylist.getId());
						if (BuildConfig.DEBUG) Log.d(TAG, "Playlist deemed fresh, age: " + playlistAge + "ms, loaded: " + filename);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
		} catch (FileNotFoundException e) {
			Log.w(TAG, "File not found, VAVAVOOM: " + filename);
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return loadedPlaylist;
	}



	/**
	 * Validates its input, saves through a new serializer, then broadcasts SAVED on success or
	 * ERROR on invalid input or IOException, updating the status to match.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
		final String TAG = "savePlaylist()";
		if (BuildConfig.DEBUG) Log.d(TAG, "savePlaylist(), filename: " + filename);
		if (BuildConfig.DEBUG) Log.d(TAG, "playlist: " + playlistToSave);
		if (null == playlistToSave || null == filename || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// saving
			setStatus(PlaylistStatus.SAVING);
			if (BuildConfig.DEBUG) Log.d(TAG, "Saving playlist to: \"" + filename + "\"");
			// The serializer is kept in the field while status is SAVING, which is what makes
			// onDestroy leave it running.
			playlistSerializer = new PlaylistSerializer(playlistToSave);
			if (BuildConfig.DEBUG) Log.d(TAG, "playlist ID = " + playlistToSave.getId());
			if (BuildConfig.DEBUG) Log.d(TAG, "mPlaylistSerializer ID = " + playlistSerializer.id);
			if (null != playlistSerializer) {
				try {
					playlistSerializer.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					if (BuildConfig.DEBUG) Log.d(TAG, "broadcastSaved(), status: " + status);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Reads the status field, so callers must call setStatus before this to report the right
	 * reason.
	 */
	private void broadcastError(String filename, String playlistId) {
		if (BuildConfig.DEBUG) Log.d(TAG, "broadcastError(), status: " + status);
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (null != filename) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (null != playlistId) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcastIntent);
	}


	/**
	 * Updates the field and persists the name with commit, which writes synchronously, so a
	 * getStatus call from another component right after sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		final SharedPreferences SP = getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
		if (null != SP) {
			final SharedPreferences.Editor editor = SP.edit();
			if (null != editor) {
				editor.putString(PREF_STATUS, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has been stored. valueOf throws IllegalArgumentException if
	 * the stored name does not match a PlaylistStatus constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences SP = context.getSharedPreferences(PREFERENCE_FILE, context.MODE_PRIVATE);
		if (null != SP) {
			if (SP.contains(PREF_STATUS)) {
				status = PlaylistStatus.valueOf(SP.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
				if (BuildConfig.DEBUG) Log.d(TAG, "got Status from prefs: " + status);
			}
		}
		return status;
	}

	/**
	 * True only while a load or an expansion is in progress according to the stored status.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * True only while a save or an expansion is in progress according to the stored status; an
	 * expansion that saves afterwards moves from EXPANDING through EXPANDED to SAVING.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
}
