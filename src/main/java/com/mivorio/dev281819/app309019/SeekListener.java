/*
 * Seek bar listener: user drags seek the service only while playback is active, but the time text
 * follows the drag in any case. Programmatic changes, such as setProgress calls, are ignored.
 */
package com.mivorio.dev281819.app309019;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio34652 audio;

    SeekListener(Audio34652 audio)
    {
        super();
        this.audio = audio;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if(fromUser && audio.audioService != null)
        {
            if(audio.isPlaybackActive())
                audio.audioService.seekTo(progress);
            audio.setCurrentTime(DurationFormat.formatDuration(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
