/*
 * Sets the seek bar and elapsed-time text from the service's playback position. While playing, it
 * reposts itself through the seek bar every 1000 ms, so updates stop once playback stops.
 */
package com.mivorio.dev281819.app309019;

final class ProgressUpdater implements Runnable {

    final Audio34661 player;

    ProgressUpdater(Audio34661 audio) {
        player = audio;
    }

    @Override
    public final void run() {
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int position = player.audioService.getCurrentPosition();
                // A position of -1 shows "0:00" as the time, while the seek bar still receives -1
                // as given.
                if (position != -1) {
                    player.seekBar.setProgress(position);
                    player.setCurrentTime(DurationFormat.formatDuration(position));
                } else {
                    player.seekBar.setProgress(position);
                    player.setCurrentTime("0:00");
                }
                if (player.audioService.isPlaying()) {
                    player.seekBar.postDelayed(player.progressUpdater, 1000);
                }
            }
        }
    }

}
