package com.ss.camera.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The exposure bar of the camera page.
 */
public class MySeekBar extends SeekBar {

    public MySeekBar(Context context) {
        super(context);
    }

    /**
     * This constructor is the one used when the bar is inflated from a layout.
     */
    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
