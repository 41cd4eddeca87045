/*
 * Posted to the icon loader's handler on a cache hit; on that thread it reads the request's
 * position from the cache again and passes a non-null drawable to the target, if one is set.
 */
package com.mivorio.dev281819.app309019;

import android.graphics.drawable.Drawable;

final class DeliverCachedRunnable implements Runnable {
    final IconLoadingThread runner;
    final IconRequest request;

    DeliverCachedRunnable(IconLoadingThread runner, IconRequest request)
    {
        super();
        this.runner = runner;
        this.request = request;
    }

    public final void run()
    {
        if(request.callback != null)
        {
            Drawable drawable = runner.owner.cache.get(request.position);
            if(drawable != null)
                request.callback.onLoaded(drawable);
        }
    }
}
