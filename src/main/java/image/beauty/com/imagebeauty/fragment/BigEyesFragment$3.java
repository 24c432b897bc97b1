package image.beauty.com.imagebeauty.fragment;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

final class BigEyesFragment$3 implements android.view.View.OnTouchListener
{
    final BigEyesFragment fragment;
    BigEyesFragment$3( BigEyesFragment bigeyesfragment )
    {
        super();
        this.fragment = bigeyesfragment;
    }

    public boolean onTouch( View paramView, MotionEvent event )
    {
        Rect rectf = new Rect();
        fragment.seekBar.getHitRect(rectf);
        // Touches anywhere on the view are forwarded to the seek bar at its vertical middle, with
        // x clamped to the bar width, so a drag outside the bar still moves it.
        float f1 = rectf.top + rectf.height() / 2;
        float f = event.getX() - rectf.left;
        if ( f < 0.0F )
            f = 0.0F;
        else if ( f > rectf.width() )
            f = rectf.width();
        MotionEvent seekBarEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), f, f1,
                event.getMetaState());
        return fragment.seekBar.onTouchEvent(seekBarEvent);
    }
}
