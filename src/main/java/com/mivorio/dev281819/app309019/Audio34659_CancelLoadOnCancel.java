/*
 * Aborts the activity's metadata load on dialog cancel: the running infoTask is cancelled with
 * interruption allowed, the info dialog state reset, the task reference cleared and the progress
 * dialog removed.
 */
package com.mivorio.dev281819.app309019;

import android.content.DialogInterface;

/**
 * Cancelling dialog 3 stops the pending info load and resets its state.
 */
final class Audio34659_CancelLoadOnCancel implements android.content.DialogInterface.OnCancelListener
{
    final Audio34659 activity;

    Audio34659_CancelLoadOnCancel(final Audio34659 audio)
    {
        activity = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        // With no pending task, nothing is reset and the progress dialog is not removed.
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            Audio34659.resetInfoDialog(activity);
            Audio34659.clearInfoTask(activity);
            // removeDialog discards the dialog, so the next showDialog builds it anew.
            activity.removeDialog(Audio34659.GET_METADATA_PROGRESS_DIALOG);
        }
    }
}
