/*
 * Wraps an Android MediaPlayer and keeps its own PlayerState next to it. Most operations first
 * pass a PlayerAction through setCommand and then ask that action whether it is allowed in the
 * current state. Only then do they call the player; otherwise they throw IllegalStateException or
 * return a default. The forwarders built in the instance initializer move the state when the
 * player reports prepare, completion and error. For http, https and rtsp paths the class also runs
 * its own position clock from start, pause and seek, which getCurrentPosition uses until the
 * player reports a real position. After release the player field is null, and reinitialize builds
 * a new player.
 */
package com.mivorio.dev281819.app309019;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class ManagedMediaPlayer {

    /**
     * These are the client listeners. The prepared, completion and error ones are called by the
     * forwarders after the state update; the others are set on the player directly by
     * reinitialize.
     */
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnErrorListener errorListener;
    MediaPlayer.OnInfoListener infoListener;
    MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    /**
     * The forwarders are installed on each MediaPlayer this object creates, both in the
     * constructor and in reinitialize.
     */
    private MediaPlayer.OnPreparedListener internalPreparedListener;
    private MediaPlayer.OnCompletionListener internalCompletionListener;
    private MediaPlayer.OnErrorListener internalErrorListener;
    MediaPlayer player;
    /**
     * These fields are volatile so that a value written on one thread, such as during a player
     * callback, is seen on others.
     */
    volatile PlayerState state;
    volatile PlayerAction command;
    DataSourceType sourceType;
    String sourcePath;
    /**
     * This is the wall-clock time of the last start while tracking, or 0 when the clock is
     * stopped; accumulatedPosition holds the milliseconds counted before that start.
     */
    long playStartMillis;
    private long accumulatedPosition;
    private PlaybackObserver observer;
    private PlaybackSink sink;
    /**
     * Tracking is on only for http, https or rtsp paths. It turns off once the player reports a
     * nonzero position and stays off until the next setDataSource sets it again.
     */
    boolean trackingPosition;
    PlayerHandle playerHandle;

    {
        // The initializer runs before the constructor body, so the forwarders already exist when
        // the constructor installs them on the player.
        sourceType = DataSourceType.NONE;
        sourcePath = "";
        internalPreparedListener = new PreparedForwarder(this);
        internalCompletionListener = new CompletionForwarder(this);
        internalErrorListener = new ErrorForwarder(this);
    }

    /**
     * The object starts in IDLE with no recorded command, matching a newly created MediaPlayer.
     */
    ManagedMediaPlayer() {
        this.player = new MediaPlayer();
        this.state = PlayerState.IDLE;
        this.command = PlayerAction.NONE;
        this.player.setOnPreparedListener(this.internalPreparedListener);
        this.player.setOnCompletionListener(this.internalCompletionListener);
        this.player.setOnErrorListener(this.internalErrorListener);
    }

    private boolean isPreparing() {
        return this.state == PlayerState.PREPARING;
    }

    /**
     * Discards the current player and builds a new one in IDLE with no source. A player still
     * preparing is released on its own thread through PlayerReleaser. A released one, whose player
     * field is null, is skipped.
     */
    public final void reinitialize() {
        if (this.isPreparing()) {
            new Thread(new PlayerReleaser(this.player)).start();
        } else if (this.player != null) {
            this.player.release();
        }
        // A new MediaPlayer has no listeners, so the internal forwarders and any client listeners
        // set so far are attached again below.
        this.player = new MediaPlayer();
        this.setState(PlayerState.IDLE);
        this.command = PlayerAction.NONE;
        if (this.observer != null) {
            // PlaybackObserver declares no callbacks to notify
            PlaybackObserver playbackObserver = this.observer;
            PlayerAction playerAction = PlayerAction.NONE;
        }
        this.sourceType = DataSourceType.NONE;
        this.sourcePath = "";
        this.player.setOnPreparedListener(this.internalPreparedListener);
        this.player.setOnCompletionListener(this.internalCompletionListener);
        this.player.setOnErrorListener(this.internalErrorListener);
        if (this.bufferingUpdateListener != null) {
            this.player.setOnBufferingUpdateListener(this.bufferingUpdateListener);
        }
        if (this.infoListener != null) {
            this.player.setOnInfoListener(this.infoListener);
        }
        if (this.seekCompleteListener != null) {
            this.player.setOnSeekCompleteListener(this.seekCompleteListener);
        }
        if (this.videoSizeListener != null) {
            this.player.setOnVideoSizeChangedListener(this.videoSizeListener);
        }
    }

    public final void setVolume(float leftVolume, float rightVolume) {
        // The action goes through setCommand before the check, so even a refused call updates the
        // recorded command when the action allows it.
        this.setCommand(PlayerAction.SET_VOLUME);
        if (!this.isCommandAllowed(PlayerAction.SET_VOLUME)) {
            throw new IllegalStateException();
        }
        this.player.setVolume(leftVolume, rightVolume);
    }

    public final void seekTo(int msec) {
        this.setCommand(PlayerAction.SEEK_TO);
        if (!this.isCommandAllowed(PlayerAction.SEEK_TO)) {
            throw new IllegalStateException();
        }
        this.player.seekTo(msec);
        // Restarts the tracked clock at the target. For example, seekTo(20000) while STARTED gives
        // accumulatedPosition 20000 and a start time of now; in any other state the clock stays
        // stopped at 20000.
        if (this.trackingPosition) {
            this.accumulatedPosition = msec;
            this.playStartMillis = this.state != PlayerState.STARTED ? 0L : System.currentTimeMillis();
        }
    }

    /**
     * Stores the action only when its shouldRecord returns true; any other action leaves the
     * previous command in place.
     */
    final void setCommand(PlayerAction playerAction) {
        if (playerAction.shouldRecord()) {
            this.command = playerAction;
        }
        if (this.observer != null) {
            PlaybackObserver playbackObserver = this.observer;
        }
    }

    /**
     * Assigns only on a real change, so setting the current state again has no effect.
     */
    final void setState(PlayerState playerState) {
        if (playerState != this.state) {
            if (this.sink != null) {
                PlaybackSink playbackSink = this.sink;
            }
            this.state = playerState;
        }
    }

    /**
     * Allowed only in IDLE. Any of the three exceptions from MediaPlayer moves the state to ERROR
     * before the same exception is rethrown.
     */
    public final void setDataSource(String path) throws IOException {
        this.setCommand(PlayerAction.SET_DATA_SOURCE);
        if (this.state != PlayerState.IDLE) {
            throw new IllegalStateException();
        }
        try {
            this.player.setDataSource(path);
            this.sourceType = DataSourceType.PATH_OR_URL;
            this.sourcePath = path;
            this.setState(PlayerState.INITIALIZED);
            // This must run after the source type, path and INITIALIZED are set, because
            // isNetworkSource requires a playable state and PATH_OR_URL. For example, an rtsp:
            // path turns tracking on, while a local file path leaves it off.
            this.trackingPosition = this.isNetworkSource();
        } catch (IllegalArgumentException illegalArgumentException) {
            this.setState(PlayerState.ERROR);
            throw illegalArgumentException;
        } catch (IllegalStateException illegalStateException) {
            this.setState(PlayerState.ERROR);
            throw illegalStateException;
        } catch (IOException iOException) {
            this.setState(PlayerState.ERROR);
            throw iOException;
        }
    }

    /**
     * Descriptor sources never use the tracked clock, and sourcePath keeps whatever value it had
     * before.
     */
    public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        this.setCommand(PlayerAction.SET_DATA_SOURCE);
        if (this.state != PlayerState.IDLE) {
            throw new IllegalStateException();
        }
        try {
            this.player.setDataSource(fd, offset, length);
            this.sourceType = DataSourceType.FILE_DESCRIPTOR;
            this.setState(PlayerState.INITIALIZED);
            this.trackingPosition = false;
        } catch (IOException | IllegalArgumentException | IllegalStateException exception) {
            this.setState(PlayerState.ERROR);
            throw exception;
        }
    }

    public final void prepareAsync() {
        this.setCommand(PlayerAction.PREPARE);
        if (!this.isCommandAllowed(PlayerAction.PREPARE)) {
            throw new IllegalStateException();
        }
        // PREPARING is set first, so reinitialize() and release() see a preparing player.
        this.setState(PlayerState.PREPARING);
        // The result arrives later through PreparedForwarder, or through ErrorForwarder on
        // failure.
        this.player.prepareAsync();
    }

    public final void start() {
        this.setCommand(PlayerAction.START);
        if (!this.isCommandAllowed(PlayerAction.START)) {
            throw new IllegalStateException();
        }
        this.player.start();
        // Starts the position clock that pause() and seekTo() stop and restart.
        if (this.trackingPosition) {
            this.playStartMillis = System.currentTimeMillis();
        }
        // The state changes only after player.start returns, so a start that throws leaves the
        // state unchanged.
        this.setState(PlayerState.STARTED);
    }

    public final int getDuration() {
        this.setCommand(PlayerAction.GET_DURATION);
        // Returns -1 without calling the player when GET_DURATION is not allowed in the current
        // state.
        return this.isCommandAllowed(PlayerAction.GET_DURATION) ? this.player.getDuration() : -1;
    }

    public final void setLooping(boolean looping) {
        this.setCommand(PlayerAction.SET_LOOPING);
        if (!this.isCommandAllowed(PlayerAction.SET_LOOPING)) {
            throw new IllegalStateException();
        }
        this.player.setLooping(looping);
    }

    public final boolean isPlayable() {
        // Lists the states that have a source. STARTED counts only through isPlaying, which asks
        // the player itself and also passes IS_PLAYING through setCommand.
        return this.isPlaying() || this.isPaused() || this.state == PlayerState.INITIALIZED || this.state == PlayerState.PREPARING || this.state == PlayerState.PREPARED || this.state == PlayerState.PLAYBACK_COMPLETED;
    }

    public final boolean isCommandAllowed(PlayerAction playerAction) {
        return playerAction.isAllowedIn(this.state);
    }

    public final boolean isNetworkSource() {
        if (this.isPlayable() && this.sourceType == DataSourceType.PATH_OR_URL) {
            String path = this.sourcePath;
            // Each length test guards its substring: "http:" and "rtsp:" need more than 4
            // characters, and "https:" needs more than 5. The match ignores case, so an "HTTPS:"
            // prefix also counts.
            if (path != null && (path.length() > 4 && "http:".equalsIgnoreCase(path.substring(0, 5))
                    || path.length() > 5 && "https:".equalsIgnoreCase(path.substring(0, 6))
                    || path.length() > 4 && "rtsp:".equalsIgnoreCase(path.substring(0, 5)))) {
                return true;
            }
        }
        return false;
    }

    public final boolean isPlaying() {
        this.setCommand(PlayerAction.IS_PLAYING);
        // Returns false without touching the player when IS_PLAYING is not allowed.
        return this.isCommandAllowed(PlayerAction.IS_PLAYING) ? this.player.isPlaying() : false;
    }

    public final boolean isPaused() {
        return this.state == PlayerState.PAUSED;
    }

    public final void pause() {
        this.setCommand(PlayerAction.PAUSE);
        if (!this.isCommandAllowed(PlayerAction.PAUSE)) {
            throw new IllegalStateException();
        }
        this.player.pause();
        // Folds the running time into accumulatedPosition and stops the clock. For example, with
        // 4000 already stored and a start 1500 ms ago, the total becomes 5500. A playStartMillis
        // of 0 means the clock was not running.
        if (this.trackingPosition && this.playStartMillis > 0L) {
            this.accumulatedPosition += System.currentTimeMillis() - this.playStartMillis;
            this.playStartMillis = 0L;
        }
        this.setState(PlayerState.PAUSED);
    }

    /**
     * Calls MediaPlayer.reset without an allowed check and returns to IDLE, ready for
     * setDataSource. trackingPosition keeps its value until the next source sets it.
     */
    public final void reset() {
        this.setCommand(PlayerAction.RESET);
        this.player.reset();
        if (this.trackingPosition) {
            this.playStartMillis = 0L;
            this.accumulatedPosition = 0L;
        }
        this.setState(PlayerState.IDLE);
    }

    public final synchronized void release() {
        // This is read before the state becomes RELEASING, because afterwards isPreparing would
        // return false. A preparing player is released on a separate thread, and any other player
        // is released inline.
        boolean wasPreparing = this.isPreparing();
        this.setCommand(PlayerAction.RELEASE);
        this.setState(PlayerState.RELEASING);
        if (wasPreparing) {
            new Thread(new PlayerReleaser(this.player)).start();
        } else {
            this.player.release();
        }
        this.setState(PlayerState.RELEASED);
        this.player = null;
    }

    public final int getCurrentPosition() {
        this.setCommand(PlayerAction.GET_CURRENT_POSITION);
        int position;
        if (this.isCommandAllowed(PlayerAction.GET_CURRENT_POSITION)) {
            if (this.trackingPosition) {
                position = this.player.getCurrentPosition();
                // While tracking, a zero from the player is replaced by an estimate. For example,
                // accumulatedPosition 3000 with a clock started 2000 ms ago gives 5000; with the
                // clock stopped, the result is just 3000.
                if (position == 0) {
                    // While the player still reports 0, estimate from the tracked offset and elapsed time
                    if (this.accumulatedPosition > 0L || this.playStartMillis > 0L) {
                        long accumulated = this.accumulatedPosition;
                        position = (int) (this.playStartMillis > 0L ? accumulated + (System.currentTimeMillis() - this.playStartMillis) : accumulated);
                    }
                } else {
                    // The first nonzero position from the player ends tracking, and later calls
                    // return the player's value directly.
                    this.accumulatedPosition = 0L;
                    this.playStartMillis = 0L;
                    this.trackingPosition = false;
                }
            } else {
                position = this.player.getCurrentPosition();
            }
        } else {
            // Reports 0 when GET_CURRENT_POSITION is not allowed.
            position = 0;
        }
        return position;
    }
}
