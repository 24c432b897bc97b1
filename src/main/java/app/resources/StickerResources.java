/*
 * Holds drawable resource id tables for frames, masks, strokes, splashes, shades and blurs as
 * public static arrays. Entries at the same index across maskIds, shadeStrokeIds, splashIds,
 * splashOffsets and splashPressIds name matching drawables. For example, index 11 is shade_6,
 * shade_6_stroke, shade_6_splash, 0 and shade_6_press. Inserting or reordering an entry in one of
 * these tables therefore shifts that match in the others.
 */
package app.resources;

import image.beauty.com.colordemo.R;

/**
 * Drawable resource ids for frames, masks, shades, splashes and blurs.
 */

public final class StickerResources {
  /**
   * The arrays are neither final nor copied, so any code can replace or change them at run time.
   * Frames start at frame_2 and hold six entries.
   */
  public static  int [] frameIds = {
      R.drawable.frame_2,
       R.drawable.frame_3,
       R.drawable.frame_4,
       R.drawable.frame_5,
       R.drawable.frame_6,
       R.drawable.frame_7,
  };

  /**
   * color mask map
   */
  public  static int [] maskIds = {
      R.drawable.mask_2,
       R.drawable.mask_3,
       R.drawable.mask_4,
       R.drawable.mask_5,
       R.drawable.mask_6,
       R.drawable.mask_7,
       R.drawable.mask_8,
       R.drawable.mask_9,
       R.drawable.mask_10,
       R.drawable.mask_11,
       R.drawable.mask_12,

       R.drawable.shade_6,
       R.drawable.shade_8,
       R.drawable.shade_9,
       R.drawable.shade_10,
       R.drawable.shade_11,
       R.drawable.shade_12,
       R.drawable.shade_14,
       R.drawable.shade_15,
       R.drawable.shade_16,
  };
  /**
   * The first eleven slots, aligned with the mask_ entries in maskIds, hold -1 instead of a
   * resource id. A reader must test for -1 before passing the value to a resource lookup.
   */
  public  static int [] shadeStrokeIds = {
      -1,
      -1,
      -1,
      -1,
      -1,
      -1,
      -1,
      -1,
      -1,
      -1,
      -1,

      R.drawable.shade_6_stroke,
      R.drawable.shade_8_stroke,
      R.drawable.shade_9_stroke,
      R.drawable.shade_10_stroke,
      R.drawable.shade_11_stroke,
      R.drawable.shade_12_stroke,
      R.drawable.shade_14_stroke,
      R.drawable.shade_15_stroke,
      R.drawable.shade_16_stroke,
  };
  public  static float [] shadeOffsets = {
      0,
      15,
      0,
      -1,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      
      0,
      0,
      0,
      0,
      0,
  };
  /**
   * The order here is not numeric (splash_2, splash_7, splash_3, and so on). splashPressIds
   * repeats the same order, so index i in both names the same splash.
   */
  public static int [] splashIds = {
      R.drawable.splash_2,
       R.drawable.splash_7,
       R.drawable.splash_3,
       R.drawable.splash_5,
       R.drawable.splash_4,
       R.drawable.splash_6,
       R.drawable.splash_9,
       R.drawable.splash_10,
       R.drawable.splash_11,
       R.drawable.splash_12,
       R.drawable.splash_13,

       R.drawable.shade_6_splash,
       R.drawable.shade_8_splash,
       R.drawable.shade_9_splash,
       R.drawable.shade_10_splash,
       R.drawable.shade_11_splash,
       R.drawable.shade_12_splash,
       R.drawable.shade_14_splash,
       R.drawable.shade_15_splash,
       R.drawable.shade_16_splash,
  };

   /**
    * Twenty floats aligned with splashIds. Only index 1 (splash_7) and index 5 (splash_6) are
    * nonzero, both 15.
    */
   public  static float [] splashOffsets = {
       0,
       15,
       0,
       0,
       0,
       15,
       0,
       0,
       0,
       0,
       0,
       
       0,
       0,
       0,
       0,
       0,
       0,
       0,
       0,
       0,
   };
  /**
   * Pressed-state counterparts of splashIds, index for index, ending with the nine shade_N_press
   * entries.
   */
  public static  int [] splashPressIds = {
      R.drawable.splash_2_press,
       R.drawable.splash_7_press,
       R.drawable.splash_3_press,
       R.drawable.splash_5_press,
       R.drawable.splash_4_press,
       R.drawable.splash_6_press,
       R.drawable.splash_9_press,
       R.drawable.splash_10_press,
       R.drawable.splash_11_press,
       R.drawable.splash_12_press,
       R.drawable.splash_13_press,

       R.drawable.shade_6_press,
       R.drawable.shade_8_press,
       R.drawable.shade_9_press,
       R.drawable.shade_10_press,
       R.drawable.shade_11_press,
       R.drawable.shade_12_press,
       R.drawable.shade_14_press,
       R.drawable.shade_15_press,
       R.drawable.shade_16_press,
  };

  
  /**
   * global shade
   */
  public  static int [] shadeIds = {
       R.drawable.shade_1,
       R.drawable.shade_2,
       R.drawable.shade_3,
       R.drawable.shade_4,
       R.drawable.shade_5,

       R.drawable.shade_6,
       R.drawable.shade_7,
       R.drawable.shade_8,
       R.drawable.shade_9,
       R.drawable.shade_10,
       R.drawable.shade_11,
       R.drawable.shade_12,

       R.drawable.shade_13,
       R.drawable.shade_14,
       R.drawable.shade_15,
       R.drawable.shade_16,
  };

  
  /**
   * Sixteen blur drawables, blur_1 through blur_16. blurPressIds holds the pressed variant at the
   * same index.
   */
  public  static int [] blurIds = {
      R.drawable.blur_1,
       R.drawable.blur_2,
       R.drawable.blur_3,
       R.drawable.blur_4,
       R.drawable.blur_5,
       R.drawable.blur_6,
       R.drawable.blur_7,
       R.drawable.blur_8,
       R.drawable.blur_9,
       R.drawable.blur_10,
       R.drawable.blur_11,
       R.drawable.blur_12,
       R.drawable.blur_13,
       R.drawable.blur_14,
       R.drawable.blur_15,
       R.drawable.blur_16,
       
  };
  /**
   * Matches blurIds entry for entry, with blur_N_press at the index of blur_N.
   */
  public  static int [] blurPressIds = {
      R.drawable.blur_1_press,
       R.drawable.blur_2_press,
       R.drawable.blur_3_press,
       R.drawable.blur_4_press,
       R.drawable.blur_5_press,
       R.drawable.blur_6_press,
       R.drawable.blur_7_press,
       R.drawable.blur_8_press,
       R.drawable.blur_9_press,
       R.drawable.blur_10_press,
       R.drawable.blur_11_press,
       R.drawable.blur_12_press,
       R.drawable.blur_13_press,
       R.drawable.blur_14_press,
       R.drawable.blur_15_press,
       R.drawable.blur_16_press,
  };
}
