/*
 * Drives the vignette tool. Two option rows switch between intensity and feather mode, and one
 * seek bar borrowed from the activity feeds its progress into the shared VignetteImageView. All
 * the activity-owned views are fetched in onActivityCreated, which needs the public activity field
 * set beforehand; click, touch and progress callbacks rely on those fields. Touches on the overlay
 * are clamped and redirected to the seek bar, so the whole area drags the slider. resetState
 * returns both the activity and this fragment to the no-tool layout and restores the seek bar
 * default for the current mode.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.VignetteImageView;

public class VignetteFragment extends BaseEditFragment implements SeekBar.OnSeekBarChangeListener {

    public static final String TAG = VignetteFragment.class.getName();
    private View rootView; // 这个根布局
    private LinearLayout intensityLayout, featherLayout;
    private ImageView intensityIcon, featherIcon;
    private TextView intensityText, featherText;
    /**
     * Assigned from outside; when it is still null at onActivityCreated, no view is looked up and
     * no listener is attached.
     */
    public  EditImageActivity activity;
    public  VignetteImageView vignetteView; // 暗角效果预览
    private SeekBar seekBar; // 拖动条
    private FrameLayout seekBarOverlay; // 接收拖动事件的布局
    private LinearLayout adjustPanel; // seek panel
    private View dismissArea; // seek panel外面的点击区
    /**
     * Starts false, so progress changes go to feather until the intensity row is tapped;
     * resetState keeps whatever mode was last chosen.
     */
    private boolean intensityMode; // true 调整强度，false 调整羽化
    // 静态实例化当前fragment
    public static VignetteFragment newInstance() {
        return new VignetteFragment();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is cached, so a repeated onCreateView returns the same view instead of
        // inflating a new one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_vignette, null);
        }
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity != null) {
            vignetteView = activity.vignetteView;
            intensityLayout = (LinearLayout) this.rootView.findViewById(R.id.vignette_intensity);
            featherLayout = (LinearLayout) this.rootView.findViewById(R.id.vignette_feather);
            intensityIcon = (ImageView) this.rootView.findViewById(R.id.intensity_image);
            intensityText = (TextView) this.rootView.findViewById(R.id.intensity_text);
            featherIcon = (ImageView) this.rootView.findViewById(R.id.feather_image);
            featherText = (TextView) this.rootView.findViewById(R.id.feather_text);
            this.intensityLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The mode must be set before setProgress, because a progress change calls
                    // onProgressChanged, which reads this flag to pick intensity or feather.
                    VignetteFragment.this.intensityMode = true;
                    VignetteFragment.this.adjustPanel.setVisibility(View.VISIBLE);
                    // Default intensity: 57 maps to 57*2-100 = 14 in onProgressChanged.
                    VignetteFragment.this.seekBar.setProgress(57);
                    VignetteFragment.this.intensityIcon.setImageResource(R.drawable.vignette_intensity_select_icon);
                    // The selected row gets the highlight colour and the other row goes back to -1
                    // (opaque white).
                    VignetteFragment.this.intensityText.setTextColor(-14496614);
                    VignetteFragment.this.featherIcon.setImageResource(R.drawable.vignette_feather_icon);
                    VignetteFragment.this.featherText.setTextColor(-1);
                    VignetteFragment.this.activity.topRightIcon.setVisibility(View.VISIBLE);
                }
            });
            this.featherLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    VignetteFragment.this.intensityMode = false;
                    VignetteFragment.this.adjustPanel.setVisibility(View.VISIBLE);
                    // Default feather: 70 maps to 70/100 = 0.7.
                    VignetteFragment.this.seekBar.setProgress(70);
                    VignetteFragment.this.featherIcon.setImageResource(R.drawable.vignette_feather_select_icon);
                    VignetteFragment.this.featherText.setTextColor(-14496614);
                    VignetteFragment.this.intensityIcon.setImageResource(R.drawable.vignette_intensity_icon);
                    VignetteFragment.this.intensityText.setTextColor(-1);
                    VignetteFragment.this.activity.topRightIcon.setVisibility(View.VISIBLE);
                }
            });
            // These are shared views owned by the activity; this fragment only adds listeners to
            // them.
            adjustPanel = activity.bottomToolbar;
            seekBarOverlay = activity.contentContainer;
            dismissArea = activity.dismissArea;
            seekBar = activity.seekBar;
            this.dismissArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Only hides the panel; the mode and the seek bar progress are left as they
                    // are.
                    VignetteFragment.this.adjustPanel.setVisibility(View.GONE);
                }
            });
            // 让拖动条跟随在seekBar 所占上下空间的中间
            // 这里是规范seekBar横向映射宽度，始终出在中间横向坐标
            this.seekBarOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent event) {
                    // Example: hit rect left 40, width 600. A touch at x 10 gives -30, clamped to
                    // 0; a touch at x 700 gives 660, clamped to 600. The y coordinate is replaced
                    // by the rect's vertical centre.
                    Rect rect = new Rect();
                    VignetteFragment.this.seekBar.getHitRect(rect);
                    int centerY = rect.top + rect.height() / 2;
                    float x = event.getX() - rect.left;
                    if (x < 0) {
                        x = 0;
                    } else {
                        if (x > rect.width()) {
                            x = rect.width();
                        }
                    }
                    MotionEvent ret = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x,
                            centerY, event.getMetaState());
                    return VignetteFragment.this.seekBar.onTouchEvent(ret);
                }
            });
            this.seekBar.setOnSeekBarChangeListener(this);
            // Returning true consumes touches on the panel so they are not passed on to other
            // listeners.
            this.adjustPanel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    // 当用户触摸到拖动条的滑块时被调用
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    // 当用户停止触摸拖动条的滑块后被调用
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar bar,  int progress,  boolean fromUser) {
        // Intensity uses progress*2-100, so 0, 50 and 100 give -100, 0 and 100. Feather uses
        // progress/100, so 70 gives 0.7.
        if(intensityMode) {
            vignetteView.setVignetteIntensity(progress*2-100); // intensity 强度
        } else {
            vignetteView.setVignetteFeather((float)progress / 100); // 羽化
        }
    }
    // 让这个fragment回归初始状态
    public final void resetState() {
        // Uses the fields wired in onActivityCreated, so it can only run after that step has set
        // them.
        activity.selectedIndex = EditImageActivity.MODE_NONE;
        activity.viewPager.setCurrentItem(0);
        // 底部bar显示
        activity.bottomBar.setVisibility(View.VISIBLE);
        // 设置这个暗角效果View   gone
        this.vignetteView.setVisibility(View.GONE);
        // the main image shows again, without the tool's title bar
        activity.mainImageView.setVisibility(View.VISIBLE);
        activity.bannerLayout.setVisibility(View.GONE);
        // 隐藏暗角操作区
        this.activity.vignetteContainer
                .setVisibility(View.GONE);
        // 设置 EditImageActivity 标题 ""
        this.activity.leftLabel.setText("");
        // 隐藏拖动条面板
        this.adjustPanel.setVisibility(View.GONE);
        // 恢复初始状态
        this.intensityIcon.setImageResource(R.drawable.vignette_intensity_icon);
        this.intensityText.setTextColor(-1);
        this.featherIcon.setImageResource(R.drawable.vignette_feather_icon);
        this.featherText.setTextColor(-1);
        // The seek bar returns to the default of the mode in use, and intensityMode itself is
        // kept.
        if(this.intensityMode) {
            this.seekBar.setProgress(57);
        } else {
            this.seekBar.setProgress(70);
        }
        this.activity.topRightIcon.setVisibility(View.GONE);
    }
}
