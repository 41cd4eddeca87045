/*
 * Status bar colouring for activities, matching the action bar.
 */
package com.mivorio.dev281819.app309019;

import android.app.Activity;
import android.os.Build;

/**
 * Gives the window the theme colour the action bar has.
 */
final class ThemeHelper {
    private ThemeHelper() {
    }

    /**
     * Colours the status bar (Android 5.0 and later) with ActionBarHelper's theme colour.
     */
    static void apply(Activity activity) {
        // Window.setStatusBarColor exists only from API 21, so older versions keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ActionBarHelper.getThemeColor(activity));
        }
    }
}
