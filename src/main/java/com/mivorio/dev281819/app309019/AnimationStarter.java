/*
 * Runnable that starts a stored Animation on a weakly held view, so a pending task doesn't keep
 * the view alive; it does nothing once the view is collected or GONE.
 */
package com.mivorio.dev281819.app309019;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final WeakReference viewRef;
    private final Animation animation;

    public AnimationStarter(View view, Animation anim)
    {
        viewRef = new WeakReference(view);
        animation = anim;
    }

    public final void run()
    {
        View view;
        Animation anim;

        view = (View)viewRef.get();
        anim = animation;
        if(view != null && anim != null && view.getVisibility() != View.GONE) {
            view.startAnimation(anim);
        }
    }
}
