/*
 * Turns the user's drags on a SeekBar into seeks on the activity's audio service, and moves the
 * activity's position text along with the thumb. The service is read from the activity on each
 * change, so a service that is disconnected (null) at that moment is simply skipped.
 */
package com.mivorio.dev281819.app309019;

import android.widget.SeekBar;

final class Audio34653_ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
   final Audio34653 activity;

   Audio34653_ProgressSeekListener(Audio34653 _activity) {
      this.activity = _activity;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Only user drags act. The progress updater's own setProgress calls arrive with fromUser
      // false and must not seek.
      if ((fromUser) && (this.activity.audioService != null)) {
         // Seeks only during active playback, but the position text follows the drag either way.
         if (this.activity.isPlaybackActive()) {
            this.activity.audioService.seekTo(progress);
         }

         this.activity.updatePositionText(Audio34653.formatTime(progress));
      }

   }

   /**
    * Nothing happens at touch start or end, because seeking already happens on each progress
    * change.
    */
   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekbar) {
   }
}
