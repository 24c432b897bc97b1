/*
 * Handles the rotate page: each button turns sourceBitmap by 90 degrees or mirrors it, replaces it
 * with the new bitmap and shows that bitmap in the activity's rotate panel. DelayedShowTask swaps
 * the main image view for the rotate panel, so activity and sourceBitmap must be set before it
 * runs. Apply hands the panel's compound bitmap to the activity and returns to the main menu.
 * Leaving the page hides the panel and drops sourceBitmap, and turns are also tallied in the
 * shared RotationState.rotation.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.utils.RotationState;
import com.brinelin.imageeditlibrary.editimage.view.RotateImageView;

/**
 * 图片旋转: turns the image by 90 degrees either way or mirrors it; apply keeps the result.
 */
public class RotateFragment extends BaseEditFragment implements View.OnClickListener {
    public static final String TAG = RotateFragment.class.getName();

    public EditImageActivity activity;
    public Bitmap sourceBitmap;
    private View mainView;
    private View rotateLeft, rotateRight, flipHorizontal, flipVertical;

    public static RotateFragment newInstance() {
        RotateFragment fragment = new RotateFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the fragment's view is created again.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_edit_image_rotate, null);
        }
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rotateLeft = mainView.findViewById(R.id.rotate_left);
        rotateRight = mainView.findViewById(R.id.rotate_right);
        flipHorizontal = mainView.findViewById(R.id.flip_horizontal);
        flipVertical = mainView.findViewById(R.id.flip_vertical);
        rotateLeft.setOnClickListener(this);
        rotateRight.setOnClickListener(this);
        flipHorizontal.setOnClickListener(this);
        flipVertical.setOnClickListener(this);
    }

    /**
     * Shows the rotate view over the main image once the image has been laid out.
     */
    public final class DelayedShowTask implements Runnable {
        @Override
        public void run() {
            // When the main image yields no rect, the panel's rect is left unchanged.
            RectF bitmapRect = activity.mainImageView.getBitmapRect();
            RotateImageView rotatePanel = activity.rotatePanel;
            if (bitmapRect != null) {
                rotatePanel.setBitmapRectF(bitmapRect);
            }
            rotatePanel.sourceBitmap = sourceBitmap;
            rotatePanel.setImageBitmap(sourceBitmap);
            rotatePanel.setVisibility(View.VISIBLE);
            activity.mainImageView.setVisibility(View.GONE);
            activity.topRightIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks while no source bitmap is set, as after leaving the page, do nothing.
        if (sourceBitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        if (v == rotateLeft) {
            matrix.postRotate(-90);
            // Left adds 270 modulo 360 so the angle stays in 0..359, e.g. 0 becomes 270; flips
            // leave the angle unchanged.
            RotationState.rotation = (RotationState.rotation + 270) % 360;
        } else if (v == rotateRight) {
            matrix.postRotate(90);
            RotationState.rotation = (RotationState.rotation + 90) % 360;
        } else if (v == flipHorizontal) {
            matrix.postScale(-1, 1);
        } else if (v == flipVertical) {
            matrix.postScale(1, -1);
        }
        // The whole bitmap is redrawn through the matrix with filtering; a 90-degree turn swaps
        // width and height, e.g. 800x600 becomes 600x800.
        sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                matrix, true);
        activity.rotatePanel.sourceBitmap = sourceBitmap;
        activity.rotatePanel.setImageBitmap(sourceBitmap);
    }

    /**
     * Keeps the turned image; the apply of the rotate page.
     */
    public void applyRotateImage() {
        activity.showBitmap(activity.rotatePanel.getCompoundBitmap());
        backToMain();
    }

    @Override
    protected void onBackToMain() {
        activity.selectedIndex = EditImageActivity.MODE_NONE;
        activity.viewPager.setCurrentItem(0);
        activity.rotatePanel.setVisibility(View.GONE);
        // The panel's bitmap is cleared and sourceBitmap is nulled, so later clicks are ignored
        // until a new source is set.
        activity.rotatePanel.setImageBitmap(null);
        activity.mainImageView.setVisibility(View.VISIBLE);
        activity.bannerLayout.setVisibility(View.GONE);
        activity.leftLabel.setText("");
        activity.topRightIcon.setVisibility(View.GONE);
        sourceBitmap = null;
    }
}
