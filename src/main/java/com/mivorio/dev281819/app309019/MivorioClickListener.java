/*
 * Opens a market URI built from the running package name, so the link follows whatever package id
 * the app is built with.
 */
package com.mivorio.dev281819.app309019;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the app's own store page when the About dialog's developer logo or banner is tapped.
 */
final class MivorioClickListener implements View.OnClickListener {
    /**
     * Held only to read the package name and to start the activity.
     */
    final Context context;

    MivorioClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app is installed: the tap does nothing.
            e.printStackTrace();
        }
    }
}
