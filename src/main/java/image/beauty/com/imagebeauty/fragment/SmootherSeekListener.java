/*
 * Runs SmootherFragment.applySmooth on every slider change, whether from the user or from code.
 * applySmooth reads the value from the slider itself, so the progress argument is not passed on.
 */
package image.beauty.com.imagebeauty.fragment;

import android.widget.SeekBar;

final class SmootherSeekListener implements SeekBar.OnSeekBarChangeListener {
    final SmootherFragment fragment;

    SmootherSeekListener(SmootherFragment smootherFragment) {
        fragment = smootherFragment;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        fragment.applySmooth();
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
