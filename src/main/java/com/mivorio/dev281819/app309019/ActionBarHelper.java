/*
 * Static helpers that the player activities call from onCreate, onStart and onOptionsItemSelected.
 * They give the action bar one fixed grey, switch its Up affordance, supply the app name for share
 * text, and route the About menu item to dialog 0.
 */
package com.mivorio.dev281819.app309019;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar chores shared by the players: title, colour and the default options menu.
 */
final class ActionBarHelper {
    /**
     * The action bar colour: the players' frosting grey (0x7f333333), opaque.
     */
    static final int THEME_COLOR = 0xff333333;

    /**
     * Private constructor, because the class holds only static helpers and is never instantiated.
     */
    private ActionBarHelper() {
    }

    /**
     * The app's name, e.g. for share texts. The colour argument does not change it.
     */
    static String getAppName(Context context, int themeColor) {
        return context.getString(R.string.app_name);
    }

    /**
     * Ignores the activity and always returns THEME_COLOR. A caller that keeps -1 as a not-yet-set
     * marker therefore gets the grey on its first call.
     */
    static int getThemeColor(Activity activity) {
        return THEME_COLOR;
    }

    static void setDisplayHomeAsUp(ActionBar actionBar, boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    /**
     * Wraps the ARGB int in a new ColorDrawable on each call. With THEME_COLOR the alpha byte is
     * ff, so the bar is fully opaque and the frosting behind it does not show through.
     */
    static void applyThemeColor(ActionBar actionBar, int color) {
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * Sets the colour again when the activity comes back; the action bar may be null.
     */
    static void refreshThemeColor(ActionBar actionBar, int color) {
        if (actionBar != null) {
            applyThemeColor(actionBar, color);
        }
    }

    /**
     * Handles the default_options_menu items: About shows dialog 0 (the About dialog). Returns
     * false for anything else, Home included, so the caller's default applies.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        return false;
    }
}
