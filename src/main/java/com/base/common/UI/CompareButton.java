/*
 * Turns press and release into two callbacks. Touching down shows the original through the
 * listener, and lifting or a cancelled gesture shows the result again, with the pressed state kept
 * in step.
 */
package com.base.common.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The editors' compare button: while it is held the original image shows, on release the result again.
 */
public class CompareButton extends ImageView {

    public interface OnCompareTouchListener {
        void showOriginal();

        void showResult();
    }

    private OnCompareTouchListener listener;

    public CompareButton(Context context) {
        super(context);
    }

    public CompareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompareButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCompareTouchListener(OnCompareTouchListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed; returning true on ACTION_DOWN is what makes the view receive
        // the later UP or CANCEL.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (listener != null) {
                    listener.showOriginal();
                }
                return true;
            case MotionEvent.ACTION_UP:
            // CANCEL is handled like UP so that a gesture taken over by a parent still restores
            // the result.
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (listener != null) {
                    listener.showResult();
                }
                return true;
            default:
                return true;
        }
    }
}
