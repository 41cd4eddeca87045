package com.mivorio.dev281819.app309019;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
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
		// Falls back to 300, the field default, when the attribute at index 0 is absent.
		duration = a.getInt(0, 300);
		// Recycle only after every value has been read.
		a.recycle();
		
		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);		
		String message = "SlidingPanel construct isOpen: " + isOpen;
	}

	Animation.AnimationListener animationListener = new PanelAnimationListener(this);
}
