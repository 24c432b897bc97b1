/*
 * Runs doodling on the collage: paint, eraser and mosaic modes on the activity's DoodleView, a
 * colour list, and a stroke-width bar that lives in the activity's layout. The paintMode,
 * eraserMode and mosaicMode flags, plus mosaicPending, hold the current tool. onClick,
 * onColorChanged and onMosaicSelected change these flags and then call updatePaintState,
 * updateEraserState or applyDoodleMode, which refresh the tool icons and set the DoodleView mode.
 * applyDoodleMode also hands the DoodleView a fresh capture of the activity's workplace layout.
 * showDoodleView enters the doodle panel, and reset leaves it and clears the drawing.
 */
package com.telvivo.photolib.collage.edit;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.imageanim.MySeekBarView;
import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorPanelBase;
import com.brinelin.imageeditlibrary.editimage.view.DoodleView;

import android.graphics.Rect;

public class DoodleFragment extends BaseFragment implements View.OnClickListener, ColorPanelBase.ColorChangeListener {
    public static final String TAG = DoodleFragment.class.getSimpleName();
    private RecyclerView colorList;
    private ImageView paintIcon;
    private TextView paintText;
    private ImageView eraserIcon;
    private TextView eraserText;
    private LinearLayout eraserLayout;
    private LinearLayout paintLayout;

    public LinearLayout toolLayout;
    public FrameLayout touchLayout;
    public MySeekBarView seekBar;
    /**
     * The starting state is paint on. updatePaintState and updateEraserState rank eraser above
     * mosaic, while applyDoodleMode ranks mosaic above eraser, so if both flags were set the mode
     * would depend on which method ran last.
     */
    public boolean paintMode = true;
    public boolean eraserMode = false;
    public boolean mosaicMode = false;

    DoodleView doodleView;

    private View rootView;
    private ColorPanelBase colorAdapter;
    private boolean firstCreate = true;
    /**
     * Set when the eraser is chosen while mosaic is active, so that going back to paint restores
     * mosaic. onColorChanged clears it, and so does the paint click that consumes it.
     */
    private boolean mosaicPending = false;

    public DoodleFragment() {
    }

    public static DoodleFragment newInstance() {
        DoodleFragment fragment = new DoodleFragment();
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // The view is cached, and with it the listeners set once in onActivityCreated.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_edit_collage_doodle, null);
        }
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // One-time setup; later calls keep the existing listeners and adapter.
        if (!firstCreate) {
            return;
        }
        // The stroke-width layout, its touch strip and its bar belong to the activity, not to this
        // fragment's layout.
        doodleView = activity.doodleView;
        toolLayout = activity.strokeWidthLayout;
        touchLayout = activity.strokeWidthTouchLayout;
        seekBar = activity.strokeWidthSeekBar;

        // Each touch on the drawing fades the stroke-width panel out over 50 ms and hides it.
        doodleView.setOnDoodlerTouchListener(new DoodleView.OnDoodlerTouchListener() {
            @Override
            public void onDoodleTouch() {
                AlphaAnimation anim = new AlphaAnimation(1.0F, 0.0F);
                anim.setDuration(50);
                toolLayout.startAnimation(anim);
                toolLayout.setVisibility(View.GONE);
            }
        });

        //---------------------init view begin-----------------------
        colorList = (RecyclerView) rootView.findViewById(R.id.paint_color_list);
        paintIcon = (ImageView) rootView.findViewById(R.id.paint);
        eraserIcon = (ImageView) rootView.findViewById(R.id.paint_eraser);
        paintText = (TextView) rootView.findViewById(R.id.tv_doodle_paint);
        eraserText = (TextView) rootView.findViewById(R.id.tv_doodle_eraser);
        eraserLayout = (LinearLayout) rootView.findViewById(R.id.ll_eraser);
        paintLayout = (LinearLayout) rootView.findViewById(R.id.ll_paint);

        // 如果每个条目创建的时候，占用的是空间都是一样的，那么可以将这个属性设置为 true ，在性能上会有所提升
        colorList.setHasFixedSize(false);

        // 使用线性布局，并且是横向的
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorList.setLayoutManager(linearLayoutManager);

        // 颜色表的创建及监听器
        colorAdapter = new ColorPanelBase(getContext(), this);
        colorList.setAdapter(colorAdapter);

        eraserLayout.setOnClickListener(this);
        paintLayout.setOnClickListener(this);

        // 把触摸位置换算到拖动条的坐标上，再转发给拖动条
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same conversion as the border bars: x is clamped to the bar's 0..width and y is
                // pinned to its centre. For example, with rect.left 30 and width 500, touch x 10
                // becomes 0.
                Rect rect = new Rect();
                seekBar.getHitRect(rect);
                float offsetY = rect.top + rect.height() / 2;
                float offsetX = event.getX() - rect.left;

                if (offsetX < 0) {
                    offsetX = 0;
                } else if (offsetX > rect.width()) {
                    offsetX = rect.width();
                }

                MotionEvent eventClone = null;

                eventClone = MotionEvent.obtain(event.getDownTime(),
                        event.getEventTime(),
                        event.getAction(),
                        offsetX,
                        offsetY,
                        event.getMetaState());
                return seekBar.onTouchEvent(eventClone);
            }
        });

        //初始画笔大小
        doodleView.setColor(Color.WHITE);
        // The default is white ink at 3 dp, for example 9 px at density 3. updatePaintState then
        // marks paint selected and sets DOODLE mode.
        float initStroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        doodleView.setStrokeWidth(initStroke);
        updatePaintState();

        // 设置涂鸦画笔的大小
        int dp = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()));
        seekBar.setMax(dp);
        seekBar.setOnProgressChangedListener(new MySeekBarView.ProgressListener() {
            @Override
            public void onProgressChanged(int progress) {
                // progress/3 is integer division taken as dp, so the width changes in 1 dp steps
                // every 3 units. For example, progress 37 at density 3 gives 12 dp, which is 36
                // px.
                float seekBarWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, progress/3, getResources().getDisplayMetrics());
                doodleView.setStrokeWidth(seekBarWidth);
            }
        });
        seekBar.setProgress(dp/2);
        //---------------------init view end-----------------------------
        firstCreate = false;
    }

    @Override
    public void onClick(View v) {
        if (v == eraserLayout) {
            // A tap shows a hidden panel, and a second tap on the already active eraser hides it;
            // otherwise the panel stays visible.
            if (toolLayout.getVisibility() == View.GONE) {
                toolLayout.setVisibility(View.VISIBLE);
            } else if (eraserMode) {
                toolLayout.setVisibility(View.GONE);
            }
            if (!eraserMode) {

                if (mosaicMode) {
                    mosaicPending = true;
                }

                // eraserMode is false inside this branch, so the toggle always turns the eraser
                // on. Mosaic and paint are then cleared, and applyDoodleMode takes a fresh
                // workplace capture.
                eraserMode = !eraserMode;
                updateEraserState();
                if (eraserMode) {
                    mosaicMode = false;
                    applyDoodleMode();
                    paintMode = false;
                    updatePaintState();
                }
                // -1 clears the colour list's highlight while erasing.
                colorAdapter.setSelectedPosition(-1);
            }
        } else if (v == paintLayout) {
            // Same panel show and hide rule as the eraser, keyed on paint.
            if (toolLayout.getVisibility() == View.GONE) {
                toolLayout.setVisibility(View.VISIBLE);
            } else if (paintMode) {
                toolLayout.setVisibility(View.GONE);
            }
            if (!paintMode) {
                // paintMode is false here, so togglePaint turns paint on and clears mosaic and
                // eraser.
                togglePaint();
                // When the eraser had been entered from mosaic, mosaic is restored and adapter
                // position 0 is selected and scrolled into view.
                if (mosaicPending) {
                    mosaicMode = true;
                    applyDoodleMode();
                    colorAdapter.setSelectedPosition(0);
                    colorList.getLayoutManager().scrollToPosition(colorAdapter.getSelectedPosition());
                    mosaicPending = false;
                }else {
                    // Otherwise the swatch matching the DoodleView's current colour is re-selected
                    // and scrolled into view.
                    int color = doodleView.getColor();
                    colorAdapter.selectColor(color);
                    colorList.getLayoutManager().scrollToPosition(colorAdapter.getSelectedPosition());
                }
            }
        }
    }

    public final void reset() {
        // Leaves the doodle panel: back to pager page 0, strokes cleared, the drawing view and the
        // activity's top icons and label hidden, and the stroke-width panel closed.
        activity.selectedIndex = 0;
        activity.viewPager.setCurrentItem(0);
        doodleView.clear();
        doodleView.setVisibility(View.GONE);
        activity.topLeftIcon.setVisibility(View.GONE);
        activity.leftLabel.setText("");
        activity.topRightIcon.setVisibility(View.GONE);
        toolLayout.setVisibility(View.GONE);
    }

    public final void showDoodleView() {
        // Records 3 in activity.selectedIndex; reset puts it back to 0.
        activity.selectedIndex = 3;
        activity.topRightIcon.setVisibility(View.GONE);
        // The Handler is bound to the calling thread's looper, so this must be called on a looper
        // thread. The view, its commit icon and the stroke-width panel appear 80 ms later.
        new Handler().postDelayed(new Runnable() {
            public final void run() {
                doodleView.setVisibility(View.VISIBLE);
                doodleView.setBtnCommit(activity.topRightIcon);
                toolLayout.setVisibility(View.VISIBLE);
            }
        }, 80L);
    }

    @Override
    public final void onMosaicSelected() {
        // Only acts when mosaic is off. Paint is switched on with the eraser cleared, so the paint
        // button shows selected while the mode resolves to MOSAIC.
        if (!mosaicMode) {
            mosaicMode = !mosaicMode;
            applyDoodleMode();
            if (mosaicMode) {
                eraserMode = false;
                updateEraserState();
                paintMode = true;
                updatePaintState();
            }
        }
    }

    @Override
    public final void onColorChanged(int color) {
        // Picking a colour ends mosaic and forgets any pending return to it. If paint is already
        // on, the mode is only refreshed; otherwise togglePaint turns paint on and clears the
        // eraser.
        mosaicMode = false;
        mosaicPending = false;
        doodleView.setColor(color);
        if (paintMode) {
            updatePaintState();
        } else {
            togglePaint();
        }
    }

    private void togglePaint() {
        // Turning paint on clears mosaic and eraser and re-captures the workplace. Turning it off
        // only refreshes the paint icon and the mode.
        paintMode = !paintMode;
        if (paintMode) {
            mosaicMode = false;
            applyDoodleMode();
            eraserMode = false;
            updateEraserState();
        }
        updatePaintState();
    }

    private void updatePaintState() {
        // The icon and label switch between the selected and normal drawable and colour according
        // to paintMode.
        paintIcon.setImageResource(paintMode ? com.brinelin.imageeditlibrary.R.drawable.doodle_paint_selected : com.brinelin.imageeditlibrary.R.drawable.doodle_paint_normal);
        paintText.setTextColor(paintMode ? Color.parseColor("#22cc9a") : Color.parseColor("#8affffff"));
        // Mode precedence here is eraser, then mosaic, then doodle.
        if (eraserMode) {
            doodleView.setMode(DoodleView.Mode.ERASER);
        } else if (mosaicMode) {
            doodleView.setMode(DoodleView.Mode.MOSAIC);
        } else {
            doodleView.setMode(DoodleView.Mode.DOODLE);
        }
    }

    private void updateEraserState() {
        // This mirrors updatePaintState for the eraser button, with the same mode precedence.
        eraserIcon.setImageResource(eraserMode ? com.brinelin.imageeditlibrary.R.drawable.doodle_eraser_selected : com.brinelin.imageeditlibrary.R.drawable.doodle_eraser_normal);

        eraserText.setTextColor(eraserMode ? Color.parseColor("#22cc9a") : Color.parseColor("#8affffff"));
        if (eraserMode) {
            doodleView.setMode(DoodleView.Mode.ERASER);
        } else if (mosaicMode) {
            doodleView.setMode(DoodleView.Mode.MOSAIC);
        }
        else {
            doodleView.setMode(DoodleView.Mode.DOODLE);
        }
    }

    private void applyDoodleMode() {
        // Mosaic takes precedence over the eraser here.
        if (mosaicMode) {
            doodleView.setMode(DoodleView.Mode.MOSAIC);
        } else if (eraserMode) {
            doodleView.setMode(DoodleView.Mode.ERASER);
        } else {
            doodleView.setMode(DoodleView.Mode.DOODLE);
        }

        // Must run while the fragment is attached to a PuzzleActivity. Each call hands the
        // DoodleView a new capture of workplaceLayout.
        PuzzleActivity activity = (PuzzleActivity) getActivity();
        doodleView.setBitmap(PuzzleActivity.captureView(activity.workplaceLayout));
    }
}
