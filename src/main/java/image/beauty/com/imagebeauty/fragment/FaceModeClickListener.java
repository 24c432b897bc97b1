/*
 * Cycles the slim-face effect through three pairs of face landmarks on each click. Each click
 * advances faceMode, takes the matching pair of face points as the fragment's control points, and
 * derives maxRange from their horizontal distance. The slider is then rescaled from maxRange. In
 * auto mode the view is warped at once with the new pair, and the mode icon and label are updated
 * last.
 */
package image.beauty.com.imagebeauty.fragment;

import android.view.View;

import image.beauty.com.imagebeauty.R;

final class FaceModeClickListener implements View.OnClickListener {
    final SlimFaceFragment fragment;

    FaceModeClickListener(SlimFaceFragment slimFaceFragment) {
        fragment = slimFaceFragment;
    }

    @Override
    public final void onClick(View view) {
        /**
         * 切换瘦脸模式
         */
        // The modes are landmark pairs: without facePoints there is nothing to switch, and the
        // slider keeps its range.
        if (fragment.activity.facePoints == null) {
            return;
        }

        fragment.faceMode++;

        // Wraps the cycle so faceMode stays in 1..3: after 3 it reaches 4 here and is set back to
        // 1.
        if (fragment.faceMode == 4) {
            fragment.faceMode = 1;
        }


        // Each mode pairs indices whose sum is 14 (4/10, 3/11, 2/12). maxRange is half their x
        // distance: points at x 100 and 300 give (int) 200 / 2 = 100.
        switch (fragment.faceMode) {
            case 1:
                fragment.leftPoint = fragment.activity.facePoints.get(4);
                fragment.rightPoint = fragment.activity.facePoints.get(10);
                fragment.maxRange = (int) (fragment.activity.facePoints.get(10).x - fragment.activity.facePoints.get(4).x) / 2;
                break;

            case 2:
                fragment.leftPoint = fragment.activity.facePoints.get(3);
                fragment.rightPoint = fragment.activity.facePoints.get(11);
                fragment.maxRange = (int) (fragment.activity.facePoints.get(11).x - fragment.activity.facePoints.get(3).x) / 2;
                break;

            case 3:
                fragment.leftPoint = fragment.activity.facePoints.get(2);
                fragment.rightPoint = fragment.activity.facePoints.get(12);
                fragment.maxRange = (int) (fragment.activity.facePoints.get(12).x - fragment.activity.facePoints.get(2).x) / 2;
                break;
            default:
                break;
        }
        // With maxRange 100 the slider runs 0..50 and starts at 25. When the value changes, the
        // slider's change listener is notified as well.
        fragment.seekBar.setMax(fragment.maxRange / 2);
        fragment.seekBar.setProgress(fragment.seekBar.getMax() / 2);
        if (fragment.activity.facePoints != null && fragment.autoMode) {

            fragment.activity.slimFaceView.setControlPoints(fragment.leftPoint, fragment.rightPoint);

            // Same strength formula as applySlim: progress 25 plus 100 / 2 gives 75.
            int finalProgress = fragment.seekBar.getProgress() + fragment.maxRange / 2;

            // If the warp runs out of memory, the fragment is reset and the failure reported. The
            // return skips both the redraw and the icon and label update.
            try {
                fragment.activity.slimFaceView.warpBitmap(fragment.originalBitmap, finalProgress);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                fragment.reset();
                if (fragment.activity != null) {
                    fragment.activity.onEditFailed();
                }
                return;
            }
            fragment.activity.slimFaceView.invalidate();
        }


        switch (fragment.faceMode) {
            case 1:
                fragment.faceModeIcon.setImageResource(R.drawable.beauty_ic_face_mode_a);
                fragment.faceModeLabel.setText(R.string.face_mode1);
                break;

            case 2:
                fragment.faceModeIcon.setImageResource(R.drawable.beauty_ic_face_mode_b);
                fragment.faceModeLabel.setText(R.string.face_mode2);
                break;

            case 3:
                fragment.faceModeIcon.setImageResource(R.drawable.beauty_ic_face_mode_c);
                fragment.faceModeLabel.setText(R.string.face_mode3);
                break;
            default:
                break;
        }

    }
}
