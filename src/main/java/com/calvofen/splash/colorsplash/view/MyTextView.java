/*
 * TextView that can take focus and always reports itself focused, so focus-dependent TextView
 * behaviour acts as if it had focus.
 */
package com.calvofen.splash.colorsplash.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView  extends TextView {
	public MyTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		 setFocusable(true);
	}
	
	public MyTextView(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		setFocusable(true);
	}
	
	/**
	 * Ignores the real focus state and returns true in every case.
	 */
	public boolean isFocused() { 
	    return true; 
	} 
	
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) { 
	     super.onFocusChanged(focused, direction, previouslyFocusedRect); 
	} 
}
