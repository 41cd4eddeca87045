/*
 * A static helper whose only state is the context set by init(); isAvailable() fails with a
 * NullPointerException if it is called first.
 */
package com.mivorio.dev281819.app309019;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks for the download cache. AudioCacheService.onCreate calls init() with its
 * context before anything asks.
 */
final class ConnectivityHelper {

    private static Context context;

    static void init(Context context) {
        // The application context lives as long as the process, so the static field does not keep
        // the service itself alive.
        ConnectivityHelper.context = context.getApplicationContext();
    }

    /** True when a network is connected. */
    static boolean isAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
