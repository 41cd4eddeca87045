/*
 * Toggles the blink view's visibility each time it runs. It uses the activity's blinkVisible field
 * as the shared phase, so the view only blinks if the runnable is posted repeatedly.
 */
package com.mivorio.dev281819.app309019;

import android.view.View;

final class Audio34653_BlinkRunnable implements Runnable {
   final Audio34653 activity;

   Audio34653_BlinkRunnable(Audio34653 _activity) {
      this.activity = _activity;
   }

   @Override
   public final void run() {
      // Alternates between VISIBLE (0) and INVISIBLE (4). INVISIBLE keeps the layout space, so
      // nothing shifts while blinking.
      if (this.activity.blinkView != null) {
         if (this.activity.blinkVisible) {
            this.activity.blinkView.setVisibility(View.VISIBLE);
         } else {
            this.activity.blinkView.setVisibility(View.INVISIBLE);
         }

         // The phase flips only when the view exists, so a null view freezes it.
         this.activity.blinkVisible = !this.activity.blinkVisible;
      }
   }
}
