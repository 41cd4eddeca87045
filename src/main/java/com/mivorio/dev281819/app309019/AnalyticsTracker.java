/*
 * Static event log fed by the activities' lifecycle callbacks and session hooks. Every public hook
 * goes through record, which appends one string to a single shared list under the class lock.
 * getCalls hands back a snapshot that later records do not change, and clearCalls empties the log.
 */
package com.mivorio.dev281819.app309019;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for an outside analytics service: nothing leaves the device. Each call is recorded in
 * memory as "<method> <activity class>" (e.g. "onActivityStarted Audio34652", or just
 * "pauseSession") so a test can read what was tracked.
 */
public final class AnalyticsTracker {
    /**
     * Shared by every caller and thread, and touched only inside the synchronized methods. It
     * grows with each tracked call until clearCalls runs.
     */
    private static final List<String> calls = new ArrayList<String>();

    private AnalyticsTracker() {
    }

    /**
     * A copy of the recorded calls, oldest first.
     */
    public static synchronized List<String> getCalls() {
        // The copy is taken under the lock, so a reader can iterate it while other threads keep
        // recording.
        return new ArrayList<String>(calls);
    }

    public static synchronized void clearCalls() {
        calls.clear();
    }

    private static synchronized void record(String call) {
        calls.add(call);
    }

    /**
     * Not synchronized itself, because it only builds the string and the synchronized overload
     * does the append. A null activity throws NullPointerException here, before anything is
     * recorded.
     */
    private static void record(String method, Activity activity) {
        record(method + " " + activity.getClass().getSimpleName());
    }

    public static void onBackPressed(Activity activity) {
        record("onBackPressed", activity);
    }

    public static void onActivityCreated(Activity activity) {
        record("onActivityCreated", activity);
    }

    public static void onActivityDestroyed(Activity activity) {
        record("onActivityDestroyed", activity);
    }

    public static void onActivityPaused(Activity activity) {
        record("onActivityPaused", activity);
    }

    public static void onActivityResumed(Activity activity) {
        record("onActivityResumed", activity);
    }

    public static void onActivityStarted(Activity activity) {
        record("onActivityStarted", activity);
    }

    public static void pauseSession() {
        record("pauseSession");
    }

    public static void restartSession() {
        record("restartSession");
    }

    public static void stopSession() {
        record("stopSession");
    }
}
