/*
 * Scrolls a view to x 0 and the saved track info offset trackInfoScrollY when run.
 */
package com.mivorio.dev281819.app309019;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Audio34652 audio;
    final ScrollView scrollView;

    ScrollRunnable(Audio34652 audio, ScrollView scrollView)
    {
        super();
        this.audio = audio;
        this.scrollView = scrollView;
    }

    public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
