/*
 * DrawableCache backed by a string-keyed bitmap LruCache, using the position's decimal string as
 * key (position 7 gives "7"). put stores a bitmap, and get wraps it in a new BitmapDrawable on
 * each call using the context's resources, so callers get separate drawables over one shared
 * bitmap.
 */
package com.mivorio.dev281819.app309019;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache {
    public LruDrawableCache(Context context) {
        contextRef = null;
        cache = new LruCache(context);
        contextRef = new WeakReference(context);
    }

    public final Drawable get(int position)
    {
        Bitmap b = cache.get(Integer.toString(position));
        Resources res = null;
        if(contextRef != null)
        {
            Context c = (Context)contextRef.get();
            if(c != null)
                res = c.getResources();
        }
        Drawable drawable = null;
        // Once the context is collected there are no resources, so get returns null even though
        // the bitmap is still cached and contains still reports it present.
        if(b != null && res != null)
            drawable = new BitmapDrawable(res, b);
        return drawable;
    }

    public final void put(int position, Drawable drawable)
    {
        Bitmap bitmap;
        if(drawable instanceof BitmapDrawable)
        {
            BitmapDrawable bd = (BitmapDrawable)drawable;
            bitmap = bd.getBitmap();
        } else
        {
            // render other drawables into a bitmap of at least 1x1
            int width = drawable.getIntrinsicWidth();
            // A drawable with no intrinsic size, such as a color, reports -1; the floor of 1 keeps
            // createBitmap from being given a zero or negative size.
            if(width <= 0)
                width = 1;
            int height = drawable.getIntrinsicHeight();
            if(height <= 0)
                height = 1;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        if(bitmap != null)
            cache.set(Integer.toString(position), bitmap);
    }

    public final boolean contains(int position)
    {
        return cache.get(Integer.toString(position)) != null;
    }

    private final LruCache cache;
    private WeakReference contextRef;
}
