/*
 * Scales the current sticker on each move of a drag that began on this icon, by the ratio of the
 * finger's distances from the sticker centre.
 */
package image.beauty.com.imagebeauty.view.sticker;

import android.view.MotionEvent;

/** 拖动缩放和旋转选中的贴纸 */
public class ZoomIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.zoomAndRotateCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
    }
}
