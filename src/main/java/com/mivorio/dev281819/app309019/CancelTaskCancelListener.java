/*
 * Handles cancelling the metadata progress dialog. If a track-info task exists, it is cancelled
 * with interruption, the activity's track-info state and request are cleared, and the progress
 * dialog is removed; with no task, nothing happens.
 */
package com.mivorio.dev281819.app309019;

import android.content.DialogInterface;

final class CancelTaskCancelListener implements DialogInterface.OnCancelListener {
   final Audio34653 activity;

   CancelTaskCancelListener(Audio34653 _activity) {
      this.activity = _activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if (this.activity.trackInfoTask != null) {
         this.activity.trackInfoTask.cancel(true);
         this.activity.resetTrackInfoState();
         this.activity.endTrackInfoRequest();
         this.activity.removeDialog(Audio34653.GET_METADATA_PROGRESS_DIALOG);
      }

   }
}
