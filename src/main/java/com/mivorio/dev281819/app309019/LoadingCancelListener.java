/*
 * Cancelling the dialog clears the player's trackInfoShown flag, the same effect a
 * DialogDismissListener button click has.
 */
package com.mivorio.dev281819.app309019;

import android.content.DialogInterface;

final class LoadingCancelListener implements DialogInterface.OnCancelListener {

    final Audio34661 player;

    LoadingCancelListener(Audio34661 activity) {
        player = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        player.trackInfoShown = false;
    }

}
