/*
 * Blinks a shared view. Each run applies the activity's blinkVisible flag to blinkView and then
 * inverts the flag, and while blinkView is null nothing changes, including the flag.
 */
package com.mivorio.dev281819.app309019;

import android.view.View;

/**
 * Flips blinkView between visible and invisible on each run. It does not reschedule itself, so
 * whoever posts it sets the blink rate.
 */
final class Audio34659_ToggleVisibilityTask implements Runnable
{
    final Audio34659 player;

    Audio34659_ToggleVisibilityTask(final Audio34659 audio)
    {
        player = audio;
    }

    @Override
    public final void run()
    {
        if (player.blinkView != null) {
            // blinkVisible holds the state to apply now and is inverted afterwards, so successive
            // runs alternate.
            if (player.blinkVisible) {
                player.blinkView.setVisibility(View.VISIBLE);
            }
            else {
                player.blinkView.setVisibility(View.INVISIBLE);
            }
            player.blinkVisible = !player.blinkVisible;
        }
    }
}
