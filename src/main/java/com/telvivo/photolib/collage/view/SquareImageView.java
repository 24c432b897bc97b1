/*
 * An AppCompatImageView that passes its width measure spec for both dimensions, so it lays out as
 * a square whose side follows the width.
 */
package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasure, int heightMeasure) {
        super.onMeasure(widthMeasure, widthMeasure);
    }
}
