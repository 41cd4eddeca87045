/*
 * Cancel listener for the track-info dialog. Cancelling covers closing without a button, such as
 * the back key, which the click listener never sees.
 */
package com.mivorio.dev281819.app309019;

import android.content.DialogInterface;

/**
 * Cancelling the info dialog clears showingTrackInfo, which is set just before it is shown.
 */
final class Audio34656_ClearPendingOnCancel implements android.content.DialogInterface.OnCancelListener
{
    final Audio34656 activity;

    Audio34656_ClearPendingOnCancel(final Audio34656 audio)
    {
        activity = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }
}
