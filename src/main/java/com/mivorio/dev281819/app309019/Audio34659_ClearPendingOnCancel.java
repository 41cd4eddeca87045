/*
 * Dialog cancel listener that clears the activity's infoDialogShown flag;
 * Audio34659_ClearPendingOnClick does the same for button presses, so both the cancel and button
 * paths reset it.
 */
package com.mivorio.dev281819.app309019;

import android.content.DialogInterface;

/**
 * Cancelling the info dialog clears infoDialogShown, which is set just before it is shown.
 */
final class Audio34659_ClearPendingOnCancel implements android.content.DialogInterface.OnCancelListener
{
    final Audio34659 activity;

    Audio34659_ClearPendingOnCancel(final Audio34659 audio)
    {
        activity = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        activity.infoDialogShown = false;
    }
}
