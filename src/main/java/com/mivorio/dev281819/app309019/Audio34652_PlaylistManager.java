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
import java.util.concurrent.TimeUnit;

/**
 * An {@link IntentService} subclass that loads, expands and saves playlists
 * on a separate handler thread and reports the results via broadcasts.
 */
public class Audio34652_PlaylistManager extends IntentService
{
	// Defines the Intent Action for starting this service in the PlaylistManager.action.EXPAND mode
	public static final String ACTION_EXPAND = "com.mivorio.dev281819.app309019.Audio34652.PlaylistManager.action.EXPAND";
	// Defines the Intent Action for starting this service in the PlaylistManager.action.SAVE mode
	public static final String ACTION_SAVE = "com.mivorio.dev281819.app309019.Audio34652.PlaylistManager.action.SAVE";
	// Defines the Intent Action for starting this service in the PlaylistManager.action.LOAD mode
	public static final String ACTION_LOAD = "com.mivorio.dev281819.app309019.Audio34652.PlaylistManager.action.LOAD";
	// Defines the Intent Action for starting this service in the PlaylistManager.action.CANCEL mode
	public static final String ACTION_CANCEL = "com.mivorio.dev281819.app309019.Audio34652.PlaylistManager.action.CANCEL";

	// Defines the Intent Broadcast Action for when this service is loaded a playlist successfully
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev281819.app309019.Audio34652.PlaylistManager.broadcast.PLAYLIST_LOADED";
	// Defines the Intent Broadcast Action for when this service is expanded a playlist successfully
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev281819.app309019.Audio34652.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	// Defines the Intent Broadcast Action for when this service is saved a playlist successfully
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev281819.app309019.Audio34652.PlaylistManager.broadcast.PLAYLIST_SAVED";
	// Defines the Intent Broadcast Action for when a saved playlist could not be loaded
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev281819.app309019.Audio34652.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	// Defines the Intent Broadcast Action for when loading, expanding or saving fails or is cancelled
	public static final String BROADCAST_ERROR = "com.mivorio.dev281819.app309019.Audio34652.PlaylistManager.broadcast.ERROR";

	// Defines the playlist set in an Intent for the Intent Actions EXPAND|SAVE and the loaded/expanded broadcasts
	public static final String EXTRA_PLAYLIST = "com.mivorio.dev281819.app309019.PlaylistManager.extra.PLAYLIST";
	// Defines the data set in an Intent passed to this Service in Intent.putExtra() for the Intent Action LOAD|EXPAND|SAVE
	public static final String EXTRA_FILENAME = "com.mivorio.dev281819.app309019.PlaylistManager.extra.FILENAME";
	// Defines the data set in an Intent passed to this Service in Intent.putExtra() for the Intent Action EXPAND
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev281819.app309019.PlaylistManager.extra.FILES_RES_ID";
	// Defines the data set in an Intent passed to this Service in Intent.putExtra() for the Intent Action EXPAND
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev281819.app309019.PlaylistManager.extra.TITLES_RES_ID";
	// Defines the data set in an Intent passed to this Service in Intent.putExtra() for the Intent Action EXPAND
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev281819.app309019.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	// Defines the data set in an Intent passed to this Service in Intent.putExtra() for the Intent Action EXPAND
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev281819.app309019.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	// Defines the data set in an Intent passed to this Service in Intent.putExtra() for the Intent Action LOAD
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev281819.app309019.PlaylistManager.extra.MAX_AGE_MILLISECS";
	// Defines the data set in an Intent passed to this Service in Intent.putExtra() for the Intent Action EXPAND
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev281819.app309019.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	// Defines the status value set in the error and not-loaded broadcasts
	public static final String EXTRA_STATUS = "com.mivorio.dev281819.app309019.PlaylistManager.extra.STATUS";
	// Defines the playlist ID set in the error and expanded broadcasts
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev281819.app309019.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Never reset on this instance, so after a CANCEL every later intent queued to it is reported
	 * as cancelled or skipped.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistSerializer playlistSerializer;
	private volatile PlaylistBuilder playlistBuilder;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	@SuppressWarnings({"UnusedDeclaration"})
	public Audio34652_PlaylistManager()
	{
		// The name is used for the worker thread that runs onHandleIntent.
		super("Audio34652_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (BuildConfig.DEBUG)
				Log.v("PlaylistManager", "onStartCommand() - action: " + action);

			// CANCEL is handled here on the main thread because queued intents wait behind the one
			// being handled. Handling it only in onHandleIntent would let it take effect after the
			// work it was meant to stop.
			if (ACTION_CANCEL.equals(action))
			{
				// The flag and both workers are volatile because they are set here and read on the
				// worker thread.
				cancelled = true;
				if (playlistSerializer != null)
					playlistSerializer.state = CancelState.CANCELLED;
				if (playlistBuilder != null)
					playlistBuilder.cancel();
				stopSelf();
			}
		}

		// The CANCEL intent is still passed on and queued, so onHandleIntent must treat it as a
		// no-op.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy()
	{
		// A save in progress is left to complete
		if (status != PlaylistStatus.SAVING && playlistSerializer != null &&
				(playlistSerializer.isRunning() || playlistSerializer.isPending()))
		{
			playlistSerializer.state = CancelState.CANCELLED;
		}

		if (playlistBuilder != null && (playlistBuilder.isRunning() || playlistBuilder.isPending()))
			playlistBuilder.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (BuildConfig.DEBUG)
				Log.v("PlaylistManager", "onHandleIntent() - action: " + action);

			// LOAD, EXPAND and SAVE run one at a time on the worker thread, in the order their
			// intents arrived.
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saved playlists older than one day are rejected unless another maximum age is given
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, TimeUnit.DAYS.toMillis(1));

				Playlist playlist = null;

				if (filename != null && !"".equals(filename))
				{
					if (BuildConfig.DEBUG)
						Log.v("PlaylistManager", "handleLoading: \"" + filename + "\", " + maxAgeMillisecs + ", mCancelled: " + cancelled);

					playlist = loadSavedPlaylist(filename, maxAgeMillisecs);

					// A cancel can come from any of three places, so all are checked. A cancel
					// wins over a loaded playlist, which is then dropped.
					if (!cancelled && (playlistSerializer == null || !playlistSerializer.isCancelled()) &&
							(playlistBuilder == null || !playlistBuilder.isCancelled()))
					{
						if (playlist != null)
						{
							if (BuildConfig.DEBUG)
								Log.v("PlaylistManager", "broadcastLoaded(), status: " + status);

							if (playlist != null)
							{
								// send out an asynchronous response to all listening activities
								Intent i = new Intent();
								i.setAction(BROADCAST_PLAYLIST_LOADED);
								i.addCategory(Intent.CATEGORY_DEFAULT);
								i.putExtra(EXTRA_PLAYLIST, playlist);
								i.putExtra(EXTRA_FILENAME, filename);

								sendBroadcast(i);
							}
						}
						else
						{
							if (BuildConfig.DEBUG)
								Log.v("PlaylistManager", "broadcastNotLoaded(), status: " + status);

							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							i.putExtra(EXTRA_STATUS, status.name());
							i.putExtra(EXTRA_FILENAME, filename);

							sendBroadcast(i);
						}
					}
					else
					{
						// The error broadcast carries the filename, which may be null.
						// broadcastError2 leaves out null extras.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError2(filename, null);
					}
				}
				else
				{
					// A null or empty filename is reported as ERROR_LOADING without touching the
					// serializer.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError2(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);

				if (playlist != null)
				{
					// Taken from the input, so error broadcasts carry an ID even when no expanded
					// playlist was built.
					String playlistId = playlist.getId();
					// All four resource IDs are needed. For a missing extra, 0 is used, and
					// getStringArray throws Resources.NotFoundException for it.
					int mediaFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int mediaTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int mediaDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int mediaTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off here. A null one does not, and
					// savePlaylist2 then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist = null;

					if (BuildConfig.DEBUG)
						Log.v("PlaylistManager", "handleExpanding: \"" + filename + "\", mCancelled: " + cancelled);

					if (!cancelled && playlist != null)
					{
						Resources resources = getResources();

						if (resources != null)
						{
							// Assigned to the field before building so a CANCEL on the main thread
							// can reach this builder while it runs.
							playlistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());

							if (playlistBuilder != null)
							{
								String[] mediaFiles = resources.getStringArray(mediaFilesResId);
								String[] mediaTitles = resources.getStringArray(mediaTitlesResId);
								String[] mediaDescriptions = resources.getStringArray(mediaDescriptionsResId);
								String[] mediaTrackTypes = resources.getStringArray(mediaTrackTypesResId);

								expandedPlaylist = playlistBuilder.setTitle(playlist.getTitle())
									.setDescription(playlist.getDescription())
									.addTracks(mediaFiles, mediaTitles, mediaDescriptions, mediaTrackTypes).build();

								if (BuildConfig.DEBUG)
								{
									Log.v("PlaylistManager", "playlist ID = " + playlist.getId() +
											", activityClassName = " + playlist.getActivityClassName());
									Log.v("PlaylistManager", "mPlaylistBuilder ID = " + playlistBuilder.getId());
									Log.v("PlaylistManager", "expandedPlaylist ID = " + (expandedPlaylist != null ? expandedPlaylist.getId() : null) +
											", activityClassName = " + playlist.getActivityClassName());
								}
							}
						}
					}

					// A cancel arriving during build() takes precedence over any playlist the
					// builder returned.
					if (cancelled || (playlistBuilder != null && playlistBuilder.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError2(null, playlistId);
					}
					else if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);

						if (BuildConfig.DEBUG)
							Log.v("PlaylistManager", "broadcastExpanded(), status: " + status);

						if (expandedPlaylist != null)
						{
							// send out an asynchronous response to all listening activities
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							i.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
							i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());

							// Sent before the optional save, so listeners get the expanded
							// playlist even if saving fails.
							sendBroadcast(i);
						}

						if (saveAfterExpanding)
						{
							savePlaylist2(expandedPlaylist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError2(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError2(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);

				final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist2(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// handled in onStartCommand()
			}
		}
	}

	/**
	 * Loads the playlist saved under the given filename. A positive
	 * maxAgeMillisecs rejects saved playlists older than that as stale.
	 */
	private Playlist loadSavedPlaylist(final String playlistFilename, final long maxAgeMillisecs)
	{
		Playlist playlist = null;

		if (BuildConfig.DEBUG)
			Log.v("PlaylistManager", "loadSavedPlaylist: \"" + playlistFilename + "\", " + maxAgeMillisecs);

		if (BuildConfig.DEBUG)
			Log.v("PlaylistManager", "Checking for playlist: " + playlistFilename);

		playlistSerializer = new PlaylistSerializer();
		if (playlistSerializer != null)
		{
			try
			{
				// Taken before the header read, so time spent reading does not count toward the
				// age.
				final long now = System.currentTimeMillis();
				playlistSerializer.load(this, playlistFilename);
				// If the header read is cancelled or fails without an exception, null is returned
				// and the status stays LOADING. That status is what the not-loaded broadcast
				// reports.
				if (!playlistSerializer.isCancelled() && !playlistSerializer.hasFailed())
				{
					if (BuildConfig.DEBUG)
						Log.v("PlaylistManager", "mPlaylistSerializer ID = " + playlistSerializer.id);

					final long age = now - playlistSerializer.timestamp;
					// A maxAgeMillisecs of zero or less turns off the age limit. A negative age,
					// from a timestamp later than now, counts as stale. For example, with the
					// default 86,400,000 ms, a file stamped 3,600,000 ms ago is fresh. One stamped
					// 90,000,000 ms ago is stale.
					if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs))
					{
						playlist = playlistSerializer.readPlaylist(this);
						if (BuildConfig.DEBUG)
						{
							Log.v("PlaylistManager", "playlist ID = " + playlist.getId());
							Log.v("PlaylistManager", "Playlist deemed fresh, age: " + age + "ms, loaded: " + playlistFilename);
						}

						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						if (BuildConfig.DEBUG)
							Log.v("PlaylistManager", "Playlist deemed stale, age: " + age + "ms, rejected: " + playlistFilename);

						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				Log.w("PlaylistManager", "File not found, VAVAVOOM: " + playlistFilename);

				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	private void savePlaylist2(Playlist playlist, String filename)
	{
		if (BuildConfig.DEBUG)
		{
			Log.v("PlaylistManager", "savePlaylist(), filename: " + filename);
			Log.v("PlaylistManager", "playlist: " + playlist);
		}

		if (playlist != null && filename != null && !"".equals(filename))
		{
			// With the status at SAVING, onDestroy leaves this write running.
			setStatus(PlaylistStatus.SAVING);
			if (BuildConfig.DEBUG)
				Log.v("PlaylistManager", "Saving playlist to: \"" + filename + "\"");

			// Replaces any serializer left from an earlier load, so CANCEL and onDestroy act on
			// the one now writing.
			playlistSerializer = new PlaylistSerializer(playlist);
			if (BuildConfig.DEBUG)
			{
				Log.v("PlaylistManager", "playlist ID = " + playlist.getId());
				Log.v("PlaylistManager", "mPlaylistSerializer ID = " + playlistSerializer.id);
			}
			try
			{
				if (playlistSerializer == null)
					return;
				playlistSerializer.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				if (BuildConfig.DEBUG)
					Log.v("PlaylistManager", "broadcastSaved(), status: " + status);

				// send out an asynchronous response to all listening activities
				Intent i = new Intent();
				i.setAction(BROADCAST_PLAYLIST_SAVED);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra(EXTRA_FILENAME, filename);

				sendBroadcast(i);
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		// Reached for a null playlist, a null or empty filename, or a failed write.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError2(filename, null);
	}

	private static final String PREFS_NAME =
			"com.mivorio.dev281819.app309019.Audio34652.PlaylistManager";
	private static final String PREFS_KEY_STATUS =
			"STATUS";

	/**
	 * Static so other components can read the last status without starting the service. The value
	 * persists in shared preferences across service instances. If the process dies mid-task, the
	 * stored status keeps its in-progress value.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains(PREFS_KEY_STATUS))
		{
			// The stored string must name a PlaylistStatus constant. Otherwise valueOf throws
			// IllegalArgumentException, so renaming a constant breaks values already stored.
			status = PlaylistStatus.valueOf(
					prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			if (BuildConfig.DEBUG)
				Log.v("PlaylistManager", "got Status from prefs: " + status);
		}
		return status;
	}

	/**
	 * Sets the in-memory copy that onDestroy and the broadcasts read, and the stored copy that
	 * getStatus reads.
	 */
	private void setStatus(final PlaylistStatus status)
	{
		this.status = status;
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);

		if (prefs != null)
		{
			final SharedPreferences.Editor prefsEditor = prefs.edit();

			if (prefsEditor != null)
			{
				prefsEditor.putString(PREFS_KEY_STATUS, status.name());
				// commit() writes synchronously, so the stored status is current before the
				// broadcast that follows it is sent.
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Every failure or cancel ends here, with the current status name as EXTRA_STATUS. Set the
	 * status before calling this.
	 */
	private void broadcastError2(String filename, String playlistId)
	{
		if (BuildConfig.DEBUG)
			Log.v("PlaylistManager", "broadcastError(), status: " + status);

		// send out an asynchronous response to all listening activities
		Intent i = new Intent();
		// Broadcasts are implicit, so receivers must register for these actions with
		// CATEGORY_DEFAULT.
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());

		if (filename != null)
			i.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		sendBroadcast(i);

	}

	/**
	 * Returns whether the stored status says a playlist is being loaded or expanded.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context)
	{
		// Read from shared preferences, so the answer reflects the last setStatus call from any
		// instance.
		final PlaylistStatus status = getStatus(context);

		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns whether the stored status says a playlist is being expanded.
	 */
	static boolean isExpanding(final ContextWrapper context)
	{
		final PlaylistStatus status = getStatus(context);

		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns whether the stored status says a playlist is being saved or expanded.
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context)
	{
		final PlaylistStatus status = getStatus(context);

		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
}
