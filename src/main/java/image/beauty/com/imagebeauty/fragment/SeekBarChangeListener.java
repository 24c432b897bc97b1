/*
 * Connects the slim slider to SlimFaceFragment. Every progress change, whether from the user or
 * from code, goes to applySlim. When a drag starts in auto mode, the view is switched to auto and
 * given the current control points first.
 */
package image.beauty.com.imagebeauty.fragment;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final SlimFaceFragment fragment;

    SeekBarChangeListener(SlimFaceFragment slimFaceFragment) {
        fragment = slimFaceFragment;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {

        fragment.applySlim(progress);

    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        if (fragment.autoMode) {
            fragment.activity.slimFaceView.setIsAuto(true);
            fragment.activity.slimFaceView.setControlPoints(fragment.leftPoint, fragment.rightPoint);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
