/*
 * Compare-button listener that BeautyMainFragment installs for teeth whitening: showOriginal and
 * showResult switch whether the shared color view draws the original image, and each then
 * invalidates the view so it redraws.
 */
package image.beauty.com.imagebeauty.fragment;

import com.base.common.UI.CompareButton;

final class CompareTouchCallback implements CompareButton.OnCompareTouchListener {
    final BeautyMainFragment fragment;

    CompareTouchCallback(BeautyMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void showOriginal() {
        fragment.activity.colorView.setNeedShowOriginal(true);
        fragment.activity.colorView.invalidate();
    }

    @Override
    public final void showResult() {
        fragment.activity.colorView.setNeedShowOriginal(false);
        fragment.activity.colorView.invalidate();
    }
}
