/*
 * Installed by ManagedMediaPlayer as the player's prepared listener. It sets the wrapper to
 * PREPARED before calling the client preparedListener, so that listener already sees PREPARED.
 */
package com.mivorio.dev281819.app309019;

import android.media.MediaPlayer;

final class PreparedForwarder
implements MediaPlayer.OnPreparedListener {

    final ManagedMediaPlayer owner;

    PreparedForwarder(ManagedMediaPlayer managedMediaPlayer) {
        this.owner = managedMediaPlayer;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        this.owner.setState(PlayerState.PREPARED);
        if (this.owner.preparedListener != null) {
            this.owner.preparedListener.onPrepared(mediaPlayer);
        }
    }
}
