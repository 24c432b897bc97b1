package image.beauty.com.imagebeauty.fragment;

import android.util.TypedValue;
import android.widget.SeekBar;

final class BigEyesFragment$4 implements android.widget.SeekBar.OnSeekBarChangeListener
{
    final BigEyesFragment fragment;
    BigEyesFragment$4( BigEyesFragment bigeyesfragment )
    {
        super();
        this.fragment = bigeyesfragment;
    }

    public void onProgressChanged( SeekBar paramSeekBar, int paramInt, boolean paramBoolean )
    {
        if ( !fragment.autoMode ) {
            // Manual brush size in dp: (progress + 20) / 3 with integer division, e.g. progress 10
            // gives 10 dp, 40 gives 20 dp, then converted to pixels.
            paramInt = (int) TypedValue.applyDimension(1, (paramInt + 20) / 3, fragment.getResources().getDisplayMetrics());
            fragment.activity.bigEyesView.setRadius(paramInt);
            fragment.activity.bigEyesView.setBigEyesSize(paramInt);
        } else {
            // Auto mode re-renders on every progress change, including changes set from code.
            BigEyesFragment.access$1000(fragment, paramSeekBar.getProgress());
            return;
        }
    }

    public void onStartTrackingTouch( SeekBar paramSeekBar )
    {
        if ( fragment.autoMode )
            fragment.activity.bigEyesView.setAuto(true);
    }

    public void onStopTrackingTouch( SeekBar paramSeekBar )
    {

    }
}
