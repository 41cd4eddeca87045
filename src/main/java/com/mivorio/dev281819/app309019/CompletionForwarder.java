package com.mivorio.dev281819.app309019;

import android.media.MediaPlayer;

final class CompletionForwarder
implements MediaPlayer.OnCompletionListener {

    final ManagedMediaPlayer owner;

    CompletionForwarder(ManagedMediaPlayer managedMediaPlayer) {
        this.owner = managedMediaPlayer;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // State changes before the client listener runs, so the listener sees PLAYBACK_COMPLETED.
        // After an error left unhandled MediaPlayer calls this too; the player keeps ERROR then.
        if (this.owner.state != PlayerState.ERROR) {
            this.owner.setState(PlayerState.PLAYBACK_COMPLETED);
        }
        if (this.owner.completionListener != null) {
            this.owner.completionListener.onCompletion(mediaPlayer);
        }
    }
}
