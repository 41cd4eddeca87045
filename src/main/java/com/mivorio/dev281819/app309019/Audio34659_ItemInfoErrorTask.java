/*
 * Error path of the metadata load: it removes the progress dialog and reports through a toast,
 * leaving infoTask and the info fields untouched, unlike the success paths.
 */
package com.mivorio.dev281819.app309019;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports the failure as a toast.
 */
final class Audio34659_ItemInfoErrorTask implements Runnable
{
    final Audio34659 activity;

    Audio34659_ItemInfoErrorTask(final Audio34659 audio)
    {
        activity = audio;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(Audio34659.GET_METADATA_PROGRESS_DIALOG);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
