/*
 * Pairs eight lip swatch drawables with eight hex colour strings; both arrays must keep the same
 * length and order, because one index selects one of each.
 */
package image.beauty.com.imagebeauty.data;

import image.beauty.com.imagebeauty.R;

/**
 * 口红颜色：色块图片和对应的颜色值，按下标一一对应
 */
public final class LipColors {
    public static final int[] resourceIds = {
            R.drawable.lip_color_1, R.drawable.lip_color_2, R.drawable.lip_color_3, R.drawable.lip_color_4,
            R.drawable.lip_color_5, R.drawable.lip_color_6, R.drawable.lip_color_7, R.drawable.lip_color_8 };

    public static final String[] colorHexes = {
            "#D7263D", "#E0457B", "#B3124B", "#F26B6B", "#C2185B", "#8E1537", "#FF7F7F", "#A4343A" };
}
