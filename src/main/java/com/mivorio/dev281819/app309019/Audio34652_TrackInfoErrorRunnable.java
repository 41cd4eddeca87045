/*
 * Runs on the activity's handler when track info cannot be fetched. It removes the progress
 * dialog, so the managed dialog is discarded rather than just hidden, and then shows a long error
 * toast.
 */
package com.mivorio.dev281819.app309019;

import android.widget.Toast;

final class Audio34652_TrackInfoErrorRunnable implements Runnable {
    final Audio34652 audio;

    Audio34652_TrackInfoErrorRunnable(Audio34652 audio)
    {
        super();
        this.audio = audio;
    }

    public final void run()
    {
        audio.removeDialog(Audio34652.GET_METADATA_PROGRESS_DIALOG);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(audio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
