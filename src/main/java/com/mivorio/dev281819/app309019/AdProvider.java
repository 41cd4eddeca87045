/*
 * Contract for an ad source. A subclass reports its size and readiness, inflates its view with
 * createView and fills it through bindView. attach places the ad into a container with the given
 * PanelContext and reports whether anything was shown, and isAvailable lets a caller ask per
 * activity beforehand.
 */
package com.mivorio.dev281819.app309019;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the ad providers. No ad network is included: the subclasses (NullInterstitial,
 * NullViewPanel, NullViewPanelAlt) are stand-ins that never show anything.
 */
public abstract class AdProvider {
    protected abstract int getWidth();

    protected abstract int getHeight();

    protected abstract boolean isReady();

    /**
     * Fills a view made by createView; false when there is nothing to show.
     */
    protected abstract boolean bindView(View view);

    public abstract View createView(LayoutInflater inflater);

    public abstract boolean isAvailable(Activity activity);

    /**
     * Shows the ad in the container; false when nothing was shown.
     */
    public abstract boolean attach(Activity activity, ViewGroup container, PanelContext panelContext);
}
