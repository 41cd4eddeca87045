/*
 * Serves as the base of the playback services. It takes play, pause, stop, skip and rewind
 * requests, resolves each playlist item to an asset, a cached download or its uri, and drives a
 * ManagedMediaPlayer through reinitialize, setDataSource, prepareAsync and start. State lives in
 * state, currentItem and sourceUri; each state change is recorded in the playlist and broadcast,
 * and position, now-playing text, track changes and errors have broadcasts of their own. Focus
 * comes from AudioFocusHelper, the cache index from a bound AudioCacheService, and a live stream's
 * title from a StreamTitleTask. Every failure goes through fail(), which stops first and then
 * broadcasts ERROR.
 */
package com.mivorio.dev281819.app309019;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the items of a Playlist through one ManagedMediaPlayer and broadcasts its state. The
 * subclass names the actions it handles and receives the playback hooks.
 */
public abstract class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MetadataListener {

    /**
     * playSource sets Preparing, startPlayback sets Playing, pause switches between Playing and
     * Paused, and stop returns to Stopped. Each change goes through setState, which also updates
     * the playlist and receivers.
     */
    PlaybackState state = PlaybackState.Stopped;
    ManagedMediaPlayer player;
    /**
     * onFocusChanged sets this value, and stop() resets it to NoFocus.
     */
    FocusState focusState = FocusState.NoFocus;
    AudioFocusHelper audioFocus;
    private Playlist playlist;
    /**
     * Item loaded in the player; null when none, or when a bare URL is playing.
     */
    private AudioItem currentItem;
    /**
     * Uri of the item (or the URL) loaded in the player, the source passed to the hooks.
     */
    private String sourceUri = "";
    private String nowPlayingText = "";
    private boolean streaming;
    /**
     * False makes the next play request restart a paused track instead of resuming it. Each play
     * request sets it back to true.
     */
    private boolean resumePlayback = true;
    /**
     * Play requests pass this in extra.PLAYER_TYPE, and every STATE_CHANGED broadcast repeats it.
     * A request without the extra keeps the last value.
     */
    private int playerType;
    private StreamTitleTask titleTask;
    /**
     * This stays null until the bind to AudioCacheService connects, and becomes null again if it
     * drops; playItem then plays from the uri instead of the cache.
     */
    private CacheStore cacheStore;
    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast assumes that AudioCacheService returns a LocalBinder whose object is a
            // CacheStore.
            cacheStore = (CacheStore) ((LocalBinder) binder).get();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheStore = null;
        }
    };

    public abstract String getPlayAction();

    public abstract String getPauseAction();

    public abstract String getStopAction();

    public abstract String getSkipAction();

    public abstract String getRewindAction();

    /**
     * SoundboardService's codes for Playing and Paused; nothing in the app reads them.
     */
    abstract int getPlayingState();

    abstract int getPausedState();

    /**
     * Asks audioFocus for focus unless focusState already is Focused.
     */
    abstract void requestFocus();

    protected abstract void onSourceChanged(String source);

    protected abstract void onProgressChanged(String source, long progress);

    protected abstract void onPlaybackPaused();

    protected abstract void onPlaybackStopped();

    protected abstract void onPlaybackCompleted();

    protected abstract void onPlaybackResumed();

    @Override
    public void onCreate() {
        super.onCreate();
        player = new ManagedMediaPlayer();
        player.preparedListener = this;
        player.completionListener = this;
        player.errorListener = this;
        audioFocus = new AudioFocusHelper(this, this);
        // BIND_AUTO_CREATE creates the cache service if needed. cacheStore is filled in
        // asynchronously, so plays made before the connection skip the cache.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    /**
     * The service ends only once stop() has called stopSelf(), or when it was never started, so the
     * title task, focus and state are already cleared.
     */
    @Override
    public void onDestroy() {
        // release frees the native player, which must not be used afterwards; the unbind matches
        // the bind made in onCreate.
        player.release();
        unbindService(cacheConnection);
        super.onDestroy();
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Records the service state in the playlist, whose items may have changed.
     */
    public void notifyPlaylistChanged() {
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
    }

    /**
     * Selects the first track when the playlist has no current one, then records the state.
     */
    public void preparePlaylist() {
        // An index out of range, such as -1 for no track, is replaced by 0 only when the playlist
        // has at least one item.
        if (playlist != null && !playlist.isValidIndex(playlist.getCurrentTrackIndex())
                && playlist.isValidIndex(0)) {
            playlist.setCurrentTrack(0);
        }
        notifyPlaylistChanged();
    }

    public void setPlaybackMode(PlaylistMode mode) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
    }

    public PlaylistMode getPlaylistMode() {
        return (playlist != null) ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public RepeatMode getRepeatMode() {
        return (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    /**
     * The item loaded in the player, or AudioItem.empty() when there is none.
     */
    public AudioItem getCurrentItem() {
        return (currentItem != null) ? currentItem : AudioItem.empty();
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isPrepared() {
        return state == PlaybackState.Playing || state == PlaybackState.Paused;
    }

    /**
     * True when the loaded source is read from the network rather than from a file or asset.
     */
    public boolean isStreaming() {
        return streaming;
    }

    public void setResumePlayback(boolean resume) {
        resumePlayback = resume;
    }

    public int getCurrentPosition() {
        // The result is -1 while Stopped or Preparing, when the player has no valid position.
        return isPrepared() ? player.getCurrentPosition() : -1;
    }

    public int getDuration() {
        return isPrepared() ? player.getDuration() : -1;
    }

    public void seekTo(int ms) {
        // Seeks are dropped while the player's state forbids them. A seek that goes ahead is
        // broadcast at once with the requested position.
        if (player.isCommandAllowed(PlayerAction.SEEK_TO)) {
            player.seekTo(ms);
            broadcastPosition(ms);
        }
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    void setState(PlaybackState newState) {
        state = newState;
        // The playlist is updated before the broadcast, so a receiver that reads the playlist
        // already sees the new state.
        notifyPlaylistChanged();
        Intent intent = newBroadcast("com.mivorio.dev281819.app309019.broadcast.STATE_CHANGED");
        intent.putExtra("com.mivorio.dev281819.app309019.extra.STATE", newState.name());
        intent.putExtra("com.mivorio.dev281819.app309019.extra.PLAYER_TYPE", playerType);
        sendBroadcast(intent);
    }

    void showStatus(String text) {
        // Null becomes "", so the broadcast extra and getNowPlayingText never carry null.
        nowPlayingText = (text != null) ? text : "";
        Intent intent = newBroadcast("com.mivorio.dev281819.app309019.broadcast.NOW_PLAYING_TEXT_CHANGED");
        intent.putExtra("com.mivorio.dev281819.app309019.extra.NOW_PLAYING_TEXT", nowPlayingText);
        sendBroadcast(intent);
    }

    String getCurrentTitle() {
        // For a bare URL, where currentItem is null, the URL stands as the title.
        return (currentItem != null) ? currentItem.getTitle() : sourceUri;
    }

    /**
     * Plays the playlist item given by extra.TRACK_INDEX (-1 or missing: the current track). The
     * track already loaded keeps playing, and a paused one continues, from the start unless
     * resuming is allowed.
     */
    void restartPlayback(Intent intent) {
        // The flag is read and reset first, so it applies to this request only, even when the
        // method returns early.
        boolean resume = resumePlayback;
        resumePlayback = true;
        // The type is taken before the null-playlist return, so it is kept even when nothing
        // plays.
        playerType = intent.getIntExtra("com.mivorio.dev281819.app309019.extra.PLAYER_TYPE", playerType);
        if (playlist == null) {
            return;
        }
        int index = intent.getIntExtra("com.mivorio.dev281819.app309019.extra.TRACK_INDEX", -1);
        // An invalid index, including the default -1, leaves the current track as it is.
        if (playlist.isValidIndex(index)) {
            playlist.setCurrentTrack(index);
        }
        preparePlaylist();
        AudioItem item = playlist.getCurrentItem();
        if (item == null) {
            return;
        }
        // When the same item is loaded and the state is not Stopped, Playing and Preparing go on
        // untouched and Paused resumes. For example, a track paused at 30000 ms with resume false
        // seeks to 0, then pause(false) plays it from the start. A different item, or Stopped,
        // loads the item anew.
        if (state != PlaybackState.Stopped && item.isSameAs(currentItem)) {
            if (state == PlaybackState.Paused) {
                if (!resume) {
                    seekTo(0);
                }
                pause(false);
            }
        } else {
            playItem(item);
        }
    }

    /**
     * Plays the URL carried as the intent's data.
     */
    void playUrl(Intent intent) {
        // currentItem is cleared first, so getCurrentTitle uses the URL and startPlayback starts
        // no title task.
        currentItem = null;
        playSource(intent.getDataString(), intent.getDataString(), false);
    }

    private void playItem(AudioItem item) {
        currentItem = item;
        String uri = item.getUri();
        // An asset path is relative to the playlist's folder: folder "sounds" and uri "a.mp3" give
        // "sounds/a.mp3". A cached copy is used only when the index marks it cached and the file
        // still exists. In every case the hooks get the item's uri, not the path.
        if (item.isAsset()) {
            playSource(uri, playlist.getFolder() + "/" + uri, true);
        } else if (cacheStore != null && cacheStore.getItem(uri).isCached()
                && new File(cacheStore.getFilePath(uri)).exists()) {
            playSource(uri, cacheStore.getFilePath(uri), false);
        } else {
            playSource(uri, uri, false);
        }
    }

    /**
     * Loads path (an asset path when asset is true, else a file path or URL) and starts preparing;
     * onPrepared starts playback.
     */
    private void playSource(String uri, String path, boolean asset) {
        requestFocus();
        // Cancelling the old source's title task first keeps its titles off the new track.
        cancelTitleTask();
        sourceUri = uri;
        player.reinitialize();
        try {
            if (asset) {
                AssetFileDescriptor afd = getAssets().openFd(path);
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    // The finally block closes the descriptor also when setDataSource throws.
                    afd.close();
                }
            } else {
                player.setDataSource(path);
            }
            streaming = player.isNetworkSource();
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            // On failure, fail() stops and broadcasts, and no Preparing state or TRACK_CHANGED is
            // sent.
            fail("Cannot play " + getCurrentTitle());
            return;
        }
        // Status, state and the broadcasts follow only a successful prepareAsync call; playback
        // starts later, once preparation ends.
        showStatus(getCurrentTitle());
        setState(PlaybackState.Preparing);
        sendBroadcast(newBroadcast("com.mivorio.dev281819.app309019.broadcast.TRACK_CHANGED"));
        onSourceChanged(uri);
    }

    /**
     * Starts the prepared or paused player; state becomes Playing only once it has started. A live
     * stream also gets its title read from the stream's metadata.
     */
    void startPlayback() {
        try {
            // start throws when the player is not in a startable state, and that ends in fail()
            // instead of a crash.
            player.start();
        } catch (IllegalStateException e) {
            fail("Cannot play " + getCurrentTitle());
            return;
        }
        setState(PlaybackState.Playing);
        broadcastPosition(player.getCurrentPosition());
        // Only one title task runs at a time. cancelTitleTask clears it on a new source or on
        // stop, so resuming a paused stream does not start a second one.
        if (titleTask == null && currentItem != null && currentItem.getTrackType().isLiveStream()) {
            titleTask = new StreamTitleTask(this, 10000L);
            titleTask.execute(sourceUri);
        }
    }

    @Override
    public void onMetadata(String title, String name) {
        // The stream title takes precedence, the name is used only when the title is empty, and
        // when both are empty the text stays as it was.
        if (title.length() > 0) {
            showStatus(title);
        } else if (name.length() > 0) {
            showStatus(name);
        }
    }

    /**
     * pause(true) pauses a playing track; pause(false) resumes a paused one.
     */
    void pause(boolean pause) {
        if (pause) {
            if (state == PlaybackState.Playing) {
                player.pause();
                setState(PlaybackState.Paused);
                broadcastPosition(player.getCurrentPosition());
                onPlaybackPaused();
            }
        } else if (state == PlaybackState.Paused) {
            // Resuming asks for focus again, since onFocusChanged pauses the track when focus is
            // lost.
            requestFocus();
            startPlayback();
            // startPlayback may have failed and stopped the service, so the resume hook runs only
            // when playback is really on.
            if (state == PlaybackState.Playing) {
                onPlaybackResumed();
            }
        }
    }

    /**
     * The title task and player are cleared first, then focus is given up, then Stopped is set and
     * broadcast, and last the service asks to end.
     */
    void stop() {
        cancelTitleTask();
        player.reset();
        audioFocus.abandon();
        focusState = FocusState.NoFocus;
        setState(PlaybackState.Stopped);
        onPlaybackStopped();
        stopSelf();
    }

    /**
     * Moves to the next track and plays it.
     */
    void skip() {
        // When the playlist does not advance, next returns false and playback stays as it is.
        if (playlist != null && playlist.next(AdvanceReason.MANUAL)) {
            playItem(playlist.getCurrentItem());
        }
    }

    /**
     * Moves to the previous track and plays it.
     */
    void rewind() {
        if (playlist != null && playlist.previous()) {
            playItem(playlist.getCurrentItem());
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The hook runs before advancing, so currentItem is still the track that finished.
        onPlaybackCompleted();
        // A bare URL (currentItem null) never advances the playlist and stops like the last track.
        if (currentItem != null && playlist != null && playlist.next(AdvanceReason.COMPLETED)) {
            playItem(playlist.getCurrentItem());
        } else {
            stop();
        }
    }

    /**
     * Handles every player error, so MediaPlayer does not go on to call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail("Playback error " + what + " (" + extra + ") for " + getCurrentTitle());
        return true;
    }

    void onFocusChanged(FocusState newState) {
        focusState = newState;
        // Gaining focus does not resume playback; only a loss acts, by pausing a playing track.
        if (newState == FocusState.NoFocus) {
            pause(true);
        }
    }

    private void fail(String message) {
        // Stopping comes first, so receivers get STATE_CHANGED with Stopped before the ERROR
        // message.
        stop();
        Intent intent = newBroadcast("com.mivorio.dev281819.app309019.broadcast.ERROR");
        intent.putExtra("com.mivorio.dev281819.app309019.extra.ERROR_MESSAGE", message);
        sendBroadcast(intent);
    }

    private void broadcastPosition(int position) {
        Intent intent = newBroadcast("com.mivorio.dev281819.app309019.broadcast.POSITION_CHANGED");
        intent.putExtra("com.mivorio.dev281819.app309019.extra.SEEK_POSITION", position);
        sendBroadcast(intent);
        // The subclass hook gets the source uri, not the file path, so cached and remote playback
        // report the same source.
        onProgressChanged(sourceUri, position);
    }

    private void cancelTitleTask() {
        if (titleTask != null) {
            titleTask.cancel(true);
            titleTask = null;
        }
    }

    private static Intent newBroadcast(String action) {
        Intent intent = new Intent(action);
        // Every broadcast gets CATEGORY_DEFAULT, as the cache services' broadcasts do.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }
}
