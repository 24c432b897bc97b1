/*
 * Draws a Drawable as a sticker. Its intrinsic size is the sticker's local box, the inherited
 * matrix places that box in image coordinates, and the alpha stored here is applied again whenever
 * the drawable is swapped.
 */
package image.beauty.com.imagebeauty.view.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * 图片贴纸
 */
public class BitmapSticker extends Sticker {
    Drawable drawable;
    /**
     * Opacity from 0 to 255; 255 is fully opaque.
     */
    private int alpha = 255;

    public BitmapSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // Applying the stored alpha keeps a replaced image at the sticker's current opacity.
        drawable.setAlpha(alpha);
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        drawable.setAlpha(alpha);
    }

    @Override
    void draw(Canvas canvas) {
        canvas.save();
        // The matrix is concatenated between save and restore, so it affects only this sticker.
        // The bounds are reset to the local size on every draw.
        canvas.concat(matrix);
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        canvas.restore();
    }
}
