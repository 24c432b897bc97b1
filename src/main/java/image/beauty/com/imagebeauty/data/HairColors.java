/*
 * Holds the eight hair colour swatch drawables in display order, as one constant array and nothing
 * else.
 */
package image.beauty.com.imagebeauty.data;

import image.beauty.com.imagebeauty.R;

/**
 * 染发颜色：色块图片，画笔颜色取自色块
 */
public final class HairColors {
    public static final int[] colorResources = {
            R.drawable.hair_color_1, R.drawable.hair_color_2, R.drawable.hair_color_3, R.drawable.hair_color_4,
            R.drawable.hair_color_5, R.drawable.hair_color_6, R.drawable.hair_color_7, R.drawable.hair_color_8 };
}
