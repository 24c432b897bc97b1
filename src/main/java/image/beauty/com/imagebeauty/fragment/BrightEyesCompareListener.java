/*
 * Compare-button listener for the bright-eyes screen: pressing tells the eye view to draw the
 * original, and releasing switches it back to the result, each followed by invalidate so the view
 * redraws at once.
 */
package image.beauty.com.imagebeauty.fragment;

import com.base.common.UI.CompareButton;

final class BrightEyesCompareListener implements CompareButton.OnCompareTouchListener
{
    final BrightEyesFragment fragment;

    BrightEyesCompareListener(BrightEyesFragment brighteyesfragment)
    {
        fragment = brighteyesfragment;
    }

    @Override
    public void showOriginal()
    {
        fragment.activity.brightEyesView.setNeedShowOriginal(true);
        fragment.activity.brightEyesView.invalidate();
    }

    @Override
    public void showResult()
    {
        fragment.activity.brightEyesView.setNeedShowOriginal(false);
        fragment.activity.brightEyesView.invalidate();
    }
}
