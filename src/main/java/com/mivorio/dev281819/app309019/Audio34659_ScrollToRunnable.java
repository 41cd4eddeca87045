/*
 * Scrolls the ScrollView given at construction to x 0 and activity.infoScrollY when run.
 */
package com.mivorio.dev281819.app309019;

import android.widget.ScrollView;

/**
 * Restores the info view's vertical scroll offset.
 */
final class Audio34659_ScrollToRunnable implements Runnable
{
    final Audio34659 activity;
    final ScrollView scrollView;

    Audio34659_ScrollToRunnable(final Audio34659 audio, final ScrollView scrollView)
    {
        activity = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        // infoScrollY is read when this runs, not when it was built, so the latest saved offset
        // applies.
        scrollView.scrollTo(0, activity.infoScrollY);
    }
}
