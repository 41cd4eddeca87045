/*
 * An AdProvider that offers nothing. It reports not ready and not available, and createView
 * returns null. attach and bindView return false without acting, and the size is zero by zero.
 * Each override returns a constant, so instances hold no state.
 */
package com.mivorio.dev281819.app309019;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NullViewPanelAlt extends AdProvider {
    @Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    protected final boolean bindView(View view) {
        return false;
    }

    @Override
    protected final int getWidth() {
        return 0;
    }

    @Override
    protected final int getHeight() {
        return 0;
    }

    @Override
    public final View createView(LayoutInflater layoutInflater) {
        return null;
    }

    @Override
    public final boolean attach(Activity activity, ViewGroup viewGroup, PanelContext panelContext) {
        return false;
    }

    @Override
    public final boolean isAvailable(Activity activity) {
        return false;
    }
}
