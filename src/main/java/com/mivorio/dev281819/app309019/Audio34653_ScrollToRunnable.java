/*
 * A Runnable meant to be posted to a ScrollView. When it runs, it scrolls that view to the offset
 * kept in the activity's trackInfoScrollY field at that moment, not at the time it was posted.
 */
package com.mivorio.dev281819.app309019;

import android.widget.ScrollView;

final class Audio34653_ScrollToRunnable implements Runnable {
   final Audio34653 activity;
   final ScrollView scrollView;

   Audio34653_ScrollToRunnable(Audio34653 _activity, ScrollView _scrollView) {
      this.activity = _activity;
      this.scrollView = _scrollView;
   }

   @Override
   public final void run() {
      // Restores the saved vertical scroll of the info view; the horizontal offset is always 0.
      this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
   }
}
