/*
 * Runs playlist jobs that arrive as intents on the IntentService worker thread. There are three
 * jobs: loading a saved playlist from a file within an age limit, expanding a playlist with tracks
 * from string-array resources, and saving a playlist to a file. Each job records its progress as a
 * PlaylistStatus, both in a field and in private shared preferences, so other components can read
 * it through the static helpers. Each job reports its outcome as a broadcast in the default
 * category. Cancellation arrives through onStartCommand on the main thread and sets volatile state
 * that the worker checks after loading or building.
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

/**
 * Handles loading, saving, and expanding a {@link Playlist} in a background thread.
 */
public class Audio34659_PlaylistManager extends IntentService {

	/*
	 * Actions supported by this service.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev281819.app309019.Audio34659.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev281819.app309019.Audio34659.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev281819.app309019.Audio34659.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev281819.app309019.Audio34659.PlaylistManager.action.CANCEL";

	/**
	 * The product is computed in int arithmetic before widening to long, and 86,400,000 is below
	 * Integer.MAX_VALUE, so it fits.
	 */
	public static final long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;
	/**
	 * ACTION_LOAD uses this as the maximum age when the intent has no EXTRA_MAX_AGE_MILLISECS.
	 */
	public static final long DUR_1_DAY = MILLISECS_PER_DAY;

	/*
	 * Intent extras.
	 */
	public static final String EXTRA_PLAYLIST = "com.mivorio.dev281819.app309019.PlaylistManager.extra.PLAYLIST";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev281819.app309019.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.mivorio.dev281819.app309019.PlaylistManager.extra.STATUS";

	public static final String EXTRA_FILENAME = "com.mivorio.dev281819.app309019.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev281819.app309019.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev281819.app309019.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev281819.app309019.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev281819.app309019.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev281819.app309019.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev281819.app309019.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/*
	 * Broadcast actions sent by this service.
	 */
	public static final String BROADCAST_LOADED = "com.mivorio.dev281819.app309019.Audio34659.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_NOT_LOADED = "com.mivorio.dev281819.app309019.Audio34659.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_SAVED = "com.mivorio.dev281819.app309019.Audio34659.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_EXPANDED = "com.mivorio.dev281819.app309019.Audio34659.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev281819.app309019.Audio34659.PlaylistManager.broadcast.ERROR";

	/*
	 * Log tag and shared preference names.
	 */
	static final String TAG = "PlaylistManager";
	/**
	 * setStatus and the static getStatus both use this preferences file, so components without a
	 * service instance can read the status.
	 */
	public static final String PLAYLIST_MANAGER_PREFS = "com.mivorio.dev281819.app309019.Audio34659.PlaylistManager";

	static final String PREF_STATUS = "STATUS";

	/**
	 * The worker thread writes this, while onDestroy on the main thread reads it, hence volatile.
	 * broadcastError and the not-loaded broadcast send its name as EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only ACTION_CANCEL in onStartCommand sets this, and nothing resets it, so it stays true for
	 * the rest of this service instance.
	 */
	private volatile boolean cancelled;

	/**
	 * Each load, save or expand replaces these, so the main-thread callbacks can cancel whichever
	 * worker object is current.
	 */
	private volatile PlaylistBuilder builder;
	private volatile PlaylistSerializer serializer;

	public Audio34659_PlaylistManager() {
		super("Audio34659_PlaylistManager");
	}

	/**
	 * Loads a saved playlist, rejecting it if it is older than the given maximum age.
	 *
	 * @param pathname
	 * @param maxAgeMillis
	 * @return the loaded playlist, or null if it could not be loaded or is too old
	 */
	private Playlist loadSavedPlaylist(final String pathname, final long maxAgeMillis) {
		Playlist result = null;
		long fileAgeMillis;
		long now = -1;

		// The time is taken before load, so the age is measured from the start of the request.
		serializer = new PlaylistSerializer();
		if (serializer != null) {
			try {
				now = System.currentTimeMillis();
				serializer.load(this, pathname);

				// If the serializer was cancelled or failed, no status is set here. The status
				// stays LOADING and the method returns null.
				if (!serializer.isCancelled() && !serializer.hasFailed()) {
					fileAgeMillis = now - serializer.timestamp;
					// With maxAgeMillis of 86,400,000 and a file stamped 90,000,000 ms ago, the
					// age exceeds the limit, so the status becomes STALE and null is returned. A
					// negative age, from a timestamp later than now, is also treated as stale. A
					// maxAgeMillis of zero or less turns the age check off.
					if (maxAgeMillis > 0 && (fileAgeMillis < 0 || fileAgeMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = serializer.readPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
					}
				}

			} catch (final FileNotFoundException fnfe) {
				Log.w(TAG, "File not found, VAVAVOOM: " + pathname);
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Retrieve the status from preferences.
	 * 
	 * @return The current status.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		// Returns UNKNOWN if the status was never stored. valueOf throws IllegalArgumentException
		// if the stored string is not a PlaylistStatus constant name.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREF_STATUS)) {
				result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	/**
	 * Save the playlist to the given pathname. 
	 * 
	 * @param playlist The playlist to save.
	 * @param pathname The full pathname or filename to save the playlist to. Cannot be ""
	 * or null. 
	 */
	private void savePlaylist(final Playlist playlist, final String pathname) {
		// A null playlist, a null path or an empty path skips this block and ends in ERROR_SAVING
		// with an error broadcast. An IOException from save ends the same way, because only the
		// success path returns early.
		if (playlist != null && pathname != null && !"".equals(pathname)) {
			setStatus(PlaylistStatus.SAVING);

			serializer = new PlaylistSerializer(playlist);

			if (serializer == null) return;

			try {
				serializer.save(this, pathname);

				// The status is stored before the broadcast, so a receiver that calls getStatus
				// sees SAVED.
				setStatus(PlaylistStatus.SAVED);

				final Intent intent = new Intent();
				intent.setAction(BROADCAST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, pathname);
				sendBroadcast(intent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}

		} 

		// broadcastError reads the status field, so ERROR_SAVING must be set first.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(pathname, null);
	}

	/**
	 * Store the status in preferences.
	 *  
	 * @param status 	The new status 
	 */
	private void setStatus(final PlaylistStatus status) {
		// commit writes synchronously, so the stored status is current by the time any broadcast
		// that follows is sent.
		this.status = status;
		final SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_STATUS, status.name());
				editor.commit();
			}
		}
	}

	/*
	 * Broadcasting.
	 */
	private void broadcastError(final String filename, final String playlistID) {

		// The error broadcast carries the current status name, and adds the filename and playlist
		// ID only when they are non-null.
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistID != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		sendBroadcast(intent);
	}

	/**
	 * Convenience methods to query the status.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		// These helpers read preferences rather than the field, so they reflect the last status
		// any instance of this service stored.
		final PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	static boolean isExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Stop any work still in progress, unless a save is underway.
		if (status != PlaylistStatus.SAVING && serializer != null && (serializer.isPending() || serializer.isRunning())) {
			// Setting the state directly marks the serializer cancelled. This is skipped while the
			// status is SAVING.
			serializer.state = CancelState.CANCELLED;
		}
		if (builder != null && (builder.isPending() || builder.isRunning())) {
			builder.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			// onHandleIntent runs intents one at a time, so a queued cancel would be seen only
			// after the current job ends. Handling it here on the main thread lets it reach a
			// running serializer or builder at once.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (serializer != null) serializer.state = CancelState.CANCELLED;
				if (builder != null) builder.cancel();
				stopSelf();
			}
		}

		// The intent is still queued, including a cancel intent, which later reaches the empty
		// ACTION_CANCEL branch of onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {

		if (intent != null) {

			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// If the extra is absent, the maximum age is one day.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DUR_1_DAY);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist playlist = loadSavedPlaylist(filename, maxAgeMillis);

					// Many things could have happened to set us into a cancelled state while
					// loadSavedPlaylist() was executing.
					if (cancelled || (serializer != null && serializer.isCancelled()) || (builder != null && builder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}

					else if (playlist != null) {
						if (playlist != null) {
							final Intent intent2 = new Intent();
							intent2.setAction(BROADCAST_LOADED);
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							intent2.putExtra(EXTRA_PLAYLIST, playlist);
							intent2.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(intent2);
						}
					}

					else {
						// With no playlist and no cancellation, the status sent is STALE,
						// NOT_FOUND or ERROR_LOADING, or still LOADING if the serializer failed
						// without throwing.
						final Intent intent2 = new Intent();
						intent2.setAction(BROADCAST_NOT_LOADED);
						intent2.addCategory(Intent.CATEGORY_DEFAULT);
						intent2.putExtra(EXTRA_STATUS, status.name());
						intent2.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(intent2);
					}
				}

			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				// The playlist ID is not yet known here, so the error broadcast carries neither a
				// filename nor an ID.
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistID = playlist.getId();

				// Each resource ID defaults to 0 when its extra is absent, and 0 is not a valid
				// resource ID, so the getStringArray calls below expect all four extras to be
				// supplied.
				final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The ternary binds more loosely than &&, so an empty filename forces save to
				// false. Otherwise the extra decides, including when filename is null; in that
				// case savePlaylist later reports ERROR_SAVING.
				final boolean save = filename != null && "".equals(filename) ? false
						: intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist expandedPlaylist = null;

				// This flag is checked before building, and again with the builder's own cancelled
				// state afterwards.
				if (!cancelled) {
					if (playlist != null) {
						final Resources res = getResources();
						if (res != null) {
							// The builder takes the ID and activity class name from the incoming
							// playlist, copies its title and description, and adds tracks from the
							// four resource arrays.
							builder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
							if (builder != null) {
								final String[] files = res.getStringArray(filesResID);
								final String[] titles = res.getStringArray(titlesResID);
								final String[] descriptions = res.getStringArray(descriptionsResID);
								final String[] trackTypes = res.getStringArray(trackTypesResID);

								expandedPlaylist = builder.setTitle(playlist.getTitle())
										.setDescription(playlist.getDescription())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
				}

				// Many things could have happened to set us into a cancelled state while
				// expanding.
				if (cancelled || (builder != null && builder.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistID);
				} else if (expandedPlaylist != null) {
					// The EXPANDED broadcast goes out before any save, so listeners receive the
					// expanded playlist even if saving then fails. The save then moves the status
					// to SAVING, followed by SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);

					if (expandedPlaylist != null) {
						final Intent intent2 = new Intent();
						intent2.setAction(BROADCAST_EXPANDED);
						intent2.addCategory(Intent.CATEGORY_DEFAULT);
						intent2.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
						intent2.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
						sendBroadcast(intent2);
					}
					if (save) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistID);
				}

			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again. Missing or empty extras end in ERROR_SAVING with
				// an error broadcast.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist((Playlist) intent.getParcelableExtra(EXTRA_PLAYLIST),
						intent.getStringExtra(EXTRA_FILENAME));

			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand().
			}
		}
	}
}
