/*
 * Inflates the blur tab and ties it to a SquareLayoutView that is set from outside. The preview
 * shows that view's bitmap if one exists at inflation, and a tap broadcasts the select_image
 * action. The seek bar stores its progress on every move but applies the blur only on release.
 */
package com.melvozo.squarephoto.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.melvozo.squarephoto.R;
import com.melvozo.squarephoto.view.SquareLayoutView;

/**
 * Blur tab: a preview of the photo (tap to pick another one) and the background blur seek bar.
 * The radius is a third of the progress.
 */
public final class BlurFragment extends Fragment {
    public SquareLayoutView layoutView;
    public ImageView previewImage;
    public SeekBar blurSeekBar;
    /**
     * Kept on the fragment, so a recreated view restores the seek bar to the last value.
     */
    public int blurProgress = 50;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_square_blur, container, false);
        previewImage = (ImageView) rootView.findViewById(R.id.iv_square_preview);
        // layoutView may be unset or hold no bitmap when the view is inflated; the preview then
        // stays empty.
        if (layoutView != null && layoutView.getBitmap() != null) {
            previewImage.setImageBitmap(layoutView.getBitmap());
        }
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the action is sent; whatever receiver is registered for select_image
                // handles the pick.
                getContext().sendBroadcast(new Intent("select_image"));
            }
        });
        blurSeekBar = (SeekBar) rootView.findViewById(R.id.sb_square_blur);
        blurSeekBar.setProgress(blurProgress);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                blurProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The blur runs once per drag, when the finger lifts.
                if (layoutView != null) {
                    // Integer division: progress 50 gives radius 16, and progress 0 to 2 give
                    // radius 0.
                    layoutView.setBlurRadius(blurProgress / 3);
                }
            }
        });
        return rootView;
    }
}
