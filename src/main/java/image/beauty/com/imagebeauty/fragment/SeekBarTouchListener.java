/*
 * Lets a larger touch area drive the slim slider by rewriting each touch into a copy aimed at the
 * bar. In the copy, x is clamped to the bar's width and y is fixed on the bar's vertical centre.
 */
package image.beauty.com.imagebeauty.fragment;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

final class SeekBarTouchListener implements View.OnTouchListener {
    final SlimFaceFragment fragment;

    SeekBarTouchListener(SlimFaceFragment slimFaceFragment) {
        fragment = slimFaceFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        Rect rect = new Rect();
        fragment.seekBar.getHitRect(rect);
        float centerY = (float) (rect.top + rect.height() / 2);
        // Measured from the bar's left edge: with left 20 and width 300, a touch at x 10 gives 0
        // and one at x 400 gives 300.
        float offsetX = (float) event.getX() - (float) rect.left;
        float clampedX;
        if (offsetX < 0.0F) {
            clampedX = 0.0F;
        } else if (offsetX > (float) rect.width()) {
            clampedX = (float) rect.width();
        } else {
            clampedX = offsetX;
        }
        MotionEvent seekEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(),
                clampedX, centerY, event.getMetaState());
        return fragment.seekBar.onTouchEvent(seekEvent);
    }
}
