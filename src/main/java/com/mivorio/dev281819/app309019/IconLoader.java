package com.mivorio.dev281819.app309019;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {

    /**
     * new Handler() binds to the constructing thread's Looper, so the loader must be built on a
     * thread with one. Queued results are posted back to that thread.
     */
    IconLoader(DrawableCache cache, Context context) {
        handler = new Handler();
        queueRunner = new IconLoadingThread(this, (byte)0);
        contextRef = null;
        iconsRef = null;
        iconsResId = 0;
        // The thread is started by enqueue.
        thread = new Thread(queueRunner);
        this.cache = cache;
        queue = new ArrayList();
        iconsResId = R.array.activity_icons;
        contextRef = new WeakReference(context);
        Resources resources = context.getResources();
        // The icon array is held only weakly. The loading loop obtains it again if it has been
        // collected.
        if(resources != null)
            iconsRef = new WeakReference(resources.obtainTypedArray(R.array.activity_icons));
    }

    /**
     * Queues the icon at this position of the icon array; the target gets it on the handler's
     * thread. run() returns once the queue is empty, so each request starts a pass of its own.
     */
    final void enqueue(int position, DrawableTarget callback)
    {
        IconRequest request = new IconRequest(this, (byte)0);
        request.position = position;
        request.callback = callback;
        synchronized(queueRunner) {
            queue.add(request);
        }
        if(thread.getState() != Thread.State.NEW)
            thread = new Thread(queueRunner);
        thread.start();
    }

    /**
     * Safe to call when the array was never obtained or has already been collected.
     */
    public final void recycleIcons()
    {
        if(iconsRef != null)
        {
            TypedArray typedarray = (TypedArray)iconsRef.get();
            if(typedarray != null)
                typedarray.recycle();
        }
    }

    /**
     * The old array is recycled before a new one is obtained from the same resource id.
     */
    public final void reloadIcons(Resources resources)
    {
        recycleIcons();
        if(resources != null)
            iconsRef = new WeakReference(resources.obtainTypedArray(iconsResId));
    }

    final Handler handler;
    final DrawableCache cache;
    final ArrayList queue;
    final IconLoadingThread queueRunner;
    WeakReference contextRef;
    WeakReference iconsRef;
    private int iconsResId;
    Thread thread;
}
