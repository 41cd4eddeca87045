/*
 * Updates the seek bar and time text from the service position, then reposts audio.seekUpdater
 * after 1000 ms while the service is playing. Once playback stops, no repost is made.
 */
package com.mivorio.dev281819.app309019;

final class ProgressRunnable implements Runnable {
    final Audio34652 audio;

    ProgressRunnable(Audio34652 audio)
    {
        super();
        this.audio = audio;
    }

    public final void run()
    {
        if(audio.audioService == null)
            return;
        if(audio.seekBar != null)
        {
            int currentPoint = audio.audioService.getCurrentPosition();
            // A position of -1 from the service is shown as 0:00.
            if(currentPoint != -1)
            {
                audio.seekBar.setProgress(currentPoint);
                audio.setCurrentTime(DurationFormat.formatDuration(currentPoint));
            } else
            {
                audio.seekBar.setProgress(currentPoint);
                audio.setCurrentTime("0:00");
            }
            if(audio.audioService.isPlaying())
                audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
        }
    }
}
