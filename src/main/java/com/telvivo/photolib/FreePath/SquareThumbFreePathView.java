/*
 * Square, non-interactive variant of the collage view for thumbnails: touches are ignored and
 * measurement forces equal width and height.
 */
package com.telvivo.photolib.FreePath;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SquareThumbFreePathView extends FreePathView {


	public SquareThumbFreePathView(Context context) {
		super(context);
	}

	public SquareThumbFreePathView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareThumbFreePathView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}


	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Uses the smaller measured side, so 300x200 becomes 200x200.
        int square = width > height ? height : width;
        setMeasuredDimension(square, square);
    }


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}



}
