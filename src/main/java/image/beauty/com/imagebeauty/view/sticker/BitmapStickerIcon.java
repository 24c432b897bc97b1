/*
 * A round handle drawn at one corner of the selected sticker. StickerView sets its centre while
 * drawing and hit-tests touches against it, then runs its iconEvent, which may be null.
 */
package image.beauty.com.imagebeauty.view.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * 选中贴纸角上的图标；gravity 0左上 1右上 2左下 3右下
 */
public class BitmapStickerIcon {
    public StickerIconEvent iconEvent;
    /**
     * Radius in view pixels, used both for the drawn square and for the hit circle.
     */
    public int iconRadius = 30;
    final Drawable drawable;
    final int gravity;
    /** 图标中心在视图中的位置 */
    float x, y;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    void draw(Canvas canvas) {
        drawable.setBounds((int) (x - iconRadius), (int) (y - iconRadius), (int) (x + iconRadius), (int) (y + iconRadius));
        drawable.draw(canvas);
    }

    boolean contains(float px, float py) {
        // Inclusive circle test. With radius 30, a touch 20 px right of and 20 px below the centre
        // gives 800 ≤ 900, which is a hit.
        return (px - x) * (px - x) + (py - y) * (py - y) <= iconRadius * iconRadius;
    }
}
