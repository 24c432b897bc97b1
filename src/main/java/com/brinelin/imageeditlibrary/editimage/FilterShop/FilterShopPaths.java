/*
 * Holds the filter shop's folder name and, for each filter category, the file names of its LUT
 * images and of their preview thumbnails. Each LUT array has a thumbnail array of the same length
 * whose entries end in the same suffix, so index i in one names the thumbnail for index i in the
 * other. Adding a filter means adding to both arrays at the same position.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

/**
 * Directory and file names used by the filter shop.
 */
public final class FilterShopPaths {
    /**
     * These fields are public and not final, so any code can reassign this folder name or the
     * arrays below at runtime, and readers see whatever was written last.
     */
    public static String shopDirectory = "filter_shop";
    /**
     * Three entries, b0 to b2, matched one for one by portraitThumbBasic.
     */
    public static String[] portraitLutBasic = new String[]{"filter_lut_portrait_b0.png", "filter_lut_portrait_b1.png", "filter_lut_portrait_b2.png"};
    /**
     * Ten entries, m01 to m10, with the same order as portraitThumbMood.
     */
    public static String[] portraitLutMood = new String[]{"filter_lut_portrait_m01.png", "filter_lut_portrait_m02.png", "filter_lut_portrait_m03.png", "filter_lut_portrait_m04.png", "filter_lut_portrait_m05.png", "filter_lut_portrait_m06.png", "filter_lut_portrait_m07.png", "filter_lut_portrait_m08.png", "filter_lut_portrait_m09.png", "filter_lut_portrait_m10.png"};
    public static String[] foodieLut = new String[]{"filter_lut_foodie_a0.png", "filter_lut_foodie_a1.png", "filter_lut_foodie_a2.png"};
    public static String[] seasideLut = new String[]{"filter_lut_seaside_a0.png", "filter_lut_seaside_a1.png"};
    public static String[] stillLifeLut = new String[]{"filter_lut_stilllife_c0.png", "filter_lut_stilllife_c1.png", "filter_lut_stilllife_c2.png", "filter_lut_stilllife_c3.png", "filter_lut_stilllife_c4.png", "filter_lut_stilllife_c5.png"};
    public static String[] architectureLut = new String[]{"filter_lut_architecture_m0.png", "filter_lut_architecture_m1.png", "filter_lut_architecture_m2.png", "filter_lut_architecture_m3.png"};
    public static String[] outsideLut = new String[]{"filter_lut_outside_v0.png", "filter_lut_outside_v1.png", "filter_lut_outside_v2.png"};
    /**
     * Eleven entries. Unlike the other LUT arrays, the last two end in .jpg rather than .png, so
     * code that builds or checks these names cannot assume .png.
     */
    public static String[] seasonLut = new String[]{"filter_lut_season_s0.png", "filter_lut_season_s1.png", "filter_lut_season_s2.png", "filter_lut_season_w0.png", "filter_lut_season_w1.png", "filter_lut_season_w2.png", "filter_lut_season_w3.png", "filter_lut_season_venus.png", "filter_lut_season_warm.png", "filter_lut_season_blue.jpg", "filter_lut_season_yellow.jpg"};
    /**
     * Every thumbnail name ends in .jpg. Each thumbnail array's order must stay aligned with its
     * LUT array above.
     */
    public static String[] portraitThumbBasic = new String[]{"filter_thumb_portrait_b0.jpg", "filter_thumb_portrait_b1.jpg", "filter_thumb_portrait_b2.jpg"};
    public static String[] portraitThumbMood = new String[]{"filter_thumb_portrait_m01.jpg", "filter_thumb_portrait_m02.jpg", "filter_thumb_portrait_m03.jpg", "filter_thumb_portrait_m04.jpg", "filter_thumb_portrait_m05.jpg", "filter_thumb_portrait_m06.jpg", "filter_thumb_portrait_m07.jpg", "filter_thumb_portrait_m08.jpg", "filter_thumb_portrait_m09.jpg", "filter_thumb_portrait_m10.jpg"};
    public static String[] foodieThumb = new String[]{"filter_thumb_foodie_a0.jpg", "filter_thumb_foodie_a1.jpg", "filter_thumb_foodie_a2.jpg"};
    public static String[] seasideThumb = new String[]{"filter_thumb_seaside_a0.jpg", "filter_thumb_seaside_a1.jpg"};
    public static String[] stillLifeThumb = new String[]{"filter_thumb_stilllife_c0.jpg", "filter_thumb_stilllife_c1.jpg", "filter_thumb_stilllife_c2.jpg", "filter_thumb_stilllife_c3.jpg", "filter_thumb_stilllife_c4.jpg", "filter_thumb_stilllife_c5.jpg"};
    public static String[] architectureThumb = new String[]{"filter_thumb_architecture_m0.jpg", "filter_thumb_architecture_m1.jpg", "filter_thumb_architecture_m2.jpg", "filter_thumb_architecture_m3.jpg"};
    public static String[] outsideThumb = new String[]{"filter_thumb_outside_v0.jpg", "filter_thumb_outside_v1.jpg", "filter_thumb_outside_v2.jpg"};
    /**
     * Eleven entries in the same order as seasonLut: the s and w series, then venus, warm, blue
     * and yellow.
     */
    public static String[] seasonThumb = new String[]{"filter_thumb_season_s0.jpg", "filter_thumb_season_s1.jpg", "filter_thumb_season_s2.jpg", "filter_thumb_season_w0.jpg", "filter_thumb_season_w1.jpg", "filter_thumb_season_w2.jpg", "filter_thumb_season_w3.jpg", "filter_thumb_season_venus.jpg", "filter_thumb_season_warm.jpg", "filter_thumb_season_blue.jpg", "filter_thumb_season_yellow.jpg"};
}
