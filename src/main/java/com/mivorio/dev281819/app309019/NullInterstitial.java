/*
 * An AdProvider that never shows anything: it reports zero size, is never ready or available,
 * creates no view, and refuses to bind or attach, so each check a caller makes on it fails.
 */
package com.mivorio.dev281819.app309019;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NullInterstitial extends AdProvider {
	public NullInterstitial() { }

	@Override protected final int getWidth() { return 0; }
	@Override protected final int getHeight() { return 0; }
	@Override protected final boolean isReady() { return false; }
	@Override protected final boolean bindView(View view) { return false; }
	
	@Override public final View createView(LayoutInflater inflater) { return null; }

	@Override
	public final boolean isAvailable(Activity ctx) {
		return false;
	}
	
	@Override
	public final boolean attach(Activity ctx, ViewGroup container, PanelContext pctx) {
		return false;
	}
}
