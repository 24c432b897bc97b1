/*
 * Widens the whitening slider's touch area: touches on the surrounding layout are rewritten in
 * slider coordinates and passed to the slider, so a press anywhere along the strip moves it.
 */
package image.beauty.com.imagebeauty.fragment;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

class SkinTouchListener implements View.OnTouchListener
{
    final BrightSkinFragment fragment;

    SkinTouchListener(BrightSkinFragment brightskinfragment)
    {
        fragment = brightskinfragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        Rect rect = new Rect();
        fragment.skinSeekBar.getHitRect(rect);
        // Y is pinned to the slider's vertical middle.
        float fY = rect.top + rect.height() / 2;// 定点y
        // X is made relative to the slider and clamped to 0..width, so a touch at x 20 with the
        // slider's left edge at 40 becomes 0.
        float fTmpX = motionevent.getX() - rect.left;// 相对进度条左边的x
        // x超出左边界处理
        if (fTmpX < 0) fTmpX = 0;
        // x超出右边界处理
        else if (fTmpX > rect.width()) fTmpX = rect.width();
        // The new event keeps the original timing, action and meta state, with only the position
        // replaced.
        MotionEvent event = MotionEvent.obtain(motionevent.getDownTime(), motionevent.getEventTime(), motionevent.getAction(), fTmpX, fY,
                motionevent.getMetaState());
        return fragment.skinSeekBar.onTouchEvent(event);
    }
}
