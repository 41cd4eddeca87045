/*
 * Completes a panel close: the view stays visible while the animation runs, and only when it ends
 * does GONE remove it from layout.
 */
package com.mivorio.dev281819.app309019;

import android.view.View;
import android.view.animation.Animation;

/**
 * Listens to the panel's closing animation and hides the panel once it ends.
 */
final class PanelAnimationListener implements Animation.AnimationListener {
    final SlidingPanel panel;

    PanelAnimationListener(SlidingPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        panel.setVisibility(View.GONE);
    }

    /**
     * The other two callbacks are empty because only the end matters here.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
