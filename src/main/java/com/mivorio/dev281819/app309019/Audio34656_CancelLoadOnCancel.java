/*
 * Cancel listener for the track-info progress dialog. It keeps the activity and works only through
 * that activity's fields and static helpers.
 */
package com.mivorio.dev281819.app309019;

import android.content.DialogInterface;

/**
 * Cancelling dialog 3 stops the pending info load and resets its state.
 */
final class Audio34656_CancelLoadOnCancel implements android.content.DialogInterface.OnCancelListener
{
    final Audio34656 activity;

    Audio34656_CancelLoadOnCancel(final Audio34656 audio)
    {
        activity = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        // With no pending task, nothing is reset and the progress dialog is not removed.
        if (activity.trackInfoTask != null) {
            // The task is cancelled first, with interruption allowed. Only then do the reset and
            // clear helpers run and dialog 3 get removed, so the next showDialog rebuilds it.
            activity.trackInfoTask.cancel(true);
            Audio34656.resetInfoDialog(activity);
            Audio34656.clearInfoTask(activity);
            activity.removeDialog(Audio34656.GET_METADATA_PROGRESS_DIALOG);
        }
    }
}
