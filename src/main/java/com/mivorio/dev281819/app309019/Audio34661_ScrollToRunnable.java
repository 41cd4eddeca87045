/*
 * When posted to a view, restores the track info scroll position of the given ScrollView.
 */
package com.mivorio.dev281819.app309019;

import android.widget.ScrollView;

/**
 * Scrolls to the saved infoScrollY offset. The horizontal offset is always 0.
 */
final class Audio34661_ScrollToRunnable implements Runnable {

    final Audio34661 player;
    final ScrollView scrollView;

    Audio34661_ScrollToRunnable(Audio34661 audio, ScrollView scrollView) {
        player = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // infoScrollY is read when run() executes rather than at construction, so the offset saved
        // last is the one that applies.
        scrollView.scrollTo(0, player.infoScrollY);
    }

}
