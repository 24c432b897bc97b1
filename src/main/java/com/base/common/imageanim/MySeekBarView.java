/*
 * Wraps SeekBar's change listener so callers receive only the new progress value.
 */
package com.base.common.imageanim;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The brush-size slider of the doodle tools; it reports each progress change, set by the user or by code.
 */
public class MySeekBarView extends SeekBar {

    public interface ProgressListener {
        void onProgressChanged(int progress);
    }

    public MySeekBarView(Context context) {
        super(context);
    }

    public MySeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces any listener set earlier through setOnSeekBarChangeListener; the listener must be
     * non-null, since every progress change calls it.
     */
    public void setOnProgressChangedListener(final ProgressListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is dropped here, so the callee cannot tell a drag from a setProgress
                // call.
                listener.onProgressChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
