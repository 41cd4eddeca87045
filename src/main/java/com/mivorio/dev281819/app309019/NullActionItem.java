/*
 * An InterstitialController that is never available or ready: each override returns false, and
 * load does nothing.
 */
package com.mivorio.dev281819.app309019;

import android.app.Activity;

public final class NullActionItem
extends InterstitialController {
    @Override
    protected final boolean isAvailable(Activity activity) {
        return false;
    }

    @Override
    protected final void load() {
    }

    @Override
    protected final boolean isReady() {
        return false;
    }
}
