/*
 * Cache of drawables keyed by an int position, as the icon loader uses it.
 */
package com.mivorio.dev281819.app309019;

import android.graphics.drawable.Drawable;

public interface DrawableCache
{
    public abstract Drawable get(int i);

    public abstract void put(int i, Drawable drawable);

    public abstract boolean contains(int i);
}
