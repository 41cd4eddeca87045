/*
 * Posted to the icon loader's handler after a fresh load, so the target gets the drawable on the
 * handler's thread instead of the loading thread; a null target is skipped.
 */
package com.mivorio.dev281819.app309019;

import android.graphics.drawable.Drawable;

final class DeliverDrawableRunnable implements Runnable {
    final IconLoadingThread runner;
    final IconRequest request;
    final Drawable drawable;

    DeliverDrawableRunnable(IconLoadingThread runner, IconRequest request, Drawable drawable)
    {
        super();
        this.runner = runner;
        this.request = request;
        this.drawable = drawable;
    }

    public final void run()
    {
        if(request.callback != null)
            request.callback.onLoaded(drawable);
    }
}
