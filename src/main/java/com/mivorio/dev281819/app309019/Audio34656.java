/*
 * Shows an audio playlist in a list and turns taps, context-menu choices and options-menu choices
 * into intents for the audio service, the cache service, the ringtone service and the playlist
 * manager service. onStart binds the services and registers four broadcast receivers, and onStop
 * undoes all of it, so audioService and cacheService can be null at almost any time and most paths
 * check them first. Results come back asynchronously, and package-visible fields and methods such
 * as playlist, trackInfoItem, setTrackTitle and updateControls are the state shared with the
 * receiver, connection and task classes the activity creates. Shuffle and repeat choices live in a
 * private preferences file and are pushed to both the local playlist and the service's playlist.
 * List scroll position and dialog state survive through a second preferences file and the
 * saved-instance Bundle.
 */
package com.mivorio.dev281819.app309019;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio34656 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Name of the file the playlist manager reads and writes. Every LOAD, EXPAND and SAVE intent
     * sent below carries it.
     */
    private static final String PLAYLIST_FILENAME = "Audio34656_playlist.json";
    /**
     * Private preferences file holding REPEAT_MODE and PLAYLIST_MODE by enum name. List scroll
     * data goes to getPreferences(0) instead, which is a separate file.
     */
    private static final String prefsName = "com.mivorio.dev281819.app309019.Audio34656";
    /**
     * Dialog ids passed to showDialog. They are routed through onCreateDialog and onPrepareDialog,
     * and 2 and 3 are package-visible so other classes can name them.
     */
    private static final int ABOUT_DIALOG = 0;
    static final int TRACK_INFO_DIALOG = 2;
    static final int GET_METADATA_PROGRESS_DIALOG = 3;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate and
     * onRestoreInstanceState. The key GettingTrackInfo holds the pending trackInfoItem parcel, not
     * a boolean.
     */
    private static final String SAVED_STATE_LIST_STATE_NAME = "listState";
    private static final String SAVED_STATE_SHOW_TRACK_INFO_NAME = "ShowingTrackInfo";
    private static final String SAVED_STATE_TRACK_INFO_HANDLE_NAME = "GettingTrackInfo";
    private static final String SAVED_STATE_PROGRESS_NAME = "StartProgressWhenActionReady";
    private static final String SAVED_STATE_REFRESH_NAME = "NeedRefreshAction";
    private static final String SAVED_STATE_TRACK_INFO_TITLE_NAME = "TrackInfoTitle";
    private static final String SAVED_STATE_TRACK_INFO_ALBUM_NAME = "TrackInfoAlbum";
    private static final String SAVED_STATE_TRACK_INFO_ARTIST_NAME = "TrackInfoArtist";
    private static final String SAVED_STATE_TRACK_INFO_YEAR_NAME = "TrackInfoYear";
    private static final String SAVED_STATE_TRACK_INFO_SHOUTCAST_NAME = "TrackInfoShoutcast";
    private static final String SAVED_STATE_TRACK_INFO_DESCRIPTION_NAME = "TrackInfoDescription";
    private static final String SAVED_STATE_EXPANDABLE_NAME = "PlaylistIsExpandable";
    private static final String SAVED_STATE_TRACK_INFO_SCROLL_YPOS_NAME = "TrackInfoScrollY";
    private static final String SAVED_STATE_STATUS_TEXT_NAME = "StatusText";
    /**
     * 60 × 60 × 1000 = 3,600,000 ms.
     */
    private static final long ONE_HOUR_MILLISECS = 60L * 60L * 1000L;
    /**
     * 24 × 3,600,000 = 86,400,000 ms. This is the maximum age sent with LOAD requests for an
     * expandable playlist.
     */
    private static final long EXPANDED_PLAYLIST_REFRESH_INTERVAL_MILLISECS = 24L * ONE_HOUR_MILLISECS;
    /**
     * Delay before the progress updater runs again, scheduled from updateControls while playing.
     */
    private static final long PROGRESS_UPDATE_INTERVAL_MILLISECS = 1000L;
    private ImageView backgroundImage;
    /**
     * -1 means the theme color has not been read yet. onCreate asks ActionBarHelper for it only in
     * that case.
     */
    int themeColor = -1;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private MenuItem refreshItem;
    private Toast toast = null;
    /**
     * serviceBound tracks a live audio connection. bindRequested marks a bindService call already
     * made, so onStart does not bind twice before the connection callback arrives. onStop resets
     * both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Feature switches for the context menu and options menu. They start true and this class never
     * changes them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Used by onPrepareDialog to post follow-up work, so that work runs after the dialog callback
     * has returned.
     */
    private final Handler handler = new Handler();

    /**
     * Track-info dialog state. It is restored in onCreate, saved in onSaveInstanceState and copied
     * into the dialog by onPrepareDialog. A null or empty text hides that section of the dialog.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True while the info dialog should show results. onPrepareDialog fills the view only when it
     * is set, and onCreate sends maxAge 0 when it was set at the last save.
     */
    boolean showingTrackInfo;
    private TextView trackTitleView;
    /**
     * Elapsed-time label, looked up lazily and cached by setTimeText.
     */
    TextView blinkView;
    private TextView timeTotalView;
    /**
     * Whether the options menu keeps its refresh item. It becomes true whenever the playlist turns
     * out to be expandable.
     */
    private boolean refreshNeeded;
    /**
     * Last text passed to setTrackTitle, kept so the status line can be restored through the
     * Bundle.
     */
    String statusText;

    boolean cacheBound;
    AudioCacheService cacheService;
    /**
     * Set when a spinner is requested before the refresh menu item exists. onCreateOptionsMenu
     * then shows the spinner and clears the flag.
     */
    private boolean progressShowing;
    AudioService audioService;
    private Audio34656_AudioServiceReceiver audioReceiver;
    private Audio34656_SetRingtoneReceiver ringtoneReceiver;
    private Audio34656_PlaylistManagerReceiver playlistReceiver;
    private Audio34656_AudioCacheServiceReceiver cacheReceiver;
    /**
     * True when the track resources describe a playlist that the playlist manager must expand,
     * rather than one built in place from resource arrays.
     */
    private boolean playlistExpandable;
    Playlist playlist;
    /**
     * Cache refresh task started by SetHeader and cancelled in onStop.
     */
    private Audio34656_CacheRefreshTask playlistLoadTask;
    private View trackInfoView;
    /**
     * Running metadata or statistics task for the info dialog. onDestroy cancels it.
     */
    TrackInfoFetchTask trackInfoTask;
    private ServiceConnection audioConnection = new Audio34656_AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Audio34656_CacheServiceConnection(this);
    SeekBar seekBar;
    /**
     * Offset between list rows and playlist indices. It is added wherever a list position becomes
     * a playlist index.
     */
    private int listOffset;
    /**
     * List scroll state captured in onRestoreInstanceState and applied once in onResume.
     */
    private Parcelable listState;
    ProgressOverlay progressOverlay = new ProgressOverlay(new Audio34656_ToggleVisibilityTask(this));
    boolean blinkVisible;
    /**
     * Posted on the seek bar by updateControls, one second ahead, while the service is playing.
     */
    Runnable progressUpdater = new Audio34656_ProgressUpdateTask(this);
    /**
     * Item whose details the progress dialog will fetch. It is set before the progress dialog is
     * shown, and while it is non-null it is saved in the Bundle.
     */
    AudioItem trackInfoItem;

    /**
     * Returns an empty string for a null track or for a track with neither title nor URI. Only the
     * parts that are present are joined, with ", " between them. For example, an empty artist,
     * album Hits and genre Rock give intro + " Song (Hits, Rock)". The URI is appended only when
     * there is a title and shareIncludesUri is true. With no title, the URI takes the title's
     * place and no brackets follow.
     */
    private String nowPlayingText(AudioItem track) {
        // Builds: Listening to <title> (<artist>, <album>, <genre>), optionally followed by the track's URI
        String nowPlayingText = "";
        if (track != null) {
            String intro = getString(R.string.listening_to);
            String songTitle = track.getTitle();
            if (songTitle != null && songTitle.length() > 0) {
                nowPlayingText = intro + " " + songTitle;
                String artist = track.getArtist();
                String album = track.getAlbum();
                String genre = track.getGenre();
                // A part counts as present only when it is non-null and non-empty.
                boolean artistPresent = (artist != null && artist.length() > 0);
                boolean albumPresent = (album != null && album.length() > 0);
                boolean genrePresent = (genre != null && genre.length() > 0);
                if (artistPresent || albumPresent || genrePresent) {
                    nowPlayingText += " (";
                    if (artistPresent) {
                        nowPlayingText += artist;
                        if (albumPresent) {
                            nowPlayingText += ", " + album;
                        }
                        if (genrePresent) {
                            nowPlayingText += ", " + genre;
                        }
                    }
                    else if (albumPresent) {
                        nowPlayingText += album;
                        if (genrePresent) {
                            nowPlayingText += ", " + genre;
                        }
                    }
                    else if (genrePresent) {
                        nowPlayingText += genre;
                    }
                    nowPlayingText += ")";
                }
                if (track.shareIncludesUri()) {
                    // With a title present the text already starts with the intro, so a space
                    // always separates it from the URI.
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += track.getUri();
                }
            }
            else {
                String fileName = track.getUri();
                if (fileName != null && fileName.length() > 0) {
                    nowPlayingText = intro + " " + track.getUri();
                }
            }
        }
        return nowPlayingText;
    }

    @Override
    public void onBackPressed() {
        AnalyticsTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport and mode controls registered in onCreate. Play first hands this
     * activity's playlist to the service, so the service switches to it even if it held another.
     * Prev and next go to the service only when canSeek confirms the service holds this playlist;
     * otherwise they just move the local current track.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService
                        .setPlaylist(playlist);
                audioService.notifyPlaylistChanged();
                Intent playIntent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                // Play starts at the playlist's current track, or at index 0 when no playlist has
                // been loaded yet.
                int trackIndex = (playlist != null) ? playlist.getCurrentTrackIndex() : 0;
                playIntent.putExtra("com.mivorio.dev281819.app309019.extra.TRACK_INDEX", trackIndex);
                // Player type 0 matches the type sent with the bind intent in onStart.
                playIntent.putExtra("com.mivorio.dev281819.app309019.extra.PLAYER_TYPE", 0);
                startService(playIntent);
            }
        }
        else if (id == R.id.pause) {
            // Pause and stop go to whatever the service is playing, without the canSeek check that
            // prev and next use.
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this,
                        audioService.getClass()));
            }
        }
        else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass()));
            }
        }
        else if (id == R.id.prev) {
            if (canSeek()) {
                startService(new Intent(audioService.getRewindAction(), null, this,
                        audioService.getClass()));
            }
            else {
                if (playlist != null) {
                    playlist.previous();
                    // The rows are redrawn so the highlight follows the new current track.
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (id == R.id.next) {
            if (canSeek()) {
                startService(new Intent(audioService.getSkipAction(), null, this,
                        audioService.getClass()));
            }
            else {
                if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (id == R.id.indicator_shuffle_box) {
            // Any mode other than SEQUENTIAL counts as shuffle here, so a tap switches it back to
            // SEQUENTIAL.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
            }
            else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            }
        }
        else if (id == R.id.indicator_repeat_box) {
            // Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF. The toast names the new state each
            // time.
            RepeatMode mode = getRepeatMode();
            switch (mode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, "Repeat is off.");
                    break;
            }
        }
    }

    /**
     * The group id chooses the action, and the item id carries the raw list row stored by
     * onCreateContextMenu. listOffset is added to turn that row into a playlist index. Every
     * listed group returns true even when a precondition fails and nothing happens. Unknown groups
     * go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int position = item.getItemId();
        // -1 marks a menu item with no list position; the superclass handles it.
        if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        // shareIntent stays null when the playlist or item is missing, so only the
                        // error toast appears and no activity is started.
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(position);
                            if (track != null) {
                                String shareText = nowPlayingText(track);
                                // When the item has neither title nor URI, the text falls back to
                                // the intro plus the app name.
                                if (shareText.length() == 0) {
                                    String name = ActionBarHelper
                                            .getAppName(this, themeColor);
                                    shareText = getString(R.string.listening_to)
                                            + " "
                                            + name;
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT,
                                        shareText);
                            }
                            else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this,
                                    R.string.error_no_attached_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            // The item is recorded before showDialog, because onPrepareDialog for
                            // the progress dialog reads trackInfoItem to start the lookup.
                            trackInfoItem = track;
                            showDialog(GET_METADATA_PROGRESS_DIALOG);
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        // Live streams and non-downloadable items are skipped, matching the menu,
                        // which offers download entries only for downloadable non-live items.
                        if (track != null && track.isDownloadable()
                                && !track.getTrackType().isLiveStream()) {
                            // When the cache service is bound, the call goes straight to it.
                            // Otherwise a DOWNLOAD intent with the URI and AUTOPLAY false starts
                            // the service. The last download argument mirrors that AUTOPLAY flag,
                            // and it is true in the download-and-play group below.
                            if (cacheService != null) {
                                cacheService.download(track.getUri(),
                                        false, false);
                            }
                            else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev281819.app309019.AudioCache.action.DOWNLOAD",
                                        null, this, AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev281819.app309019.extra.FROM_URI",
                                        track.getUri());
                                intent.putExtra(
                                        "com.mivorio.dev281819.app309019.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null && track.isDownloadable()
                                && !track.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(track.getUri(),
                                        false, true);
                            }
                            else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev281819.app309019.AudioCache.action.DOWNLOAD",
                                        null, this, AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev281819.app309019.extra.FROM_URI",
                                        track.getUri());
                                intent.putExtra("com.mivorio.dev281819.app309019.extra.AUTOPLAY",
                                        true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound service; without it this choice does nothing. The
                    // menu offers cancel only while cacheBound is true.
                    if (playlist != null && cacheService != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            cacheService.cancelDownload(track.getUri());
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            // Delete goes straight to a bound cache service, or through a DELETE
                            // intent carrying the URI when it is not bound.
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(track.getUri());
                            }
                            else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev281819.app309019.AudioCache.action.DELETE", null, this,
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev281819.app309019.extra.FROM_URI",
                                        track.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 16: {
                    // Pause acts only on the current track of the playlist the service is playing.
                    // Resume playback is turned off before the pause action is sent. Stop, below,
                    // uses the same guard and differs only in the action.
                    boolean active = false;
                    if (audioService != null) {
                        if (playlist != null) {
                            if (playlist.isSamePlaylist(audioService.getPlaylist())
                                    && playlist.isCurrentTrack(position)) {
                                active = true;
                            }
                        }
                    }
                    if (active) {
                        audioService.notifyPlaylistChanged();
                        audioService.setResumePlayback(false);
                        startService(new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass()));
                    }
                    break;
                }
                case 17: {
                    boolean active = false;
                    if (audioService != null) {
                        if (playlist != null) {
                            if (playlist.isSamePlaylist(audioService.getPlaylist())
                                    && playlist.isCurrentTrack(position)) {
                                active = true;
                            }
                        }
                    }
                    if (active) {
                        audioService.notifyPlaylistChanged();
                        audioService.setResumePlayback(false);
                        startService(new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass()));
                    }
                    break;
                }
                case 18: {
                    // For the playing item, the service seeks to 0 and the stored progress under
                    // the item's key is reset to 0. For any other item, only the stored progress
                    // is reset, and only when the cache service is bound. refresh then redraws the
                    // rows.
                    boolean refresh = false;
                    if (audioService != null) {
                        if (playlist != null) {
                            if (playlist.isSamePlaylist(audioService.getPlaylist())
                                    && playlist.isCurrentTrack(position)) {
                                audioService.notifyPlaylistChanged();
                                audioService.setResumePlayback(false);
                                audioService.seekTo(0);
                                if (cacheService != null) {
                                    cacheService
                                            .setItemProgress(playlist.getItemKey(position), 0);
                                }
                                refresh = true;
                            }
                            else {
                                if (cacheService != null) {
                                    cacheService
                                            .setItemProgress(playlist.getItemKey(position), 0);
                                    refresh = true;
                                }
                            }
                            if (refresh) {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                }
                // Both groups play the item at the offset position through playTrack.
                case 14:
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        }
        else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Wires the controls and theme, restores saved state, then gets the playlist in one of three
     * ways. It asks the playlist manager to load an expandable playlist, or builds a fixed one
     * from resource arrays and binds it at once, or, when the manager is already loading or
     * expanding, only waits. Services and receivers are set up later in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub musicControlStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlStub != null) {
            musicControlStub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated layout keeps the id of its own root.
            musicControlStub.setInflatedId(-1);
            View musicControls = musicControlStub.inflate();
            if (musicControls == null) {
                musicControlStub.setVisibility(View.GONE);
            }
        }
        // Buttons are found once and cached; updatePlayPauseButtons looks them up the same way.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton streamButton = (ImageButton) findViewById(R.id.prev);
        if (streamButton != null) {
            streamButton.setOnClickListener(this);
        }
        ImageButton browseButton = (ImageButton) findViewById(R.id.next);
        if (browseButton != null) {
            browseButton.setOnClickListener(this);
        }
        View shuffleButton = findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        View repeatButton = findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        // The theme color is read only when this instance does not have one yet.
        if (themeColor == -1) {
            themeColor = ActionBarHelper.getThemeColor(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setDisplayHomeAsUp(actionBar, false);
            ActionBarHelper.applyThemeColor(actionBar, themeColor);
        }
        final ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = ((ImageView) findViewById(R.id.background_image));
        if (backgroundImage != null) {
            backgroundImage
                    .setImageResource(R.drawable.audio34656_background_image);
        }
        View frostedView = findViewById(R.id.background_frosting);
        if (frostedView != null) {
            frostedView.setBackgroundColor(0x7f333333);
        }
        // Becomes true when the info dialog was showing or a lookup was pending at the last save.
        // That choice sets maxAge to 0 below.
        boolean isGettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean(SAVED_STATE_SHOW_TRACK_INFO_NAME);
            isGettingTrackInfo = showingTrackInfo;
            trackInfoItem = savedInstanceState
                    .getParcelable(SAVED_STATE_TRACK_INFO_HANDLE_NAME);
            isGettingTrackInfo = (isGettingTrackInfo || (trackInfoItem != null));
            trackInfoTitle = savedInstanceState
                    .getString(SAVED_STATE_TRACK_INFO_TITLE_NAME);
            trackInfoAlbum = savedInstanceState
                    .getString(SAVED_STATE_TRACK_INFO_ALBUM_NAME);
            trackInfoArtist = savedInstanceState
                    .getString(SAVED_STATE_TRACK_INFO_ARTIST_NAME);
            trackInfoYear = savedInstanceState
                    .getString(SAVED_STATE_TRACK_INFO_YEAR_NAME);
            trackInfoShoutcast = savedInstanceState
                    .getString(SAVED_STATE_TRACK_INFO_SHOUTCAST_NAME);
            trackInfoDescription = savedInstanceState
                    .getString(SAVED_STATE_TRACK_INFO_DESCRIPTION_NAME);
            trackInfoScrollY = savedInstanceState
                    .getInt(SAVED_STATE_TRACK_INFO_SCROLL_YPOS_NAME,
                            0);
            statusText = savedInstanceState
                    .getString(SAVED_STATE_STATUS_TEXT_NAME);
            // Restores the status line without waiting for the service to report.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressShowing = savedInstanceState
                    .getBoolean(SAVED_STATE_PROGRESS_NAME);
            refreshNeeded = savedInstanceState
                    .getBoolean(SAVED_STATE_REFRESH_NAME);
            playlistExpandable = savedInstanceState
                    .getBoolean(SAVED_STATE_EXPANDABLE_NAME);
        }
        // When the manager is idle, the kind of playlist is decided now. Example: an expandable
        // playlist with no dialog pending is loaded with maxAge 86,400,000 ms; with the dialog
        // showing or a lookup pending it is loaded with maxAge 0.
        if (!Audio34656_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio34656_track_types,
                    R.array.Audio34656_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                long maxAge = EXPANDED_PLAYLIST_REFRESH_INTERVAL_MILLISECS;
                if (showingTrackInfo || isGettingTrackInfo) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            }
            else {
                // The fixed playlist is built synchronously from the four resource arrays, using
                // the stored shuffle and repeat modes, and shown at once.
                playlist = new PlaylistBuilder(this)
                        .setId("Audio34656/playlist_309019_281819_34656")
                        .addTracks(this, R.array.Audio34656_track_files,
                                R.array.Audio34656_track_titles,
                                R.array.Audio34656_track_descriptions,
                                R.array.Audio34656_track_types)
                        .setOrder(PlaylistOrder.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setActivityClassName(getClass().getName())
                        .build();
                bindPlaylistToList(listView);
            }
        }
        else {
            // The manager is busy. Expandability is recomputed only on a fresh start, because a
            // restored Bundle already supplied it, and the spinner is shown while an expansion
            // runs.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio34656_track_types,
                        R.array.Audio34656_track_files);
                refreshNeeded = playlistExpandable;
            }
            if (Audio34656_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AnalyticsTracker.onActivityCreated(this);
        ThemeHelper.apply(this);
    }

    /**
     * Builds the choices for one row. Item ids hold the raw list row and group ids pick the
     * action, and onContextItemSelected reads both back. Pause, stop and rewind appear only for
     * the current track of the playlist the service holds. Download entries appear only for
     * downloadable non-live items, with cancel only while the cache service is bound. Ringtone and
     * share entries follow their flags even when the item is null.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // info.position is the list row. Adding listOffset gives the playlist index used for
        // lookups here, while the raw row is what goes into each menu item.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if (playlist == null) {
            return;
        }
        if (playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
                menu.add(14, info.position, 0, R.string.audio_context_menu_play);
                if (canSeek() && playlist.isCurrentTrack(position)) {
                    menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                    menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                }
                if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                    menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                    menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                    if (cacheBound) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                }
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The activity calls this once per id until removeDialog, and later showDialog calls reuse the
     * result and refill it in onPrepareDialog. trackInfoView is kept so onPrepareDialog and
     * onSaveInstanceState can reach its child views.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case ABOUT_DIALOG:
                dialog = AboutDialogs.create2(this);
                break;
            case TRACK_INFO_DIALOG:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(
                        R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(R.string.ok,
                                new Audio34656_ClearPendingOnClick(this))
                        .setOnCancelListener(
                                new Audio34656_ClearPendingOnCancel(this)).create();
                break;
            case GET_METADATA_PROGRESS_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog
                        .setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog
                        .setOnCancelListener(new Audio34656_CancelLoadOnCancel(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the list menu, then the shared default menu. The share provider gets a fresh intent
     * from createShareIntent each time the menu is built, and the share item is removed when
     * shareMenuEnabled is false. The refresh item is kept only while refreshNeeded is true, and it
     * is cached in refreshItem so the spinner methods can swap its action view.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) item
                        .getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                shareActionProvider.setShareIntent(shareIntent);
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed is shown now.
            if (progressShowing) {
                showRefreshProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info task, letting it be interrupted, drops the service and item
     * references, and detaches both drawables from the background image view.
     */
    @Override
    protected void onDestroy() {
        AnalyticsTracker.onActivityDestroyed(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A row click plays the track at row plus listOffset. A negative result is ignored, but the
     * superclass still gets the click.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position,
            long id) {
        int offsetPosition = position + listOffset;
        if (offsetPosition >= 0) {
            playTrack(offsetPosition);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Items not marked handled go on to ActionBarHelper.handleOptionsItem and then to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved before expanding, so bindPlaylistToList has an
                // up-to-date position to restore.
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                // canSeek guarantees a non-null playlist before its index is read. The list then
                // jumps to the current row and the method returns at once.
                if (canSeek() && playlist.getCurrentTrackIndex() != -1) {
                    getListView().setSelection(playlist.getCurrentTrackIndex());
                    return true;
                }
                Toast.makeText(this, R.string.no_current_track_available,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        return handled || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    /**
     * The list position is saved on every pause, so it survives even if the process is later
     * killed.
     */
    @Override
    protected void onPause() {
        AnalyticsTracker.pauseSession();
        AnalyticsTracker.onActivityPaused(this);
        super.onPause();
        savePlaybackPosition();
    }

    /**
     * Runs before every showing of a dialog. For the info dialog it copies the trackInfo fields
     * into the view. For the progress dialog it starts the lookup for trackInfoItem: statistics
     * for live streams, asset metadata through a file descriptor, or metadata by URI for
     * everything else. The running task is kept in trackInfoTask so onDestroy can cancel it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            // The view is filled only when results are marked as showing and the dialog view has
            // been built.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (textView != null) {
                    // The title always shows; an empty or null title falls back to the no_title
                    // string.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    }
                    else {
                        textView.setText(getString(R.string.no_title));
                    }
                }
                // The artist, album, year, stream and description sections all follow one pattern.
                // A non-empty value shows the heading, divider and text; otherwise all three are
                // set to GONE so no empty section leaves a gap.
                View heading = trackInfoView
                        .findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView
                        .findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // The scroll restore is posted, so it runs after this method, once the
                        // description text is in place. It happens only when a description is
                        // shown.
                        final ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Audio34656_ScrollToRunnable(this,
                                    scrollView));
                        }
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == GET_METADATA_PROGRESS_DIALOG) {
            AudioItem track = trackInfoItem;
            if (track != null) {
                // Live streams use an AsyncDownloadTask on the stream URI that reports to
                // Audio34656_StreamInfoListener. Other items report to
                // Audio34656_ItemInfoCallback.
                if (track.getTrackType().isLiveStream()) {
                    // statistics task for a live stream
                    trackInfoItem = track;
                    Audio34656_StreamInfoListener statsCallback = new Audio34656_StreamInfoListener(this,
                            track);
                    AsyncDownloadTask statsTask = new AsyncDownloadTask(
                            statsCallback);
                    trackInfoTask = statsTask;
                    statsTask.execute(track.getUri());
                }
                else {
                    trackInfoItem = track;
                    Audio34656_ItemInfoCallback callback = new Audio34656_ItemInfoCallback(this,
                            track);
                    if (track.isAsset()) {
                        // metadata task for a bundled asset
                        MetadataTask metaTask = new MetadataTask(callback);
                        trackInfoTask = metaTask;
                        try {
                            String fileName = track.getUri();
                            // Assets live under the playlist folder when one is set. For example,
                            // folder sounds and URI a.ogg open sounds/a.ogg, while a null or empty
                            // folder opens a.ogg itself.
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }
                            metaTask.execute(
                                    getAssets().openFd(fileName));
                        }
                        catch (IOException x) {
                            // If the asset cannot be opened, the pending lookup is dropped and
                            // Audio34656_PlayItemTask is posted for the track instead.
                            x.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler
                                        .post(new Audio34656_PlayItemTask(this, track));
                            }
                        }
                    }
                    else {
                        // metadata task for a file that is not an asset
                        MetadataLoadTask remoteTask = new MetadataLoadTask(
                                callback);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(track.getUri());
                    }
                }
            }
            else {
                // With no pending item the error task is posted. It runs after this callback
                // returns, so it can remove this dialog.
                if (handler != null) {
                    handler.post(new Audio34656_ItemInfoErrorTask(this));
                }
            }
        }
    }

    /**
     * Each time the menu opens, checks the submenu entry that matches the stored shuffle and
     * repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                PlaylistMode mode = getPlaylistMode();
                final int optionId = (mode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                MenuItem option = subMenu.findItem(optionId);
                if (option != null) {
                    option.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();
                int optionId = R.id.repeat_mode_off;
                switch (mode) {
                    case OFF:
                        optionId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        optionId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        optionId = R.id.repeat_mode_all;
                        break;
                }
                MenuItem option = subMenu.findItem(optionId);
                if (option != null) {
                    option.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are refreshed on return to the screen. Any other manager status
     * leaves the current playlist as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AnalyticsTracker.restartSession();
            PlaylistStatus status = Audio34656_PlaylistManager
                    .getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                // Expand the playlist again.
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                // Load the saved playlist unless it is older than a day.
                loadPlaylist(EXPANDED_PLAYLIST_REFRESH_INTERVAL_MILLISECS);
            }
        }
    }

    /**
     * Only keeps the list state here; it is applied in onResume.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable(SAVED_STATE_LIST_STATE_NAME);
    }

    /**
     * Applies the saved list state once, then clears it, so later resumes keep the user's current
     * scroll.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AnalyticsTracker.onActivityResumed(this);
    }

    /**
     * Saves list scroll, the pending info item, the dialog texts and the flags. The info dialog's
     * scroll offset is read from the live view only while the dialog is showing; otherwise no
     * offset is stored and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable(SAVED_STATE_LIST_STATE_NAME, listState);
        // Saved only while a lookup is pending, which lets onCreate tell that one was in progress.
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable(SAVED_STATE_TRACK_INFO_HANDLE_NAME,
                    trackInfoItem);
        }
        savedInstanceState.putBoolean(SAVED_STATE_SHOW_TRACK_INFO_NAME,
                showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView
                    .findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt(
                        SAVED_STATE_TRACK_INFO_SCROLL_YPOS_NAME,
                        trackInfoScrollY);
            }
        }
        savedInstanceState.putString(SAVED_STATE_TRACK_INFO_TITLE_NAME,
                trackInfoTitle);
        savedInstanceState.putString(SAVED_STATE_TRACK_INFO_ALBUM_NAME,
                trackInfoAlbum);
        savedInstanceState.putString(SAVED_STATE_TRACK_INFO_ARTIST_NAME,
                trackInfoArtist);
        savedInstanceState.putString(SAVED_STATE_TRACK_INFO_YEAR_NAME,
                trackInfoYear);
        savedInstanceState.putString(SAVED_STATE_TRACK_INFO_SHOUTCAST_NAME,
                trackInfoShoutcast);
        savedInstanceState.putString(
                SAVED_STATE_TRACK_INFO_DESCRIPTION_NAME, trackInfoDescription);
        savedInstanceState.putBoolean(SAVED_STATE_PROGRESS_NAME,
                progressShowing);
        savedInstanceState
                .putBoolean(SAVED_STATE_REFRESH_NAME, refreshNeeded);
        savedInstanceState.putBoolean(SAVED_STATE_EXPANDABLE_NAME,
                playlistExpandable);
        savedInstanceState.putString(SAVED_STATE_STATUS_TEXT_NAME,
                statusText);
    }

    /**
     * Binds the audio and cache services and registers the four receivers. Each step is guarded by
     * a flag or null check so a repeated start does not do it twice. Controls are then refreshed,
     * and onStop undoes every step.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.onActivityStarted(this);
        ActionBarHelper.refreshThemeColor(getSupportActionBar(), themeColor);
        // bindRequested covers the gap between bindService and the connection callback setting
        // serviceBound.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev281819.app309019.audio.action.START", null, this,
                    SoundboardService.class);
            intent.putExtra("com.mivorio.dev281819.app309019.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection,
                    Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev281819.app309019.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev281819.app309019.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev281819.app309019.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev281819.app309019.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev281819.app309019.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio34656_AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev281819.app309019.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev281819.app309019.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio34656_SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev281819.app309019.Audio34656.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev281819.app309019.Audio34656.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev281819.app309019.Audio34656.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev281819.app309019.Audio34656.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev281819.app309019.Audio34656.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio34656_PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter(AudioCacheService.BROADCAST_DOWNLOADED);
            filter.addAction(AudioCacheService.BROADCAST_ALREADY_IN_CACHE);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Audio34656_AudioCacheServiceReceiver(this);
            registerReceiver(cacheReceiver, filter);
        }
        // The controls show whatever the service reports now. If the connection has not arrived,
        // audioService is still null and the seek bar is disabled.
        updateControls();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels the cache refresh task, unbinds both services, unregisters the receivers and drops
     * cached views. Clearing trackTitleView makes the next updateControls take the title from the
     * service again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio34656_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheService = null;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        AnalyticsTracker.stopSession();
    }

    /**
     * Checks, in order: external storage is mounted, a playlist exists, the index is valid and the
     * item is found, the item is not a live stream, and, for the ringtone type only, the device
     * has a phone radio. On success the item, the playlist folder and the type go to
     * SetRingtoneService. The outcome returns as the RINGTONE_SET or ERROR broadcast registered in
     * onStart.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            if (playlist != null) {
                AudioItem item = (playlist.isValidIndex(position)) ? playlist
                        .getItem(position) : null;
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        ringtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // PHONE_TYPE_NONE means no voice radio. That blocks only ringtones;
                        // notification and alarm sounds pass.
                        boolean telephonyAvailable = (manager != null && manager
                                .getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
                        if (!telephonyAvailable
                                && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(
                                    this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                        else {
                            Intent intent = new Intent(this,
                                    SetRingtoneService.class);
                            intent.putExtra(
                                    "com.mivorio.dev281819.app309019.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra(
                                    "com.mivorio.dev281819.app309019.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra(
                                    "com.mivorio.dev281819.app309019.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(intent);
                        }
                    }
                }
                else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_attached_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display string for toasts. Any other value throws
     * IllegalArgumentException, and the callers here pass only the three types handled.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String typeName = null;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: "
                        + ringtoneType);
        }
        return typeName;
    }

    /**
     * Sends the LOAD request with the file name and the maximum age. The reply arrives as one of
     * the PlaylistManager broadcasts registered in onStart.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent intent =
                new Intent("com.mivorio.dev281819.app309019.Audio34656.PlaylistManager.action.LOAD", null,
                        this, Audio34656_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev281819.app309019.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev281819.app309019.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * Takes the activity as a parameter and caches the looked-up view in its blinkView field. If
     * the view is missing, nothing is shown.
     */
    static void setTimeText(Audio34656 a, String text) {
        if (a.blinkView == null) {
            a.blinkView = (TextView) a.findViewById(R.id.time_current);
        }
        if (a.blinkView != null) {
            a.blinkView.setText(text);
        }
    }

    /**
     * The argument is in milliseconds, as expected by DurationFormat.
     */
    static String formatTime(int ms) {
        return DurationFormat.formatDuration(ms);
    }

    /**
     * The text is stored in statusText first, so it is saved even when the view is not found.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Sends an EXPAND request with a prototype playlist that has an id, order and modes but no
     * tracks, plus the resource ids for files, titles, descriptions and types.
     * SAVE_AFTER_EXPANDING asks for the result to be written to the playlist file. The spinner
     * stays until hideRefreshProgress runs. If no prototype is built, the current playlist is
     * rebound instead.
     */
    final void expandPlaylist() {
        Intent intent =
                new Intent("com.mivorio.dev281819.app309019.Audio34656.PlaylistManager.action.EXPAND", null,
                        this, Audio34656_PlaylistManager.class);
        Playlist prototype =
                new PlaylistBuilder(this)
                        .setId("Audio34656/playlist_309019_281819_34656")
                        .setOrder(PlaylistOrder.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
        if (prototype != null) {
            intent.putExtra("com.mivorio.dev281819.app309019.PlaylistManager.extra.PLAYLIST",
                    prototype);
            intent.putExtra(
                    "com.mivorio.dev281819.app309019.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio34656_track_files);
            intent.putExtra(
                    "com.mivorio.dev281819.app309019.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio34656_track_titles);
            intent.putExtra(
                    "com.mivorio.dev281819.app309019.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio34656_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev281819.app309019.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio34656_track_types);
            intent.putExtra("com.mivorio.dev281819.app309019.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILENAME);
            intent.putExtra(
                    "com.mivorio.dev281819.app309019.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, "Unable to expand playlist.",
                    Toast.LENGTH_LONG).show();
            bindPlaylistToList(getListView());
        }
    }

    /**
     * Sends the current playlist to be written to the playlist file. onStop calls this only when
     * the manager is not already saving or expanding.
     */
    final void savePlaylist() {
        Intent intent =
                new Intent("com.mivorio.dev281819.app309019.Audio34656.PlaylistManager.action.SAVE", null,
                        this, Audio34656_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev281819.app309019.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev281819.app309019.PlaylistManager.extra.PLAYLIST",
                playlist);
        startService(intent);
    }

    /**
     * Marks the position current in the local playlist, then reads the item from the list adapter
     * and stops if there is none. With the service connected, it receives the playlist and a play
     * intent for that index. trackTitleView is cleared so updateControls takes the new title from
     * the service.
     */
    void playTrack(final int position) {
        if (playlist != null) {
            playlist.setCurrentTrack(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(
                position);
        if (item == null) {
            return;
        }
        if (audioService != null) {
            audioService
                    .setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setResumePlayback(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    Audio34656.this, audioService.getClass());
            intent.putExtra("com.mivorio.dev281819.app309019.extra.TRACK_INDEX", position);
            startService(intent);
            trackTitleView = null;
            // If not yet bound, the same play intent is used to bind. Otherwise the controls are
            // updated right away.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection,
                        Context.BIND_AUTO_CREATE);
            }
            else {
                updateControls();
            }
        }
    }

    /**
     * If the refresh item exists, the spinner replaces it now. Otherwise progressShowing records
     * the request, and onCreateOptionsMenu calls this again once the item is found.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            progressShowing = false;
        }
        else {
            progressShowing = true;
        }
    }

    /**
     * Works with or without a refresh item, and always clears any pending spinner request.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressShowing = false;
    }

    private void setTotalTime(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    /**
     * Re-finds the seek bar and sets it from the service. The bar is enabled only when the service
     * holds this activity's playlist. When prepared, the maximum is the duration and the progress
     * is the current position, and -1 from the service shows 0:00. Example: position 65000 of
     * duration 180000 puts the thumb at 65000 on a bar from 0 to 180000.
     */
    final void updateControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && canSeek()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    final int seekPosition = audioService.getCurrentPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setTimeText(this, DurationFormat
                                .formatDuration(seekPosition));
                    }
                    else {
                        seekBar.setProgress(0);
                        setTimeText(this, "0:00");
                    }
                    final int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(DurationFormat
                                .formatDuration(duration));
                    }
                    else {
                        setTotalTime("0:00");
                    }
                    // One-second updates are scheduled only while the service is playing.
                    if (audioService.isPlaying()) {
                        seekBar
                                .postDelayed(progressUpdater,
                                        PROGRESS_UPDATE_INTERVAL_MILLISECS);
                    }
                }
                else {
                    // An unprepared service leaves the bar at 0, but still enabled.
                    seekBar.setProgress(0);
                }
                // Each call attaches a new listener, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new Audio34656_SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Reuses one Toast, so quick repeated taps replace its text instead of queueing new toasts.
     * Null or empty text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Reads the name stored by setRepeatMode, with OFF when nothing is stored. The playlist and
     * service fallbacks apply only if the preferences object is null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        final SharedPreferences settings = getSharedPreferences(prefsName, MODE_PRIVATE);
        if (settings != null) {
            String modeName = settings.getString(
                    "REPEAT_MODE",
                    RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Reads the name stored by setPlaylistMode, with SEQUENTIAL when nothing is stored. The
     * fallbacks apply only if the preferences object is null.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        final SharedPreferences settings = getSharedPreferences(prefsName, MODE_PRIVATE);
        if (settings != null) {
            String modeName = settings.getString(
                    "PLAYLIST_MODE",
                    PlaylistMode.SEQUENTIAL.name());
            mode = PlaylistMode.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Any mode other than SHUFFLE shows the shuffle-off icon.
     */
    void updateShuffleIndicator(PlaylistMode playlistMode) {
        final ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            switch (playlistMode) {
                case SEQUENTIAL:
                    shuffleView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Unknown modes show the repeat-off icon, the same as OFF.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
        final ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            switch (repeatMode) {
                case OFF:
                    repeatView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ALL_TRACKS:
                    repeatView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                case ONE_TRACK:
                    repeatView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                default:
                    repeatView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Refreshes both indicators from the stored modes. When the cache service is available, it
     * starts a new Audio34656_CacheRefreshTask linked to this activity, which onStop cancels.
     */
    void SetHeader() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
        if (cacheService != null) {
            playlistLoadTask = new Audio34656_CacheRefreshTask();
            playlistLoadTask.activity = this;
            playlistLoadTask.execute();
        }
    }

    /**
     * Starts blinking on progressOverlay, whose toggling is done by the task given to it at
     * construction.
     */
    void GetAdContent() {
        progressOverlay.startBlinking();
    }

    void clearCacheService() {
        cacheService = null;
    }

    /**
     * Static helper that drops the reference to the finished info task.
     */
    static void clearInfoTask(Audio34656 a) {
        a.trackInfoTask = null;
    }

    /**
     * Static helper that clears the pending info item, so a later save no longer records a lookup
     * in progress.
     */
    static void resetInfoDialog(Audio34656 a) {
        a.trackInfoItem = null;
    }

    /**
     * Resets the saved offset, so the next posted scroll restore moves the info dialog to the top.
     */
    static void prepareInfoDialog(Audio34656 a) {
        a.trackInfoScrollY = 0;
    }

    /**
     * Applies the mode to the service and to the local playlist, updates the icon, and commits the
     * name synchronously so getRepeatMode reads it at once. A null or empty toastText shows no
     * toast; the options menu passes null.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences settings = getSharedPreferences(prefsName, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Sets the mode on the local playlist and on the service's playlist, shuffling each when
     * shuffle turns on. The service playlist is shuffled only when there is no local playlist or
     * its order differs from the local one. If both already share an order, for example because
     * the service holds this playlist, a second shuffle would reorder it again.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist pPlaylist = (audioService != null) ? audioService
                .getPlaylist()
                : null;
        if (pPlaylist != null) {
            pPlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                if (playlist != null ? !pPlaylist.hasSameOrder(playlist) : true) {
                    pPlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences settings = getSharedPreferences(prefsName, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Creates the adapter on first use; otherwise it swaps in the current playlist. It then
     * restores the scroll saved by savePlaybackPosition, going to row 0 with offset 0 when nothing
     * was saved.
     */
    void bindPlaylistToList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                final PlaylistAdapter adapter = new PlaylistAdapter(
                        Audio34656.this, playlist,
                        R.layout.audio_list_row_audio34656);
                setListAdapter(adapter);
            }
            else {
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            final SharedPreferences settings = getPreferences(0);
            if (settings != null) {
                final int listIndex = settings.getInt("listIndex", 0);
                final int listTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
        }
    }

    /**
     * Example: first visible row 12 with its top 30 px above the list edge stores listIndex 12 and
     * listTop -30, which setSelectionFromTop restores. An empty list stores top 0. Player state
     * and current track are saved too when a playlist exists.
     */
    private void savePlaybackPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int listTop = (topView == null) ? 0 : topView.getTop();
        SharedPreferences settings = getPreferences(0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState",
                            playlist.getPlayerState().name());
                    editor.putInt("currentTrack",
                            playlist.getCurrentTrackIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service holds the same playlist as this activity. Prev, next, the seek
     * bar and the per-track transport entries depend on it.
     */
    final boolean canSeek() {
        boolean active = (audioService != null) && (playlist != null)
                && (playlist
                        .isSamePlaylist(audioService.getPlaylist()));
        return active;
    }

    /**
     * Shows exactly one of play or pause. Playing counts only when canSeek is true, so playback of
     * another playlist shows the play button.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean playing = isPlaying && canSeek();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hands a freshly loaded playlist to the audio service, keeping the
     * service's current track selected where it can be found.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // When the service's playlist is identical to the current local one, the index
                // search is skipped and only the player state is copied.
                if (!servicePlaylist.isIdentical(playlist)) {
                    // A service playing a different playlist keeps it, and the new one is not
                    // installed.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Keeps the service's index while its item still matches the item being
                    // played. Otherwise it searches the new playlist by item, then by URI, where
                    // -1 means not found.
                    int trackIndex = servicePlaylist.getCurrentTrackIndex();
                    if (trackIndex == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(trackIndex),
                                    audioService.getCurrentItem())) {
                        AudioItem track = audioService.getCurrentItem();
                        if (track != null) {
                            trackIndex = newPlaylist.indexOf(track);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOf(track.getUri());
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }
                    // An invalid index, including -1, leaves the new playlist's current track
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentTrack(trackIndex);
                    }
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            // The new playlist is installed even when the service had none before.
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * cache path for that URI.
     */
    static boolean isCacheFilePresent(Audio34656 a, String uri) {
        return a.cacheService != null && uri != null && uri.length() > 0
                && new File(a.cacheService.getFilePath(uri)).exists();
    }

    /**
     * Creates an intent to share now-playing text.
     *
     * @return The created intent.
     */
    private Intent createShareIntent() {
        String shareText = "";
        // A prepared service supplies the text, ignoring the no_track placeholder, and the URI is
        // appended when the current item allows it. Otherwise nowPlayingText describes the local
        // current item. Any empty result falls back to the intro plus the app name.
        if (audioService != null && audioService.isPrepared()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0
                    && !trackTitle.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to) + " "
                        + trackTitle;
            }
            AudioItem track = audioService.getCurrentItem();
            if (track != null && track.shareIncludesUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += track.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
            shareText = nowPlayingText(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            String name = ActionBarHelper.getAppName(this, themeColor);
            shareText = getString(R.string.listening_to) + " " + name;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }
}
