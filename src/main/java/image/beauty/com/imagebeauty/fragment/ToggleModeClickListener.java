/*
 * Switches face slimming between auto mode, where the slider sets the strength of the landmark
 * warp, and manual mode, where it sets the slim view's radius. Four branches cover whether a face
 * was found, crossed with the current mode. Entering manual mode clears the activity's history,
 * shows undo and logs an analytics event. Every branch sets the mode icon, label, slider and
 * layouts, and afterwards the view's action stack is cleared and the view redrawn.
 */
package image.beauty.com.imagebeauty.fragment;

import android.view.View;

import com.umeng.analytics.MobclickAgent;

import image.beauty.com.imagebeauty.R;

final class ToggleModeClickListener implements View.OnClickListener {
    final SlimFaceFragment fragment;

    ToggleModeClickListener(SlimFaceFragment slimFaceFragment) {
        fragment = slimFaceFragment;
    }

    @Override
    public final void onClick(View view) {

        if (fragment.activity.faceDetected) {//有人脸

            if (fragment.autoMode) {
                //当前模式：自动，切换到手动
                /**
                 * 切换到通用模式，清除原来的记录
                 */
                fragment.activity.clearHistory();

                // autoMode changes before the slider is rescaled, so a change listener that fires
                // on setProgress takes the manual path in applySlim instead of starting a warp.
                fragment.autoMode = false;


                fragment.activity.undoButton.setVisibility(View.VISIBLE);
                // Icon and label now show auto: they name the mode that a further click switches
                // to.
                fragment.modeIcon.setImageResource(R.drawable.ic_beauty_auto_select);
                fragment.modeLabel.setText(R.string.auto);

                fragment.seekLayout.setVisibility(View.GONE);

                // A range of 0..80 starting at 50 gives a radius of 100, and 50..130 overall.
                fragment.seekBar.setMax(80);
                fragment.seekBar.setProgress(50);
                fragment.activity.slimFaceView.setManualR(fragment.seekBar.getProgress() + 50);

                fragment.activity.slimFaceView.setIsAuto(false);

                MobclickAgent.onEvent(fragment.getContext(), "beauty_click_facelift_manual");

            } else {

                fragment.autoMode = true;

                fragment.activity.undoButton.setVisibility(View.GONE);
                fragment.modeIcon.setImageResource(R.drawable.ic_beauty_manual_select);
                fragment.modeLabel.setText(R.string.manual);


                // Restores the auto range from maxRange; for example, maxRange 100 gives 0..50
                // starting at 25.
                fragment.seekBar.setMax(fragment.maxRange / 2);
                fragment.seekBar.setProgress(fragment.seekBar.getMax() / 2);


                fragment.seekLayout.setVisibility(View.VISIBLE);

                fragment.activity.slimFaceView.setIsAuto(true);
            }

        } else {
            if (fragment.autoMode) {
                /**
                 * 切换到通用模式，清除原来的记录
                 */
                fragment.activity.clearHistory();

                fragment.autoMode = false;


                fragment.activity.undoButton.setVisibility(View.VISIBLE);
                fragment.seekBar.setMax(80);
                fragment.seekBar.setProgress(50);
                fragment.activity.slimFaceView.setManualR(fragment.seekBar.getProgress() + 50);
                fragment.seekLayout.setVisibility(View.GONE);
                fragment.modeIcon.setImageResource(R.drawable.ic_beauty_auto_select);
                fragment.modeLabel.setText(R.string.auto);
                fragment.seekBar.setVisibility(View.VISIBLE);
                fragment.manualHint.setVisibility(View.GONE);
                fragment.activity.undoButton.setVisibility(View.VISIBLE);

                fragment.activity.slimFaceView.setIsAuto(false);

                MobclickAgent.onEvent(fragment.getContext(), "beauty_click_facelift_manual");

            } else {


                fragment.autoMode = true;


                fragment.activity.undoButton.setVisibility(View.GONE);
                fragment.modeIcon.setImageResource(R.drawable.ic_beauty_manual_select);
                fragment.modeLabel.setText(R.string.manual);
                // Without a face there is no auto warp, so the slider is hidden and the hint shown
                // instead.
                fragment.seekBar.setVisibility(View.GONE);
                fragment.manualHint.setVisibility(View.VISIBLE);


                fragment.activity.slimFaceView.setIsAuto(true);

            }
        }

        /**
         * 清除原来的动作栈
         */
        fragment.activity.slimFaceView.reset();
        fragment.activity.slimFaceView.invalidate();

        if (fragment.autoMode) {
            fragment.activity.compareButton.setVisibility(View.VISIBLE);
        } else {
            fragment.activity.compareButton.setVisibility(View.GONE);
        }

        // The compare button ends hidden after every toggle; a finished SlimTask shows it again.
        fragment.activity.compareButton.setVisibility(View.GONE);


    }
}
