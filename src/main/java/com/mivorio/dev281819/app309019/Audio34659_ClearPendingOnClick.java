/*
 * Button listener that clears infoDialogShown whichever button is pressed, since which is never
 * read; the cancel path is handled by Audio34659_ClearPendingOnCancel.
 */
package com.mivorio.dev281819.app309019;

import android.content.DialogInterface;

/**
 * A button press on the info dialog clears infoDialogShown, the same as the cancel path.
 */
final class Audio34659_ClearPendingOnClick implements android.content.DialogInterface.OnClickListener
{
    final Audio34659 activity;

    Audio34659_ClearPendingOnClick(final Audio34659 audio)
    {
        activity = audio;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        activity.infoDialogShown = false;
    }
}
