package com.base.common.UI;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A label with an icon above it (the home page buttons).
 */
public class TextDrawable extends TextView {

    public TextDrawable(Context context) {
        super(context);
    }

    public TextDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextDrawable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Puts the drawable above the text, at the bounds already set on it. */
    public void setDrawable(Drawable drawable) {
        // Top slot only; left, right and bottom are cleared. A drawable without bounds takes no
        // space; null removes the icon.
        setCompoundDrawables(null, drawable, null, null);
    }
}
