/*
 * A LinearLayout whose constructor reads an animation duration from its XML attributes and loads a
 * fade animation resource. A nested saved-state class carries one int through a Parcel after the
 * base view state.
 */
package com.mivorio.dev281819.app309019;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
	private int duration = 300;
	private boolean isOpen = false;
	private Animation fadeAnimation = null;
	
	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// get custom attributes
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		// Falls back to 300, the field default, when the attribute is absent.
		duration = a.getInt(R.styleable.SlidingPanel_animationDuration, 300);
		// Recycling returns the TypedArray to the shared pool, so the duration must be read before
		// this call.
		a.recycle();
		
		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);		
	}

	Animation.AnimationListener animationListener = new PanelAnimationListener(this);

	static class SavedState extends View.BaseSavedState
	{
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();
		int savedValue;

		private SavedState(Parcel in)
		{
			super(in);
			// Reads the int after the base state, in the same order that writeToParcel writes it.
			this.savedValue = in.readInt();
		}

		// used by the creator to reach the private constructor
		SavedState(Parcel in, byte marker)
		{
			this(in);
		}

		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			super.writeToParcel(out, flags);
			out.writeInt(this.savedValue);
		}
	}
}
