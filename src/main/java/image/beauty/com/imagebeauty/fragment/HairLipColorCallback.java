/*
 * Stroke listener that BeautyMainFragment installs for teeth whitening: when a finger stroke on
 * the color view finishes, it shows the activity's compare button if the button is not already
 * shown.
 */
package image.beauty.com.imagebeauty.fragment;

import android.view.View;

import image.beauty.com.imagebeauty.view.HairAndLipColorView;

final class HairLipColorCallback implements HairAndLipColorView.OnFingerTouchListener {
    final BeautyMainFragment fragment;

    HairLipColorCallback(BeautyMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onStrokeFinished() {
        if (!fragment.activity.compareButton.isShown()) {
            fragment.activity.compareButton.setVisibility(View.VISIBLE);
        }
    }
}
