/*
 * Error path of the track-info lookup, tied to the activity it reports to. Running it once ends
 * the visible waiting state of the lookup and leaves a message for the user.
 */
package com.mivorio.dev281819.app309019;

import android.widget.Toast;

final class Audio34653_TrackInfoErrorRunnable implements Runnable {
   final Audio34653 activity;

   Audio34653_TrackInfoErrorRunnable(Audio34653 _activity) {
      this.activity = _activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(Audio34653.GET_METADATA_PROGRESS_DIALOG);
      // Closes dialog 3 and reports the failure; duration 1 is Toast.LENGTH_LONG.
      Toast.makeText(this.activity, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
   }
}
