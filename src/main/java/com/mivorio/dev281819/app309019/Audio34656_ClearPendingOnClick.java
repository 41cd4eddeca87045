/*
 * Button listener for the track-info dialog. The which argument is ignored, so any button clears
 * the flag, and the AlertDialog then dismisses itself.
 */
package com.mivorio.dev281819.app309019;

import android.content.DialogInterface;

/**
 * A button press on the info dialog clears showingTrackInfo, the same as the cancel path.
 */
final class Audio34656_ClearPendingOnClick implements android.content.DialogInterface.OnClickListener
{
    final Audio34656 activity;

    Audio34656_ClearPendingOnClick(final Audio34656 audio)
    {
        activity = audio;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        activity.showingTrackInfo = false;
    }
}
