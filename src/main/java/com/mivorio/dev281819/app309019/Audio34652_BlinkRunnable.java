/*
 * Each run flips the activity's time label between shown and hidden, using the shared blinkVisible
 * flag, so repeated runs make the label blink. A run does nothing while the label is null.
 */
package com.mivorio.dev281819.app309019;

import android.view.View;

final class Audio34652_BlinkRunnable implements Runnable {
    final Audio34652 audio;

    Audio34652_BlinkRunnable(Audio34652 audio)
    {
        super();
        this.audio = audio;
    }

    public final void run()
    {
        // toggle the time display on each run
        if(audio.timeCurrentView != null)
        {
            // The flag holds the state to apply next; 0 is View.VISIBLE and 4 is View.INVISIBLE,
            // which keeps the layout space.
            if(audio.blinkVisible)
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            // The flag is flipped after use. Starting from false, the first run hides the label
            // and the next one shows it.
            audio.blinkVisible = ! audio.blinkVisible;
        }
    }
}
