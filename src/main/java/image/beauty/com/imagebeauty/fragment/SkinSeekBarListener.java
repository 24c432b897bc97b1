/*
 * Forwards every progress change, whether made by the user or by code, to the fragment's
 * applyWhiteSkin, which reads the slider value itself; tracking start and stop are ignored.
 */
package image.beauty.com.imagebeauty.fragment;

import android.widget.SeekBar;

class SkinSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final BrightSkinFragment fragment;

    SkinSeekBarListener(BrightSkinFragment brightskinfragment)
    {
        fragment = brightskinfragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        fragment.applyWhiteSkin();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
