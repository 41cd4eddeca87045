/*
 * Seek bar listener that turns user drags into service seeks and keeps the current-time label in
 * step with the thumb.
 */
package com.mivorio.dev281819.app309019;

import android.widget.SeekBar;

final class Audio34656_SeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener
{
    final Audio34656 activity;

    Audio34656_SeekBarListener(final Audio34656 audio)
    {
        activity = audio;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
    {
        // Only user drags act here. setProgress from the progress updater arrives with fromUser
        // false, so it causes no seek.
        if (fromUser && activity.audioService != null) {
            // When canSeek() refuses, playback stays where it was while the bar and label show the
            // dragged value.
            if (activity.canSeek()) {
                activity.audioService.seekTo(progress);
            }
            // The label follows the thumb even when canSeek() refuses the seek.
            Audio34656.setTimeText(activity, Audio34656.formatTime(progress));
        }
    }

    /**
     * Touch start and touch end need no work, because every progress change has already been
     * handled.
     */
    @Override
    public final void onStartTrackingTouch(final SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekbar)
    {
    }
}
