/*
 * Refreshes the seek bar and the position text from the audio service's current position. It then
 * reposts the activity's seekUpdater one second later only while the service reports playing, so
 * the updates stop once playback stops.
 */
package com.mivorio.dev281819.app309019;

final class ProgressUpdateRunnable implements Runnable {
   final Audio34653 activity;

   ProgressUpdateRunnable(Audio34653 _activity) {
      this.activity = _activity;
   }

   @Override
   public final void run() {
      if (this.activity.audioService != null) {
         if (this.activity.seekBar != null) {
            int pos = this.activity.audioService.getCurrentPosition();
            // A position of -1 is shown as the text 0:00 instead of being formatted.
            if (pos != -1) {
               this.activity.seekBar.setProgress(pos);
               this.activity.updatePositionText(Audio34653.formatTime(pos));
            } else {
               this.activity.seekBar.setProgress(pos);
               this.activity.updatePositionText("0:00");
            }

            if (this.activity.audioService.isPlaying()) {
               this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000L);
            }
         }
      }

   }
}
