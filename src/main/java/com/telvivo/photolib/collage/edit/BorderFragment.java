/*
 * Lets the user set a collage's border width, corner radius and shadow blur with three seek bars,
 * and pick a border colour from a popup list. Each bar's value is in dp (0 to 40); its listener
 * converts it to pixels and writes it into the host activity's collage views and the static
 * Line.borderWidth. All views and listeners are wired once in onActivityCreated, so
 * saveTempValue2, restoreOutline2 and onClick need that to have run first. saveTempValue2 records
 * the bar values, border bitmap and colour index when the panel opens. restoreOutline2 writes them
 * back on cancel, and the bar listeners push the restored sizes to the views again.
 */
package com.telvivo.photolib.collage.edit;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.base.common.helper.SpeedLinearLayoutManager;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.FreePuzzle.FreePuzzleView;
import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.adapter.ColorAdapter;
import com.telvivo.photolib.puzzle.PuzzleView;
import com.telvivo.photolib.puzzle.model.Line;
import com.brinelin.imageeditlibrary.editimage.utils.DisplayUtils;
import com.umeng.analytics.MobclickAgent;

public final class BorderFragment extends BaseFragment implements View.OnClickListener {
    /**
     * These point at views owned by the host activity, assigned in onActivityCreated and null
     * before it runs.
     */
    public FreePuzzleView freePuzzleView;
    public PuzzleView puzzleView;
    public FreePathView freePathView;
    public View lineView;
    public RecyclerView colorList;
    public SeekBar borderSeekBar;
    public SeekBar cornerSeekBar;
    public SeekBar shadowSeekBar;

    /**
     * Snapshot written by saveTempValue2 and read by restoreOutline2. The three sizes are seek bar
     * progress in dp, not pixels.
     */
    private int savedBorderSize;
    private int savedCornerSize;
    private int savedShadowSize;
    private Bitmap savedBorderBitmap;
    private int savedColorIndex;

    private LinearLayout shadowLayout;
    private LinearLayout borderBackgroundLayout;
    private FrameLayout borderTouchLayout;
    private FrameLayout cornerTouchLayout;
    private FrameLayout shadowTouchLayout;

    private PopupWindow colorPopup;
    private View popupView;
    private View rootView;
    private View divider;
    /**
     * Cleared at the end of onActivityCreated so that a later call, on the cached rootView, does
     * not bind listeners or build the popup a second time.
     */
    private boolean firstCreate = true;
    private ColorAdapter colorAdapter;

    /**
     * The framework needs a public no-argument constructor to re-create the fragment.
     */
    public BorderFragment() {
    }

    public static BorderFragment newInstance() {
        BorderFragment fragment = new BorderFragment();
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // The inflated view is cached and reused, so the listeners bound in onActivityCreated() stay attached when
        // the fragment's view is created again.
        if (null == rootView) {
            // With a null parent the layout is not attached to container, and its root layout
            // params are not resolved against it.
            rootView = inflater.inflate(R.layout.fragment_edit_collage_border, null);
        }
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Everything below is one-time setup; a later call leaves the existing listeners and popup
        // in place.
        if (!firstCreate) {
            return;
        }

        //-------------------init view begin--------------------------
        borderBackgroundLayout = (LinearLayout) rootView.findViewById(R.id.ll_border_background_collage);
        borderBackgroundLayout.setOnClickListener(this);
        // These are the same instances the activity displays, so every value set below changes the
        // visible collage directly.
        freePuzzleView = activity.freePuzzleView;
        puzzleView = activity.puzzleView;
        freePathView = activity.freePathView;
        lineView = activity.topRightIcon;
        shadowLayout= (LinearLayout) rootView.findViewById(R.id.ll_shadow);
        borderTouchLayout = (FrameLayout) rootView.findViewById(R.id.seekbar_border_touch_layout);
        cornerTouchLayout = (FrameLayout) rootView.findViewById(R.id.seekbar_corner_touch_layout);
        shadowTouchLayout = (FrameLayout) rootView.findViewById(R.id.seekbar_shadow_touch_layout);
        borderSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_border);
        cornerSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_corner);
        shadowSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_shadow);

        divider = rootView.findViewById(R.id.divider);

        new StringBuilder("initView(): activity.mInitBorderWidth ").append(activity.defaultBorderWidth);
        new StringBuilder("initView(): activity.mInitCircleRadius ").append(activity.defaultCircleRadius);
        // All three bars run from 0 to 40 dp. The defaults are set before the change listeners are
        // attached further down, so this fragment does not push them into the views.
        borderSeekBar.setMax(40);
        cornerSeekBar.setMax(40);
        shadowSeekBar.setMax(40);
        borderSeekBar.setProgress(activity.defaultBorderWidth);
        cornerSeekBar.setProgress(activity.defaultCircleRadius);
        shadowSeekBar.setProgress(activity.defaultShadowRadius);

        // 把触摸位置换算到拖动条的坐标上，再转发给拖动条
        borderTouchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getHitRect gives the bar's bounds in its parent's coordinates. x is shifted by
                // rect.left and clamped to 0..width, and y is pinned to the bar's vertical centre,
                // so a touch anywhere in the wider strip lands on the track. For example, with
                // rect.left 40 and width 600, touch x 20 becomes 0 and touch x 700 becomes 600.
                Rect rect = new Rect();
                borderSeekBar.getHitRect(rect);
                float offsetY = rect.top + rect.height() / 2;
                float offsetX = event.getX() - rect.left;

                if (offsetX < 0) {
                    offsetX = 0;
                } else if (offsetX > rect.width()) {
                    offsetX = rect.width();
                }

                MotionEvent eventClone = null;

                // The copy keeps the original down time, event time and action, so the bar sees
                // one consistent down, move, up gesture.
                eventClone = MotionEvent.obtain(event.getDownTime(),
                        event.getEventTime(),
                        event.getAction(),
                        offsetX,
                        offsetY,
                        event.getMetaState());
                // Returning the bar's result lets the touch layout consume the gesture whenever
                // the bar accepts the down event.
                return borderSeekBar.onTouchEvent(eventClone);
            }
        });
        // Same coordinate conversion as the border strip, forwarded to the corner bar.
        cornerTouchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect rect = new Rect();
                cornerSeekBar.getHitRect(rect);
                float offsetY = rect.top + rect.height() / 2;
                float offsetX = event.getX() - rect.left;

                if (offsetX < 0) {
                    offsetX = 0;
                } else if (offsetX > rect.width()) {
                    offsetX = rect.width();
                }
                MotionEvent eventClone = MotionEvent.obtain(event.getDownTime(),
                        event.getEventTime(),
                        event.getAction(),
                        offsetX,
                        offsetY,
                        event.getMetaState());
                return cornerSeekBar.onTouchEvent(eventClone);
            }
        });

        // Same coordinate conversion again, forwarded to the shadow bar.
        shadowTouchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect rect = new Rect();
                shadowSeekBar.getHitRect(rect);
                float offsetY = rect.top + rect.height() / 2;
                float offsetX = event.getX() - rect.left;

                if (offsetX < 0) {
                    offsetX = 0;
                } else if (offsetX > rect.width()) {
                    offsetX = rect.width();
                }
                MotionEvent eventClone = MotionEvent.obtain(event.getDownTime(),
                        event.getEventTime(),
                        event.getAction(),
                        offsetX,
                        offsetY,
                        event.getMetaState());
                return shadowSeekBar.onTouchEvent(eventClone);
            }
        });

        borderSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                new StringBuilder("调节边框： ").append(progress).append("   （fromUser？）- ").append(fromUser);

                // The float from dpToPx is truncated here, while the corner and shadow listeners
                // round it.
                int num = (int) DisplayUtils.dpToPx(getContext(), progress);

                // One pixel width is sent to the free puzzle view, to the grid puzzle view as both
                // outline and border size, to the static Line.borderWidth shared by every Line,
                // and to the free path view. Whichever layout is on screen therefore reflects it.
                freePuzzleView.setBorderSize(num);
                freePuzzleView.invalidate();

                puzzleView.setOutLineWidth(num);
                puzzleView.setBorderWidthAnHeight(num);
                puzzleView.invalidate();
                Line.borderWidth = num;

                freePathView.setBorderMargin(num);

                // lineView is the activity's topRightIcon. It is revealed once a value above 1 px
                // is set; saveTempValue2 and restoreOutline2 hide it.
                if(num >1) {
                    lineView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        cornerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The radius is rounded and then sent to all three collage views.
                int num = Math.round(DisplayUtils.dpToPx(getContext(), progress));
                freePuzzleView.setCircularSize(num);
                freePuzzleView.invalidate();
                puzzleView.setCircleRadius(num);
                puzzleView.invalidate();
                freePathView.setCircleRadius(num);
                if(num >1) {
                    lineView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shadow blur is applied only to the free puzzle view; saveTempValue2 shows the
                // shadow row only when activity.editMode is 1.
                int num = Math.round(DisplayUtils.dpToPx(getContext(), progress));
                freePuzzleView.setShadowBlurRadius(num);
                freePuzzleView.invalidate();
                if(num >1) {
                    lineView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // 设置颜色选择的列表及监听器
        if (colorPopup == null) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());
            popupView = mLayoutInflater.inflate(R.layout.popupwindow_freepuzzle_set_border_color_collage, null);
            colorPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            colorList = (RecyclerView) popupView.findViewById(R.id.border_background_list);
            SpeedLinearLayoutManager linearLayoutManager = new SpeedLinearLayoutManager(getContext(),
                    SpeedLinearLayoutManager.HORIZONTAL, false);
            // colorAdapter.selectedIndex is what saveTempValue2 snapshots and restoreOutline2
            // writes back.
            colorAdapter = new ColorAdapter(this, getContext());
            colorList.setAdapter(colorAdapter);
            colorList.setLayoutManager(linearLayoutManager);
        }

        // Being focusable lets the popup take key events, so the back key dismisses it.
        colorPopup.setFocusable(true);
        colorPopup.setOutsideTouchable(true);
        colorPopup.setBackgroundDrawable(new BitmapDrawable()); //点击外部消失
        //设置popwindow出现和消失动画
        colorPopup.setAnimationStyle(R.style.popwin_anim_style);

        //-------------------init view end--------------------------
        firstCreate = false;
    }


    /**
     * 存储数据，以便取消时恢复
     */
    public final void saveTempValue2() {
        // Records 5 in activity.selectedIndex; restoreOutline2 puts it back to 0.
        activity.selectedIndex = 5;
        // Only editMode 1 shows the colour entry, its divider and the shadow row; every other mode
        // hides them.
        if(activity.editMode == 1) {
            borderBackgroundLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            shadowLayout.setVisibility(View.VISIBLE);
        } else {
            borderBackgroundLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            shadowLayout.setVisibility(View.GONE);
        }
        // Hidden on entry; the seek bar listeners reveal it once a value above 1 px is set.
        activity.topRightIcon.setVisibility(View.GONE);
        // Progress is stored rather than pixels, so a restore goes back through setProgress and
        // the listeners convert it again.
        savedBorderSize = borderSeekBar.getProgress();
        savedCornerSize = cornerSeekBar.getProgress();
        savedShadowSize = shadowSeekBar.getProgress();
        savedBorderBitmap = freePuzzleView.getBorderBitmap();
        // colorAdapter exists only after onActivityCreated, so calling this earlier throws.
        savedColorIndex = colorAdapter.selectedIndex;
        new StringBuilder("saveTempValue(): mSeekbarBorderSize ").append(savedBorderSize);
        new StringBuilder("saveTempValue(): mSeekbarCornerSize ").append(savedCornerSize);
        new StringBuilder("saveTempValue(): mSeekbarShadowSize ").append(savedShadowSize);
    }

    /**
     * 取消时恢复边框数据
     */
    public final void restoreOutline2() {
        new StringBuilder("restoreOutline(): mSeekbarBorderSize ").append(savedBorderSize);
        new StringBuilder("restoreOutline(): mSeekbarCornerSize ").append(savedCornerSize);
        new StringBuilder("restoreOutline(): mSeekbarShadowSize ").append(savedShadowSize);

        // SeekBar fires onProgressChanged only when the value actually changes. Each changed bar
        // re-applies its saved size to the collage views; a bar still at its saved value triggers
        // nothing.
        borderSeekBar.setProgress(savedBorderSize);
        cornerSeekBar.setProgress(savedCornerSize);
        shadowSeekBar.setProgress(savedShadowSize);
        borderSeekBar.invalidate();
        cornerSeekBar.invalidate();
        shadowSeekBar.invalidate();


        // Reapplies the bitmap reference saved in saveTempValue2. notifyDataSetChanged makes the
        // colour list redraw its selection at the saved index.
        freePuzzleView.setBorderBitmap(savedBorderBitmap);
        freePuzzleView.invalidate();
        colorAdapter.selectedIndex = savedColorIndex;
        colorAdapter.notifyDataSetChanged();
        // Runs after the setProgress calls above, whose listeners may have shown this icon, so it
        // ends up hidden.
        activity.topRightIcon.setVisibility(View.GONE);
        activity.selectedIndex = 0;
        // Returns the pager to page 0, matching selectedIndex 0.
        activity.viewPager.setCurrentItem(0);
        if (colorPopup != null && colorPopup.isShowing()) {
            colorPopup.dismiss();
        }
    }

    @Override
    public final void onClick(View v) {
        if (v == borderBackgroundLayout) {
            // A measured height of 0 means the popup has never been laid out. measure(0, 0) passes
            // UNSPECIFIED for both sizes, giving its natural height before the first show.
            if (popupView.getMeasuredHeight() == 0) {
                popupView.measure(0, 0);
            }
            new StringBuilder("getMeasuredHeight(): ").append(popupView.getMeasuredHeight());
            int locations[] = new int[2];
            activity.viewPager.getLocationOnScreen(locations);
            new StringBuilder("locations(0): ").append(locations[0]);
            new StringBuilder("locations(1): ").append(locations[1]);
            // 弹窗显示在底部菜单的正上方
            colorPopup.showAtLocation(activity.viewPager, Gravity.NO_GRAVITY, 0, locations[1] - popupView.getMeasuredHeight());
            // Logs an analytics event labelled color for this click.
            MobclickAgent.onEvent(getContext(), "common_click_adjust_para", "color");
        }
    }

}
