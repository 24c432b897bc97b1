package app.resources;

import android.graphics.RectF;

/**
 * Helper class for scaling RectF
 */

public final class RectScaler {

  /**
   * Scale rect from center point horizontally and vertically
   *
   * @param rect The rect to scale
   * @param scale Target scale
   */
  public static void scaleAboutCenter(RectF rect, float scale) {

    float oldWidth = rect.width();
    float oldHeight = rect.height();

    // Half the growth per axis; width 100 at scale 1.5 moves each side 25, giving 150. Scale below
    // 1 shrinks.
    float center = (scale * oldWidth - oldWidth) / 2.0f;
    float middle = (scale * oldHeight - oldHeight) / 2.0f;
    rect.left -= center;
    rect.top -= middle;
    rect.right += center;
    rect.bottom += middle;
  }
}
