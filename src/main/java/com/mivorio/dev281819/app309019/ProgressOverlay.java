/*
 * Repeats a step given by the caller on a main-looper Handler: tick runs the step and posts itself
 * again, so the loop lasts until stopBlinking removes it.
 */
package com.mivorio.dev281819.app309019;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a blink step every 500 ms on the main thread while playback is paused.
 */
final class ProgressOverlay {
    static final long BLINK_INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable blink;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            blink.run();
            // Posting again after the step keeps 500 ms between runs.
            handler.postDelayed(this, BLINK_INTERVAL_MS);
        }
    };

    ProgressOverlay(Runnable blink) {
        this.blink = blink;
    }

    /**
     * Runs the blink step now and then every 500 ms; a second call restarts the cycle.
     */
    void startBlinking() {
        // Removing first leaves a single pending tick, so repeated starts never run two loops.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    void stopBlinking() {
        handler.removeCallbacks(tick);
    }
}
