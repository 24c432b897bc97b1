/*
 * Drives a BorderView from a border panel. One seek bar sets the border width and another sets the
 * corner radius, each fed through an enlarged touch area that forwards events to it; a background
 * button toggles the activity's border options panel. Views are looked up in onActivityCreated
 * only when activity has been set, and onProgressChanged needs borderView, which this class never
 * assigns. reset, which onBackToMain also calls, returns the activity to its main mode. It also
 * restores originalBitmap unless bitmapModified is set, recycles the BorderView's bitmaps and
 * clears the adapter selection.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.BorderAdapter;
import com.brinelin.imageeditlibrary.editimage.view.BorderView;

/**
 * 边框面板fragment
 */
public class BorderFragment extends BaseEditFragment implements SeekBar.OnSeekBarChangeListener {
    public static final String TAG = BorderFragment.class.getName();
    /**
     * Shown again by reset when the edit was not marked as modified.
     */
    Bitmap   originalBitmap;
    private BitmapFactory.Options decodeOptions;
    /**
     * When true, reset keeps the image currently shown; reset always clears the flag.
     */
    public boolean bitmapModified;
    private View                     contentView;
    public  EditImageActivity        activity;
    public LinearLayout       borderOptionsLayout;
    public RecyclerView       toolsRecyclerView;
    public BorderView borderView;
    LinearLayoutManager layoutManager;
    BorderAdapter       filterAdapter;

    public static BorderFragment newInstance() {
        BorderFragment fragment = new BorderFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is cached, so a recreated view reuses it.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_edit_image_border, null);
        }
        return contentView;
    }

    private LinearLayout backgroundLayout;
    private FrameLayout  borderTouchLayout;
    public  SeekBar      borderSizeSeekBar;
    public  SeekBar      cornerSeekBar;
    private FrameLayout  cornerTouchLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity != null) {
            borderOptionsLayout = activity.borderOptionsLayout;
            toolsRecyclerView = activity.toolsRecyclerView;
            borderTouchLayout = (FrameLayout) contentView.findViewById(R.id.seekbar_border_touch_layout);
            cornerTouchLayout = (FrameLayout) contentView.findViewById(R.id.seekbar_corner_touch_layout);
            borderSizeSeekBar = (SeekBar) contentView.findViewById(R.id.seekbar_border);
            // Both bars start at 0, so no border and square corners until the user drags.
            borderSizeSeekBar.setProgress(0);
            cornerSeekBar = (SeekBar) contentView.findViewById(R.id.seekbar_corner);
            cornerSeekBar.setProgress(0);

            backgroundLayout = (LinearLayout) contentView.findViewById(R.id.border_background);
            backgroundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles only between VISIBLE and GONE; an INVISIBLE panel is left unchanged.
                    if (borderOptionsLayout != null) {
                        if (borderOptionsLayout.getVisibility() == View.VISIBLE) {
                            borderOptionsLayout.setVisibility(View.GONE);
                        } else if (borderOptionsLayout.getVisibility() == View.GONE) {
                            borderOptionsLayout.setVisibility(View.VISIBLE);
                        }
                    }

                }
            });
            // 将触摸区域的事件转发给进度条
            borderTouchLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Maps the touch onto the border bar: y is pinned to the bar's centre and x is
                    // moved into bar coordinates and clamped to 0..width. E.g. hit rect left 30,
                    // width 500: a touch at x 10 gives 0.
                    Rect rect = new Rect();
                    borderSizeSeekBar.getHitRect(rect);
                    float y = rect.top + rect.height() / 2;
                    float x = event.getX() - rect.left;
                    if (x < 0) {
                        x = 0;
                    } else if (x > rect.width()) {
                        x = rect.width();
                    }
                    MotionEvent fakeEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());
                    return borderSizeSeekBar.onTouchEvent(fakeEvent);
                }
            });
            // 将触摸区域的事件转发给进度条
            cornerTouchLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Same remapping as for the border bar, aimed at the corner bar.
                    Rect rect = new Rect();
                    cornerSeekBar.getHitRect(rect);
                    float y = rect.top + rect.height() / 2;
                    float x = event.getX() - rect.left;
                    if (x < 0) {
                        x = 0;
                    } else if (x > rect.width()) {
                        x = rect.width();
                    }
                    MotionEvent fakeEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());
                    return cornerSeekBar.onTouchEvent(fakeEvent);
                }
            });
            borderSizeSeekBar.setOnSeekBarChangeListener(this);
            cornerSeekBar.setOnSeekBarChangeListener(this);
            // Decoding options for full size (sample size 1) with 16-bit RGB_565 pixels.
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = 1;
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The width is the raw progress, and the radius is four times it; e.g. progress 10 gives a
        // radius of 40.
        if (seekBar == borderSizeSeekBar) {
            int size = progress;
            borderView.setSize(size);
        } else if (seekBar == cornerSeekBar) {
            int c = progress * 4;
            borderView.setRadius(c);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onBackToMain() {
        reset();
    }

    /**
     * Callers need activity to be set; unlike the other methods here, reset doesn't check it for
     * null.
     */
    public final void reset() {
        activity.selectedIndex = EditImageActivity.MODE_NONE;
        activity.viewPager.setCurrentItem(0);
        // An unmodified edit is discarded by showing originalBitmap again; either way the main
        // view becomes visible.
        if (bitmapModified){
            activity.mainImageView.setVisibility(View.VISIBLE);
        }else{
            activity.showBitmap(originalBitmap);
            activity.mainImageView.setVisibility(View.VISIBLE);
        }
        if (borderOptionsLayout != null && borderOptionsLayout.getVisibility() == View.VISIBLE) {
            borderOptionsLayout.setVisibility(View.GONE);
        }
        if (borderView != null) {
            BorderView view = borderView;
            // Both bitmaps are recycled and their fields nulled, so a later draw finds no stale
            // bitmap.
            if (view.sourceBitmap != null) {
                view.sourceBitmap.recycle();
                view.sourceBitmap = null;
            }
            if (view.fillBitmap != null) {
                view.fillBitmap.recycle();
                view.fillBitmap = null;
            }
            borderView.setVisibility(View.GONE);
        }
        activity.bannerLayout.setVisibility(View.GONE);
        activity.leftLabel.setText("");
        activity.topRightIcon.setVisibility(View.GONE);
        // Puts the selection back on the first item and drops the adapter reference, so the next
        // reset skips this step.
        if (filterAdapter != null) {
            filterAdapter.selectedIndex = 0;
            filterAdapter.notifyDataSetChanged();
            filterAdapter = null;
        }
        bitmapModified = false;
    }

}
