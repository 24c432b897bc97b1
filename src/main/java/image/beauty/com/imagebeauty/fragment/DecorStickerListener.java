/*
 * Keeps the decor fragment's controls in step with sticker events. Tapping a sticker moves the
 * seek bar to match that sticker's alpha. Removing one lowers the adapter's count for its item,
 * and once no sticker remains the options bar is hidden and the list selection is cleared.
 */
package image.beauty.com.imagebeauty.fragment;

import image.beauty.com.imagebeauty.view.sticker.Sticker;
import image.beauty.com.imagebeauty.view.sticker.StickerView;

final class DecorStickerListener implements StickerView.StickerListener {

    DecorStickerListener(BeautyDecorFragment beautyDecorFragment) {
        fragment = beautyDecorFragment;
    }

    final BeautyDecorFragment fragment;

    @Override
    public final void onStickerClick(Sticker sticker) {
        if (sticker != null) {
            int alpha = sticker.getAlpha();
            if (fragment.seekBar != null) {
                // Reverses the seek mapping: alpha is scaled back to the bar's range, then (x −
                // 20) × 1.25 gives the progress. Alpha 153 with max 100 gives 60 and then progress
                // 50.
                int max = (int) (alpha / 255f * fragment.seekBar.getMax());
                new StringBuilder("onClick() 设置progress: ")
                        .append((int) ((max - 20) * 1.25f));
                fragment.seekBar.setProgress((int) ((max - 20) * 1.25f));
            }
        }
    }

    @Override
    public final void onStickerRemoved(Sticker sticker) {
        if (fragment.adapter != null) {
            // Counts are kept per item position and clamped at zero, so an extra removal cannot
            // push them negative.
            fragment.adapter.stickerCounts[sticker.position]--;
            if (fragment.adapter.stickerCounts[sticker.position] < 0) {
                fragment.adapter.stickerCounts[sticker.position] = 0;
            }
        }
        // 判断是否全删除了
        boolean b = fragment.activity.stickerView.getStickerCount() == 0;
        // Only when the last sticker is gone is the selection reset to -1 and the whole list
        // rebound.
        if (b) {
            fragment.hideOptions();
            if (fragment.adapter != null) {
                fragment.adapter.selectedPosition = -1;
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }
}
