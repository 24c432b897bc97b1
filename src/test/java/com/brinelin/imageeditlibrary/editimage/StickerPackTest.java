/*
 * Opens the sticker page and taps the second sticker type, which downloads its pack from the
 * server that ContentServerRule runs. The test waits until the sticker list holds four entries and
 * the type adapter's currentPath ends in emojis. It then taps the first sticker, applies it with
 * the check mark, and counts sampled pixels that differ from the original. layout gives both lists
 * a 1000 x 200 size so their rows are bound and can be found by position.
 */
package com.brinelin.imageeditlibrary.editimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brinelin.imageeditlibrary.R;

import contentserver.ContentServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A sticker pack comes from the content server; its stickers are then listed and drawn into the picture. */
@RunWith(RobolectricTestRunner.class)
public class StickerPackTest {
    @Rule
    public ContentServerRule contentServer = new ContentServerRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 200);
    }

    @Test
    public void theEmojiPackIsDownloadedAndItsStickerDrawn() throws Exception {
        File source = EditorTestSupport.makeJpeg(folder.getRoot());
        final EditImageActivity activity = EditorTestSupport.open(source, new File(folder.getRoot(), "out.jpg"));
        final Bitmap original = activity.sourceBitmap;
        activity.findViewById(R.id.btn_stickers).performClick();
        EditorTestSupport.idle();
        RecyclerView types = activity.findViewById(R.id.stickers_type_list);
        layout(types);
        types.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon).performClick();
        final RecyclerView stickers = activity.stickerList;
        // Both the count and the path are waited on, so the list is known to show the emojis pack.
        // isEmpty is checked before endsWith.
        assertTrue(ContentServerRule.idleMainLooperUntil(
                () -> stickers.getAdapter().getItemCount() == 4 && !activity.stickerFragment.typeAdapter.currentPath.isEmpty()
                        && activity.stickerFragment.typeAdapter.currentPath.endsWith("emojis")));

        layout(stickers);
        // Tapping the img view of row 0 places that sticker; the idle lets it be added before the
        // check mark is tapped.
        stickers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img).performClick();
        EditorTestSupport.idle();
        activity.topRightIcon.performClick();
        EditorTestSupport.idleUntil(() -> activity.sourceBitmap != original);
        Bitmap result = activity.sourceBitmap;
        int changed = 0;
        // Exact pixel inequality is checked on a 3 px grid. More than 50 changed samples count as
        // the sticker having been drawn.
        for (int y = 0; y < result.getHeight(); y += 3) {
            for (int x = 0; x < result.getWidth(); x += 3) {
                if (result.getPixel(x, y) != original.getPixel(x, y)) {
                    changed++;
                }
            }
        }
        assertTrue(changed > 50);
        // Item 0 means the editor went back to its main page after applying.
        assertEquals(0, activity.viewPager.getCurrentItem());
    }
}
