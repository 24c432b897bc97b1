/*
 * Runs the editor's shape page against the server that ContentServerRule runs. In the first test,
 * opening the frames tab downloads a frame pack. Once the frame list appears and ShapeAssets
 * reports a frame, the check mark applies it and the new sourceBitmap is compared with the old
 * one. The second test stops the server first and expects an "error!" toast, the download button
 * still shown, no texture stored and the texture list hidden.
 */
package com.brinelin.imageeditlibrary.editimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.assets.ShapeAssets;

import contentserver.ContentServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Shape frames come as a pack from the content server; a frame then shapes the picture. */
@RunWith(RobolectricTestRunner.class)
public class ShapePackTest {
    @Rule
    public ContentServerRule contentServer = new ContentServerRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aDownloadedFrameShapesThePicture() throws Exception {
        File source = EditorTestSupport.makeJpeg(folder.getRoot());
        final EditImageActivity activity = EditorTestSupport.open(source, new File(folder.getRoot(), "out.jpg"));
        final Bitmap original = activity.sourceBitmap;
        activity.findViewById(R.id.btn_shape).performClick();
        EditorTestSupport.idle();
        activity.findViewById(R.id.frame_btn).performClick();
        final View frames = activity.findViewById(R.id.ll_frame);
        // The frame list becomes visible only after the pack arrives, so its visibility is the
        // wait condition.
        assertTrue(ContentServerRule.idleMainLooperUntil(() -> frames.getVisibility() == View.VISIBLE));
        assertTrue(ShapeAssets.hasShapeFrame(activity));

        // No frame is tapped before the check mark, so the result comes from whatever the page has
        // selected at that point.
        activity.topRightIcon.performClick();
        EditorTestSupport.idleUntil(() -> activity.sourceBitmap != original);
        Bitmap result = activity.sourceBitmap;
        int changed = 0;
        for (int y = 0; y < result.getHeight(); y += 4) {
            for (int x = 0; x < result.getWidth(); x += 4) {
                // The result may differ in size, so each sample maps to the proportional source
                // pixel. With a 400 px source and a 200 px result, x 100 reads source x 200.
                int a = original.getPixel(x * original.getWidth() / result.getWidth(),
                        y * original.getHeight() / result.getHeight());
                int b = result.getPixel(x, y);
                // A sample counts only when the red and blue differences add up to more than 60,
                // so small JPEG and scaling shifts are ignored. More than 20 such samples on the 4
                // px grid must differ.
                if (Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.blue(a) - Color.blue(b)) > 60) {
                    changed++;
                }
            }
        }
        assertTrue(changed > 20);
        assertEquals(0, activity.viewPager.getCurrentItem());
    }

    @Test
    public void withTheServerStoppedTheErrorShowsAndNothingChanges() throws Exception {
        contentServer.stop();
        File source = EditorTestSupport.makeJpeg(folder.getRoot());
        EditImageActivity activity = EditorTestSupport.open(source, new File(folder.getRoot(), "out.jpg"));
        activity.findViewById(R.id.btn_shape).performClick();
        EditorTestSupport.idle();
        activity.findViewById(R.id.texture_btn).performClick();
        final View download = activity.findViewById(R.id.download_texture);
        // The wait is on the text of the latest toast, so only an "error!" toast ends it.
        assertTrue(ContentServerRule.idleMainLooperUntil(() -> "error!".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, download.getVisibility());
        assertFalse(ShapeAssets.hasShapeTexture(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_texture).getVisibility());
    }
}
