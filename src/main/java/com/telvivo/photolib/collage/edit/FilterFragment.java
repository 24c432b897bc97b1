/*
 * Builds a row of colour swatches followed by thumbnails of the photos listed under the activity
 * intent's "picture_data". Taps send background broadcasts carrying a colour or a file path. show
 * saves the current background and cancel broadcasts its restore, while apply just leaves the
 * chosen one. The inflated view is kept between onCreateView calls until onDestroyView drops it.
 */
package com.telvivo.photolib.collage.edit;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvivo.photolib.R;

import java.util.ArrayList;

/**
 * Background page (pager page 4): a tap on a colour, or on one of the collage's photos as a fill
 * picture, sets the background of the collage views through the activity's background broadcasts;
 * cancel restores the saved background.
 */
public class FilterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Position 0 is plain white.
     */
    public static final int[] BACKGROUND_COLORS = {Color.WHITE, Color.BLACK, 0xFFF8BBD0, 0xFFFFE0B2,
            0xFFFFF9C4, 0xFFC8E6C9, 0xFFB3E5FC, 0xFFD1C4E9, 0xFF795548, 0xFF607D8B};

    private View rootView;

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached root is reused, so the swatches and thumbnails are added only once per view
        // life.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_collage_background, null);
            LinearLayout colorLayout = (LinearLayout) rootView.findViewById(R.id.background_color_layout);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            for (int i = 0; i < BACKGROUND_COLORS.length; i++) {
                View swatch = new View(inflater.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(size / 8, 0, size / 8, 0);
                swatch.setBackgroundColor(BACKGROUND_COLORS[i]);
                // An Integer tag marks a colour swatch and a String tag marks a photo, and onClick
                // tells them apart by type.
                swatch.setTag(i);
                swatch.setOnClickListener(this);
                colorLayout.addView(swatch, params);
            }
            // The collage's photos follow the colours as fill pictures (fill position 1, 2, ...).
            ArrayList<String> photos = getActivity().getIntent().getStringArrayListExtra("picture_data");
            // A missing list adds no thumbnails.
            for (int i = 0; photos != null && i < photos.size(); i++) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 decodes a quarter of the width and height, one sixteenth of
                // the pixels. An unreadable file decodes to null, which leaves the thumbnail
                // empty.
                options.inSampleSize = 4;
                ImageView thumb = new ImageView(inflater.getContext());
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumb.setImageBitmap(BitmapFactory.decodeFile(photos.get(i), options));
                thumb.setTag(photos.get(i));
                thumb.setOnClickListener(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(size / 8, 0, size / 8, 0);
                colorLayout.addView(thumb, params);
            }
        }
        return rootView;
    }

    /**
     * 打开背景: keeps the current background for cancel.
     */
    public void show() {
        // Page index 4 marks the background page as the one being edited.
        activity.selectedIndex = 4;
        activity.sendBroadcast(new Intent("receiver_background_save_bg"));
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof String) {
            Intent intent = new Intent("receiver_background_set_fill");
            // The fill position comes from the child index in colorLayout, which holds the colours
            // first. With 10 colours, the first thumbnail at index 10 gives 10 - 10 + 1 = 1.
            intent.putExtra("position", ((ViewGroup) v.getParent()).indexOfChild(v) - BACKGROUND_COLORS.length + 1);
            intent.putExtra("filePath", (String) v.getTag());
            activity.sendBroadcast(intent);
            return;
        }
        // The tag is the colour's index in BACKGROUND_COLORS.
        int position = (Integer) v.getTag();
        Intent intent = new Intent("receiver_background_set_color");
        intent.putExtra("position", position);
        intent.putExtra("bgColor", BACKGROUND_COLORS[position]);
        activity.sendBroadcast(intent);
    }

    /**
     * Keeps the background chosen.
     */
    public void apply() {
        // No broadcast is sent; the background set by the taps stays in place.
        activity.selectedIndex = 0;
    }

    public void cancel() {
        // The background saved in show is restored, then the pager returns to page 0 and the
        // top-right icon is hidden.
        activity.sendBroadcast(new Intent("receiver_background_restore_bg"));
        activity.selectedIndex = 0;
        activity.viewPager.setCurrentItem(0);
        activity.topRightIcon.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the cached root makes the next onCreateView inflate and fill a new one.
        rootView = null;
    }
}
