/*
 * On a click of any dialog button, whichever one it is, clears the activity's showingTrackInfo
 * flag, so the track-info dialog is no longer marked as shown.
 */
package com.mivorio.dev281819.app309019;

import android.content.DialogInterface;

final class ResetFlagClickListener implements DialogInterface.OnClickListener {
   final Audio34653 activity;

   ResetFlagClickListener(Audio34653 _activity) {
      this.activity = _activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingTrackInfo = false;
   }
}
