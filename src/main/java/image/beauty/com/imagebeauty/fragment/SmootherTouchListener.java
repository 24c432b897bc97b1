/*
 * Lets the smoother's touch layout drive its slider. Each touch is copied into an event at the
 * bar's vertical centre, with x clamped to the bar's width, and the bar handles that copy.
 */
package image.beauty.com.imagebeauty.fragment;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

final class SmootherTouchListener implements View.OnTouchListener {
    final SmootherFragment fragment;

    SmootherTouchListener(SmootherFragment smootherFragment) {
        fragment = smootherFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        Rect rect = new Rect();
        fragment.seekBar.getHitRect(rect);
        float centerY = (float) (rect.top + rect.height() / 2);
        // Offset from the bar's left edge: with left 20 and width 300, x 10 becomes 0 and x 400
        // becomes 300.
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
