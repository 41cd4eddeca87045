/*
 * Dialog button handler that clears the audio screen's showingTrackInfo flag whichever button was
 * pressed.
 */
package com.mivorio.dev281819.app309019;

import android.content.DialogInterface;

final class ClickListener implements DialogInterface.OnClickListener {
    final Audio34652 audio;

    ClickListener(Audio34652 audio)
    {
        super();
        this.audio = audio;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }
}
