/*
 * Runs the tilt-shift page: the blur and shape buttons swap between the seek-bar panel and the
 * shape panel, the linear and round buttons switch the controller's mode, and releasing the seek
 * bar sets the blur radius. Each handler reaches the tilt-shift view through the public activity
 * field, which is dereferenced without a null check. The controller checks make mode and radius
 * calls do nothing once onBackToMain has cleared the controller. applyTiltShift shows the rendered
 * picture or an error toast, then returns to the main menu.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;

/**
 * 移轴: blur strength, and the shape of the sharp area (a band or a circle); the main menu
 * prepares the tilt-shift view when it opens the page.
 */
public class TiltShiftFragment extends BaseEditFragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    public static final String TAG = TiltShiftFragment.class.getName();

    public EditImageActivity activity;
    public View modeButton;
    public View shapeButton;
    public SeekBar blurSeekBar;
    public View seekBarLayout;
    public View shapeLayout;
    private View linearButton, roundButton;
    private View mainView;

    public static TiltShiftFragment newInstance() {
        TiltShiftFragment fragment = new TiltShiftFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once and cached, so a later onCreateView returns the same view
        // and the fields found in onActivityCreated still point into it.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_edit_image_tiltshift, null);
        }
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks up views in mainView, so onCreateView must have run first.
        modeButton = mainView.findViewById(R.id.tiltshift_blur);
        shapeButton = mainView.findViewById(R.id.tiltshift_shape);
        blurSeekBar = (SeekBar) mainView.findViewById(R.id.tiltshift_seekbar);
        seekBarLayout = mainView.findViewById(R.id.tiltshift_seekbar_layout);
        shapeLayout = mainView.findViewById(R.id.tiltshift_shape_layout);
        linearButton = mainView.findViewById(R.id.tiltshift_linear);
        roundButton = mainView.findViewById(R.id.tiltshift_round);
        modeButton.setOnClickListener(this);
        shapeButton.setOnClickListener(this);
        linearButton.setOnClickListener(this);
        roundButton.setOnClickListener(this);
        blurSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, so only these exact button instances select a branch.
        if (v == modeButton) {
            seekBarLayout.setVisibility(View.VISIBLE);
            shapeLayout.setVisibility(View.GONE);
            activity.topRightIcon.setVisibility(View.VISIBLE);
        } else if (v == shapeButton) {
            seekBarLayout.setVisibility(View.GONE);
            shapeLayout.setVisibility(View.VISIBLE);
        } else if (activity.tiltShiftView.shiftController != null) {
            // The linear button passes 1, and any other view reaching this branch passes 2.
            activity.tiltShiftView.shiftController.switchMode(v == linearButton ? 1 : 2);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    // Progress 0..100 gives a blur radius of 1..11 (on the half-size image).
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (activity.tiltShiftView.shiftController != null) {
            // Integer division drops the remainder, so progress 45 gives 1 + 4 = 5.
            activity.tiltShiftView.setBlurRadius(1 + seekBar.getProgress() / 10);
        }
    }

    /**
     * Keeps the tilt-shift picture; the apply of the tilt-shift page.
     */
    public void applyTiltShift() {
        Bitmap bitmap = activity.tiltShiftView.getTiltShiftBitmap();
        // A null result shows the error toast and leaves the main image unchanged.
        if (bitmap != null) {
            activity.showBitmap(bitmap);
        } else {
            Toast.makeText(getContext(), R.string.edit_error, Toast.LENGTH_LONG).show();
        }
        // Runs on success and on failure, so the page always closes after an apply.
        backToMain();
    }

    @Override
    protected void onBackToMain() {
        activity.selectedIndex = EditImageActivity.MODE_NONE;
        activity.viewPager.setCurrentItem(0);
        activity.tiltShiftView.setVisibility(View.GONE);
        activity.tiltShiftView.setOnTouchListener(null);
        // With the controller and half-size bitmap cleared, onClick and onStopTrackingTouch skip
        // their controller calls until the page is prepared again.
        activity.tiltShiftView.shiftController = null;
        activity.tiltShiftView.halfSizeBitmap = null;
        activity.mainImageView.setVisibility(View.VISIBLE);
        activity.bannerLayout.setVisibility(View.GONE);
        activity.leftLabel.setText("");
        activity.topRightIcon.setVisibility(View.GONE);
    }
}
