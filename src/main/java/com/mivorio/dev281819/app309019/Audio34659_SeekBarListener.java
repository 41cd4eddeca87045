/*
 * Turns seek-bar drags into seeks on the activity's audio service and keeps the current-time label
 * in step with the thumb. It reads the activity's shared audioService and its canSeek() check, and
 * the empty touch callbacks mean the start and end of a drag have no effect.
 */
package com.mivorio.dev281819.app309019;

import android.widget.SeekBar;

final class Audio34659_SeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener
{
    /**
     * Held so that each callback reaches the activity's current service reference, which is null
     * until a service is attached.
     */
    final Audio34659 activity;

    Audio34659_SeekBarListener(final Audio34659 audio)
    {
        activity = audio;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
    {
        // Only user drags act here. setProgress from the progress updater arrives with fromUser
        // false, so it causes no seek.
        if (fromUser && activity.audioService != null) {
            if (activity.canSeek()) {
                activity.audioService.seekTo(progress);
            }
            // The label follows the thumb even when canSeek() refuses the seek.
            Audio34659.setTimeText(activity, Audio34659.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekbar)
    {
    }
}
