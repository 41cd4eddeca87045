/*
 * When a dialog is cancelled, clears the activity's showingTrackInfo flag, so the track-info
 * dialog is no longer marked as shown.
 */
package com.mivorio.dev281819.app309019;

import android.content.DialogInterface;

final class ResetFlagCancelListener implements DialogInterface.OnCancelListener {
   final Audio34653 activity;

   ResetFlagCancelListener(Audio34653 _activity) {
      this.activity = _activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo = false;
   }
}
