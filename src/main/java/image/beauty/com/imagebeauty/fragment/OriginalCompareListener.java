/*
 * Drives the compare button for face slimming: pressing makes the slim view draw the original
 * image, and lifting returns it to the edited result. Each change invalidates the view so it
 * redraws at once.
 */
package image.beauty.com.imagebeauty.fragment;

import com.base.common.UI.CompareButton;

final class OriginalCompareListener implements CompareButton.OnCompareTouchListener {
    final SlimFaceFragment fragment;

    OriginalCompareListener(SlimFaceFragment slimFaceFragment) {
        fragment = slimFaceFragment;
    }

    //按下，显示原图
    @Override
    public final void showOriginal() {
        fragment.activity.slimFaceView.setNeedShowOriginal(true);
        fragment.activity.slimFaceView.invalidate();
    }

    //手势抬起，关闭原图显示
    @Override
    public final void showResult() {
        fragment.activity.slimFaceView.setNeedShowOriginal(false);
        fragment.activity.slimFaceView.invalidate();
    }
}
