/*
 * Dragging this icon moves the current sticker by the finger's movement since the previous touch
 * event. Press and release do nothing.
 */
package image.beauty.com.imagebeauty.view.sticker;

import android.view.MotionEvent;

/** 拖动移动选中的贴纸 */
public class CircleIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.moveCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
    }
}
