/*
 * A Runnable that releases one MediaPlayer; ManagedMediaPlayer runs it on a new thread for a
 * player still preparing.
 */
package com.mivorio.dev281819.app309019;

import android.media.MediaPlayer;

final class PlayerReleaser
implements Runnable {

    private MediaPlayer player;

    PlayerReleaser(MediaPlayer mediaPlayer) {
        this.player = mediaPlayer;
    }

    @Override
    public final void run() {
        if (this.player != null) {
            this.player.release();
            // The reference is cleared, so a second run does nothing.
            this.player = null;
        }
    }
}
