/*
 * Receiver that the icon loader's posted runnables hand a loaded drawable to.
 */
package com.mivorio.dev281819.app309019;

import android.graphics.drawable.Drawable;

public interface DrawableTarget {
    public abstract void onLoaded(Drawable drawable);
}
