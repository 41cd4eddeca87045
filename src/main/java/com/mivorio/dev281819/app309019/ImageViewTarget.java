/*
 * Puts a loaded drawable into a softly held ImageView, but only while the view's tag is an Integer
 * equal to this target's tag, so a view reused for another icon is left alone.
 */
package com.mivorio.dev281819.app309019;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewTarget implements DrawableTarget {
    private final SoftReference viewRef;
    private final int tag;

    public ImageViewTarget(ImageView view, int newTag)
    {
        viewRef = new SoftReference(view);
        tag = newTag;
    }

    public final void onLoaded(Drawable drawable)
    {
        ImageView view = (ImageView)viewRef.get();
        if(view != null) {
            Object oldTag = view.getTag();
            if(oldTag != null && (oldTag instanceof Integer)) {
                Integer i = (Integer)oldTag;
                // only set the image if the view still waits for this icon
                if(i.intValue() == tag) {
                    // Clearing the tag marks the view as served, so a second delivery for the same
                    // tag does nothing.
                    view.setTag(null);
                    view.setImageDrawable(drawable);
                }
            }
        }
    }
}
