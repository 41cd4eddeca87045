/*
 * A playback service built on AudioService that turns intent actions into calls on the base
 * class's transport methods. onStartCommand dispatches each intent by its action string to play,
 * pause, skip, stop, rewind or play-URL. restartPlayback seeks an already-playing track to zero
 * before delegating. Once the player is prepared, a status line is shown and playback starts.
 * Audio focus is requested on the music stream only when it is not already held.
 */
package com.mivorio.dev281819.app309019;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
	@Override
	final void restartPlayback(Intent intent) {		
		// if already playing, seek back to the start before restarting
		if ((state == PlaybackState.Playing) && (player != null)) {
			// The seek is guarded by isCommandAllowed, and the state and null checks above ensure
			// a player exists to ask.
			if (player.isCommandAllowed(PlayerAction.SEEK_TO))
				player.seekTo(0);
		}
		
		super.restartPlayback(intent);
	}	
	
	@Override
	final int getPlayingState() {return 1;}
	
	@Override
	final int getPausedState() {return 2;}

	@Override
	protected final void onSourceChanged(String source) {
	}

	@Override
	protected final void onProgressChanged(String source, long progress) {
	}
	
	@Override
	protected final void onPlaybackPaused() {
	}
	
	@Override
	protected final void onPlaybackStopped() {
	}
	
	@Override
	protected final void onPlaybackCompleted() {
	}
	
	@Override
	public final String getPlayAction() { return "com.mivorio.dev281819.app309019.soundboard.action.PLAY";}
	
	@Override
	public final String getPauseAction() { return "com.mivorio.dev281819.app309019.soundboard.action.PAUSE";}
		
	@Override
	public final String getStopAction() { return "com.mivorio.dev281819.app309019.soundboard.action.STOP";}
	
	@Override
	public final String getSkipAction() {return "com.mivorio.dev281819.app309019.soundboard.action.SKIP";}
	
	@Override
	public final String getRewindAction() {return "com.mivorio.dev281819.app309019.soundboard.action.REWIND";}
		
	@Override
	public IBinder onBind(Intent intent) {		
		return new LocalBinder(this);
	}
	
	@Override
	public void onPrepared(android.media.MediaPlayer mp) {		
		showStatus(getCurrentTitle() + " (playing)");
		
		// start playback
		startPlayback();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no action to dispatch, so the service does nothing with it.
		if (intent == null)
			return Service.START_NOT_STICKY;

		final String action = intent.getAction();
		if ("com.mivorio.dev281819.app309019.soundboard.action.PLAY".equals(action)) {
			// if the service is being resumed for "play", just restart playback
			restartPlayback(intent);
		} else if ("com.mivorio.dev281819.app309019.soundboard.action.PAUSE".equals(action)) {				
			// if the service is being resumed for "pause", just pause playback
			pause(true);
		} else if ("com.mivorio.dev281819.app309019.soundboard.action.SKIP".equals(action)) {
			skip();
		} else if ("com.mivorio.dev281819.app309019.soundboard.action.STOP".equals(action)) {
			stop();
		} else if ("com.mivorio.dev281819.app309019.soundboard.action.REWIND".equals(action)) {
			rewind();
		} else if ("com.mivorio.dev281819.app309019.soundboard.action.URL".equals(action)) {
			playUrl(intent);
		}
		
		// Every path returns START_NOT_STICKY, so the system does not recreate the service after
		// killing it, and unmatched actions are ignored.
		return Service.START_NOT_STICKY;
	}
	
	@Override
	final void requestFocus() {
		if (focusState != FocusState.Focused) {
			if (audioFocus != null) {
				// focusState changes only when the request succeeds, so a failed request leaves it
				// unfocused and a later call tries again.
				if (audioFocus.request(AudioManager.STREAM_MUSIC)) {
					focusState = FocusState.Focused;
				}
			}
		}
	}

	@Override
	protected final void onPlaybackResumed() {
	}
}
