/*
 * Lays the view out like a PuzzleView, then forces the height to equal the measured width, so the
 * height spec is ignored and the view is always square.
 */
package com.telvivo.photolib.puzzle;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 方形拼图缩略图: a PuzzleView as high as it is wide.
 */
public class RatioPuzzleView extends PuzzleView {

    public RatioPuzzleView(Context context) {
        super(context);
    }

    public RatioPuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
