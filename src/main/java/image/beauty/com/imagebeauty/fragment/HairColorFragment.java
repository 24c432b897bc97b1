/*
 * Hosts the hair colour swatch list and drives views owned by BeautyActivity: the colour canvas,
 * brush controls, main image and compare button. onCreateView inflates the layout, and
 * onActivityCreated wires a horizontal RecyclerView to a HairColorAdapter that receives this
 * fragment. FingerTouchListener reveals the compare button after a stroke, and
 * OriginalCompareListener toggles the canvas between original and result. resetState undoes the
 * visibility changes and releases sourceBitmap.
 */
package image.beauty.com.imagebeauty.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.common.UI.CompareButton;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.image.common.util.BitmapUtil;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.adapter.HairColorAdapter;
import image.beauty.com.imagebeauty.view.HairAndLipColorView;

/**
 * 染发：在HairAndLipColorView上用色块颜色涂抹头发
 */
public final class HairColorFragment extends BaseFragment {
    public BeautyActivity activity;
    /** 可编辑的原图副本 */
    public Bitmap sourceBitmap;
    public RecyclerView recyclerView;
    public HairColorAdapter adapter;
    private View rootView;

    public static HairColorFragment newInstance() {
        return new HairColorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_beauty_hair_color, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView comes from onCreateView, which the framework calls first, so the lookup has a
        // view to search.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_hair_color);
        LinearLayoutManager layoutManager = new SpeedLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HairColorAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 退出染发：清空画布，回到主界面的图片
     */
    public void resetState() {
        // activity is nulled in onDestroyView, so a later call does nothing instead of touching
        // views.
        if (activity == null) {
            return;
        }
        // Clears the painted strokes before hiding the canvas; the main image and menu are then
        // shown in its place.
        activity.colorView.reset();
        activity.colorView.setVisibility(View.GONE);
        activity.brushLayout.setVisibility(View.GONE);
        activity.mainImageView.setVisibility(View.VISIBLE);
        activity.mainMenuLayout.setVisibility(View.VISIBLE);
        activity.compareButton.setVisibility(View.GONE);
        // The editable copy is released and the field cleared, so nothing keeps a recycled bitmap.
        BitmapUtil.recycle(sourceBitmap);
        sourceBitmap = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BitmapUtil.recycle(sourceBitmap);
        activity = null;
        rootView = null;
    }

    /** 涂抹后显示对比按钮 */
    static final class FingerTouchListener implements HairAndLipColorView.OnFingerTouchListener {
        final HairColorFragment fragment;

        FingerTouchListener(HairColorFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onStrokeFinished() {
            // Runs after each finished stroke; the isShown check skips setting visibility again
            // once the button is on screen. It uses fragment.activity directly, so it must fire
            // only while that field is set.
            if (!fragment.activity.compareButton.isShown()) {
                fragment.activity.compareButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /** 按住对比按钮显示原图 */
    static final class OriginalCompareListener implements CompareButton.OnCompareTouchListener {
        final HairColorFragment fragment;

        OriginalCompareListener(HairColorFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void showOriginal() {
            // The flag alone does not repaint, so invalidate forces the canvas to draw the
            // original; showResult reverses both steps.
            fragment.activity.colorView.setNeedShowOriginal(true);
            fragment.activity.colorView.invalidate();
        }

        @Override
        public void showResult() {
            fragment.activity.colorView.setNeedShowOriginal(false);
            fragment.activity.colorView.invalidate();
        }
    }
}
