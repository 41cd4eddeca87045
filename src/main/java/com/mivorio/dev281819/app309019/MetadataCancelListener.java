/*
 * Cancel handler for the metadata progress dialog: if a load is pending, it cancels the task with
 * interruption allowed, clears the pending item and task, and removes the dialog.
 */
package com.mivorio.dev281819.app309019;

import android.content.DialogInterface;

final class MetadataCancelListener implements DialogInterface.OnCancelListener {
    final Audio34652 audio;

    MetadataCancelListener(Audio34652 audio)
    {
        super();
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog)
    {
        if(audio.trackInfoTask != null)
        {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoItem = null;
            audio.trackInfoTask = null;
            audio.removeDialog(Audio34652.GET_METADATA_PROGRESS_DIALOG);
        }
    }
}
