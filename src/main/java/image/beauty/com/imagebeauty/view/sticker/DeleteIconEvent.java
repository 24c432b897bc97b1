/*
 * Removes the current sticker when the finger lifts from this icon, and StickerView then notifies
 * its listener. Press and move do nothing.
 */
package image.beauty.com.imagebeauty.view.sticker;

import android.view.MotionEvent;

/** 删除选中的贴纸 */
public class DeleteIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }
}
