/*
 * When the dialog is cancelled, interrupts the pending track-info task, clears the task and item
 * references, and removes the metadata progress dialog. Does nothing if no task is pending.
 */
package com.mivorio.dev281819.app309019;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {

    final Audio34661 player;

    CancelTaskListener(Audio34661 activity) {
        player = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (player.trackInfoTask != null) {
            player.trackInfoTask.cancel(true);
            player.trackInfoItem = null;
            player.trackInfoTask = null;
            player.removeDialog(Audio34661.GET_METADATA_PROGRESS_DIALOG);
        }
    }

}
