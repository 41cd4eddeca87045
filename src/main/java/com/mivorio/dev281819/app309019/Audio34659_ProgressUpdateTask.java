/*
 * Each run copies the audio service's position into the seek bar and time label and, while the
 * service is playing, posts player.progressUpdater on the seek bar a second later, forming a loop.
 */
package com.mivorio.dev281819.app309019;

/**
 * Refreshes the seek bar and time label from the service position. It reposts itself every 1000
 * ms, but only while playing.
 */
final class Audio34659_ProgressUpdateTask implements Runnable
{
    final Audio34659 player;

    Audio34659_ProgressUpdateTask(final Audio34659 audio)
    {
        player = audio;
    }

    @Override
    public final void run()
    {
        // Without an audio service or a seek bar nothing is shown, and the loop ends.
        if (player.audioService != null) {
            if (player.seekBar != null) {
                final int pos = player.audioService.getCurrentPosition();
                // -1 means the service has no position, and the label then shows 0:00.
                if (pos != -1) {
                    player.seekBar.setProgress(pos);
                    Audio34659.setTimeText(player, Audio34659.formatTime(pos));
                }
                else {
                    player.seekBar.setProgress(pos);
                    Audio34659.setTimeText(player, "0:00");
                }
                // Once playback stops or pauses, the chain ends and has to be posted again to
                // resume.
                if (player.audioService.isPlaying()) {
                    // The runnable posted is player.progressUpdater, not this object, so the loop
                    // continues with whatever that field holds.
                    player.seekBar.postDelayed(player.progressUpdater, 1000L);
                }
            }
        }
    }
}
