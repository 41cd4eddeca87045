/*
 * Drains the icon loader's shared request queue in order on a background thread. A position found
 * in the cache is served from there; otherwise it is read from the icon TypedArray, cached, and
 * posted to the loader's handler. run returns once the queue is empty, so later requests need a
 * new pass.
 */
package com.mivorio.dev281819.app309019;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoadingThread implements Runnable {
    final IconLoader owner;

    private IconLoadingThread(IconLoader owner) {
        super();
        this.owner = owner;
    }

    IconLoadingThread(IconLoader owner, final byte b) {
        this(owner);
    }

    public final void run()
    {
        // enqueue takes this same monitor to add a request, so adds wait while a pass runs and two
        // passes never drain the list at once.
        synchronized(this) {
            while(owner.queue.size() > 0)
            {
                IconRequest request = (IconRequest)owner.queue.remove(0);
                if(request == null)
                    continue;
                // contains and get are separate lookups; a null get falls through to a fresh load
                // instead of skipping the request.
                if(owner.cache.contains(request.position))
                {
                    Drawable drawable = owner.cache.get(request.position);
                    if(drawable != null)
                    {
                        owner.handler.post(new DeliverCachedRunnable(this, request));
                        continue;
                    }
                }
                TypedArray typedarray;
                Context context;
                if(owner.contextRef != null)
                    context = (Context)owner.contextRef.get();
                else
                    context = null;
                if(owner.iconsRef != null)
                    typedarray = (TypedArray)owner.iconsRef.get();
                else
                    typedarray = null;
                // the icon array may have been collected; obtain it again
                if(typedarray == null && context != null)
                {
                    owner.reloadIcons(context.getResources());
                    if(owner.iconsRef != null)
                        typedarray = (TypedArray)owner.iconsRef.get();
                }
                // Requests are dropped without a callback when the context or array is gone, the
                // position is negative, or it is at or past the array length; e.g. position 5 in a
                // 3-entry array.
                if(context != null && typedarray != null && request != null && request.position >= 0 && request.position < 0xffffff && request.position < typedarray.length())
                    try {
                        // A position with no drawable throws NotFoundException, which drops the
                        // request and moves on to the next.
                        Drawable drawable = typedarray.getDrawable(request.position);
                        if(drawable != null)
                        {
                            owner.cache.put(request.position, drawable);
                            owner.handler.post(new DeliverDrawableRunnable(this, request, drawable));
                        }
                    }
                    catch (Resources.NotFoundException nfe)
                    {

                    }
            }
        }
    }
}
