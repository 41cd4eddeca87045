/*
 * Each run shows or hides blinkView according to blinkShow and then inverts blinkShow, so repeated
 * runs alternate the view between visible and invisible.
 */
package com.mivorio.dev281819.app309019;

import android.view.View;

final class IndicatorBlinker implements Runnable {

    final Audio34661 player;

    IndicatorBlinker(Audio34661 audio) {
        player = audio;
    }

    @Override
    public final void run() {
        boolean toggled = false;
        // With no view, the flag is left unchanged as well.
        if (player.blinkView != null) {
            if (player.blinkShow) {
                player.blinkView.setVisibility(View.VISIBLE);
            } else {
                player.blinkView.setVisibility(View.INVISIBLE);
            }
            Audio34661 audio = player;
            if (!player.blinkShow) {
                toggled = true;
            }
            audio.blinkShow = toggled;
        }
    }

}
