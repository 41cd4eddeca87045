/*
 * A button click on the dialog clears the player's trackInfoShown flag and does nothing else.
 */
package com.mivorio.dev281819.app309019;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {

    final Audio34661 player;

    DialogDismissListener(Audio34661 activity) {
        player = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        player.trackInfoShown = false;
    }

}
