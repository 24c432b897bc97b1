/*
 * Shifts skin-coloured pixels of the shared image towards a darker or a lighter tone as the seek
 * bar moves. applyTone does nothing until originalPixels holds bitmapWidth * bitmapHeight pixels.
 * Every progress change rebuilds tonedPixels from originalPixels, so steps never build on each
 * other, and shows the result through tonedBitmap. OriginalCompareListener swaps the main image
 * between activity.sourceBitmap and that result, and resetState drops all of it.
 */
package image.beauty.com.imagebeauty.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.base.common.UI.CompareButton;
import com.image.common.util.BitmapUtil;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;

/**
 * 肤色：进度条在中间时不变，向右肤色变深（小麦色），向左变浅（白皙）
 */
public final class SkinToneFragment extends BaseFragment {
    public BeautyActivity activity;
    SeekBar seekBar;
    int bitmapWidth;
    int bitmapHeight;
    /** 原图像素 */
    int[] originalPixels;
    /** 调整后的像素 */
    int[] tonedPixels;
    /** 调整后的图片 */
    public Bitmap tonedBitmap;
    private View rootView;

    /** 深肤色与浅肤色 */
    private static final int DARK_TONE = 0xFFB07040;
    private static final int LIGHT_TONE = 0xFFFFE4D6;

    public static SkinToneFragment newInstance() {
        return new SkinToneFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_beauty_skin_tone, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        seekBar = (SeekBar) rootView.findViewById(R.id.sb_skin_tone);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Called for programmatic changes too, since fromUser is not checked.
                applyTone(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * 只改变肤色像素：按进度把它们向深或浅的肤色混合，最多混合40%
     */
    void applyTone(int progress) {
        if (activity == null || originalPixels == null || originalPixels.length != bitmapWidth * bitmapHeight) {
            return;
        }
        // For progress 0..100, level runs from -1 to 1. Progress 75 gives level 0.5, the dark tone
        // and amount 0.2; progress 50 gives amount 0 and the original colours.
        float level = (progress - 50) / 50f;
        int tone = level > 0 ? DARK_TONE : LIGHT_TONE;
        float amount = Math.abs(level) * 0.4f;
        for (int i = 0; i < originalPixels.length; i++) {
            int color = originalPixels[i];
            // tonedPixels must be at least as long as originalPixels; non-skin pixels are copied
            // unchanged.
            tonedPixels[i] = isSkin(color) ? mix(color, tone, amount) : color;
        }
        // The bitmap is reused across progress changes and recreated only when it is missing,
        // recycled or of another size.
        if (tonedBitmap == null || tonedBitmap.isRecycled() || tonedBitmap.getWidth() != bitmapWidth
                || tonedBitmap.getHeight() != bitmapHeight) {
            BitmapUtil.recycle(tonedBitmap);
            tonedBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        }
        tonedBitmap.setPixels(tonedPixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        activity.mainImageView.setImageBitmap(tonedBitmap);
        // At the midpoint the image equals the original, so there is nothing to compare.
        activity.compareButton.setVisibility(progress == 50 ? View.GONE : View.VISIBLE);
    }

    /** 常用的RGB肤色判断 */
    private static boolean isSkin(int color) {
        int r = color >> 16 & 0xFF, g = color >> 8 & 0xFF, b = color & 0xFF;
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        // Red must dominate and the channels must spread by more than 15: 0xFFC08060 (192, 128,
        // 96) passes, while grey 0xFF808080 fails on max - min.
        return r > 95 && g > 40 && b > 20 && max - min > 15 && Math.abs(r - g) > 15 && r > g && r > b;
    }

    private static int mix(int color, int tone, float amount) {
        // Linear mix per channel, truncated: red 192 mixed 0.2 with the dark tone's 176 gives 188.
        // Alpha comes from color.
        int r = (int) ((color >> 16 & 0xFF) * (1 - amount) + (tone >> 16 & 0xFF) * amount);
        int g = (int) ((color >> 8 & 0xFF) * (1 - amount) + (tone >> 8 & 0xFF) * amount);
        int b = (int) ((color & 0xFF) * (1 - amount) + (tone & 0xFF) * amount);
        return color & 0xFF000000 | r << 16 | g << 8 | b;
    }

    /**
     * 退出肤色：丢弃调整结果
     */
    public void resetState() {
        originalPixels = null;
        tonedPixels = null;
        BitmapUtil.recycle(tonedBitmap);
        tonedBitmap = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // resetState is reused, so the pixel arrays and the toned bitmap are released with the
        // view.
        resetState();
        activity = null;
        rootView = null;
    }

    /** 按住对比按钮显示原图 */
    static final class OriginalCompareListener implements CompareButton.OnCompareTouchListener {
        final SkinToneFragment fragment;

        OriginalCompareListener(SkinToneFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void showOriginal() {
            // Swaps the image view to the activity's bitmap; the toned result stays intact for
            // showResult.
            fragment.activity.mainImageView.setImageBitmap(fragment.activity.sourceBitmap);
        }

        @Override
        public void showResult() {
            // After resetState tonedBitmap is null, so the original stays on screen.
            if (fragment.tonedBitmap != null && !fragment.tonedBitmap.isRecycled()) {
                fragment.activity.mainImageView.setImageBitmap(fragment.tonedBitmap);
            }
        }
    }
}
