/*
 * Closes the metadata progress dialog and shows a long toast saying that track info could not be
 * fetched for the item.
 */
package com.mivorio.dev281819.app309019;

import android.widget.Toast;

final class TrackInfoErrorNotifier implements Runnable {

    final Audio34661 activity;

    TrackInfoErrorNotifier(Audio34661 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio34661.GET_METADATA_PROGRESS_DIALOG);
        Toast.makeText(activity, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }

}
