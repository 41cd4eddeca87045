package com.mivorio.dev281819.app309019;

import android.media.MediaPlayer;

final class ErrorForwarder
implements MediaPlayer.OnErrorListener {

    final ManagedMediaPlayer owner;

    ErrorForwarder(ManagedMediaPlayer managedMediaPlayer) {
        this.owner = managedMediaPlayer;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        this.owner.setState(PlayerState.ERROR);
        // Returns false without a client listener. MediaPlayer then calls onCompletion, which
        // leaves ERROR in place.
        return this.owner.errorListener != null ? this.owner.errorListener.onError(mediaPlayer, what, extra) : false;
    }
}
