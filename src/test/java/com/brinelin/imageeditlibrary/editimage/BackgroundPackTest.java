/*
 * Opens the editor on a generated JPEG while a content server rule serves background packs, then
 * applies the first downloaded background. The test checks that the resulting bitmap shows the
 * background in its margin and the photo in its centre, and that the pager is back on its first
 * page.
 */
package com.brinelin.imageeditlibrary.editimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brinelin.imageeditlibrary.R;

import contentserver.ContentServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Background pictures come as a pack from the content server; the first one surrounds the photo. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPackTest {
    @Rule
    public ContentServerRule contentServer = new ContentServerRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aDownloadedBackgroundSurroundsThePicture() throws Exception {
        File source = EditorTestSupport.makeJpeg(folder.getRoot());
        final EditImageActivity activity = EditorTestSupport.open(source, new File(folder.getRoot(), "out.jpg"));
        // Kept to compare pixels against and to detect when applying replaces the source bitmap.
        final Bitmap original = activity.sourceBitmap;
        activity.findViewById(R.id.btn_background).performClick();
        EditorTestSupport.idle();
        activity.findViewById(R.id.bg_type_one).performClick();
        final View list = activity.findViewById(R.id.bg_type_one_layout);
        // Waits for the download to fill and show the list, and fails if it never becomes visible.
        assertTrue(ContentServerRule.idleMainLooperUntil(() -> list.getVisibility() == View.VISIBLE));
        EditorTestSupport.idle();

        // frames of the background view on screen: each one centres the photo, none moves it further
        View background = activity.backgroundView;
        for (int i = 0; i < 3; i++) {
            // Each draw goes into an off-screen bitmap of the view's size, as a frame would on
            // screen.
            background.draw(new Canvas(Bitmap.createBitmap(background.getWidth(), background.getHeight(),
                    Bitmap.Config.ARGB_8888)));
        }
        // Applies the background; the source bitmap is swapped once that is done.
        activity.topRightIcon.performClick();
        EditorTestSupport.idleUntil(() -> activity.sourceBitmap != original);
        Bitmap result = activity.sourceBitmap;
        // the margin shows the background picture, not the photo's blue
        int corner = result.getPixel(2, result.getHeight() - 3);
        int photoBlue = original.getPixel(original.getWidth() - 3, original.getHeight() - 3);
        // A difference of more than 40 in blue or red means the corner is not the photo's own
        // colour.
        assertTrue(Math.abs(android.graphics.Color.blue(corner) - android.graphics.Color.blue(photoBlue)) > 40
                || Math.abs(android.graphics.Color.red(corner) - android.graphics.Color.red(photoBlue)) > 40);
        // the photo's yellow disc in the middle
        int centre = result.getPixel(result.getWidth() / 2, result.getHeight() / 2);
        assertTrue(android.graphics.Color.red(centre) > 200 && android.graphics.Color.blue(centre) < 100);
        // Applying returns the pager to the main menu page.
        assertEquals(0, activity.viewPager.getCurrentItem());
    }
}
