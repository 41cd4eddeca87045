/*
 * Dialog cancel handler that tells the audio screen track info is no longer shown by clearing its
 * showingTrackInfo flag.
 */
package com.mivorio.dev281819.app309019;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final Audio34652 audio;

    CancelListener(Audio34652 audio)
    {
        super();
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }
}
