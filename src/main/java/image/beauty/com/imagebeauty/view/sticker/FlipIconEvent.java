/*
 * Mirrors the current sticker horizontally about the centre of its bound on release. Each release
 * toggles the flip; press and move do nothing.
 */
package image.beauty.com.imagebeauty.view.sticker;

import android.view.MotionEvent;

/** 水平翻转选中的贴纸 */
public class FlipIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.flipCurrentSticker();
    }
}
