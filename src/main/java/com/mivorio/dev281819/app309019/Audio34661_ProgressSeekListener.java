/*
 * Turns the user's drags on the progress SeekBar into seeks on the player's audio service and
 * keeps the time label in step. Progress is used directly as milliseconds, because it goes
 * straight to seekTo and to the duration formatter.
 */
package com.mivorio.dev281819.app309019;

import android.widget.SeekBar;

final class Audio34661_ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    final Audio34661 player;

    Audio34661_ProgressSeekListener(Audio34661 audio) {
        player = audio;
    }

    /**
     * Only user drags are handled. Progress set by code has fromUser false and does not seek
     * again.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // With no audio service there is nothing to seek, so the drag leaves both the playback and
        // the label unchanged.
        if (fromUser && player.audioService != null) {
            if (player.isSeekable()) {
                player.audioService.seekTo(progress);
            }
            // The time label follows the drag even when seeking is not possible.
            player.setCurrentTime(DurationFormat.formatDuration(progress));
        }
    }

    /**
     * Touch start and stop do nothing, because seeking already happens on every change during the
     * drag.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

}
