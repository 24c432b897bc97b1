/*
 * Actions a corner icon runs when StickerView forwards it the down, move and up events of a touch
 * that began on it.
 */
package image.beauty.com.imagebeauty.view.sticker;

import android.view.MotionEvent;

/**
 * 贴纸角上图标的触摸动作
 */
public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
