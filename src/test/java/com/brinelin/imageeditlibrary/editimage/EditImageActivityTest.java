/*
 * Drives EditImageActivity under Robolectric. It covers saving through the size-and-format dialog
 * with a remembered PNG choice, the result and share screen that follow, and the static start
 * helper with empty and valid paths. It also covers each main menu button's page and back
 * navigation from it. The editor opens on a JPEG written by EditorTestSupport into a temporary
 * folder, and the idle helpers run queued work until a condition holds.
 */
package com.brinelin.imageeditlibrary.editimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;

import com.base.common.ShareActivity;
import com.brinelin.imageeditlibrary.R;
import com.selfiecam.photoeditor.MediaProviderStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The editor screen: opened on a file, its tool pages, and saving to the caller's output path with the share screen. */
@RunWith(RobolectricTestRunner.class)
public class EditImageActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // saving scans the file into the media store
        MediaProviderStandIn.install();
    }

    @Test
    public void saveAsksSizeAndFormatScansSharesAndHandsTheFileBack() throws Exception {
        File source = EditorTestSupport.makeJpeg(folder.getRoot());
        final EditImageActivity activity = EditorTestSupport.open(source, new File(folder.getRoot(), "out.jpg"));
        // The generated photo is 4:3, width to height, for example 400×300.
        assertEquals(4 * activity.sourceBitmap.getHeight(), 3 * activity.sourceBitmap.getWidth());

        activity.findViewById(R.id.rightLabel).performClick();
        // Picks PNG, ticks remember, then confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.save_format_png).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_remember).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_ok).performClick();
        // peek leaves the started intent queued for getNextStartedActivity below.
        EditorTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // PNG is written under the .png name, scanned, shown on the share screen and is the caller's result
        String png = new File(folder.getRoot(), "out.png").getAbsolutePath();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(png, share.getStringExtra(EditImageActivity.EXTRA_OUTPUT));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(png, shadowOf(activity).getResultIntent().getStringExtra(EditImageActivity.EXTRA_OUTPUT));
        // Looked up by the DATA column equal to the PNG path.
        try (Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + "=?", new String[]{png}, null)) {
            assertTrue(row.moveToFirst());
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(png, options);
        // outMimeType proves the file really is PNG, not just named so.
        assertEquals("image/png", options.outMimeType);
        // Saved at the source width.
        assertEquals(activity.sourceBitmap.getWidth(), saved.getWidth());
        int centre = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        assertTrue(Color.red(centre) > 200 && Color.blue(centre) < 100);

        // the kept choice saves again without the dialog
        activity.findViewById(R.id.rightLabel).performClick();
        EditorTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(png, shadowOf(activity).getNextStartedActivity().getStringExtra(EditImageActivity.EXTRA_OUTPUT));
        // getShownDialogs counts every dialog shown during the test, so a size of 1 means only the
        // first save showed one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // the share screen's home closes the editor
        activity.sendBroadcast(new Intent("receiver_finish"));
        EditorTestSupport.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyPathShowsNoChooseAndOpensNothing() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        // An empty input path stops start before any editor launches.
        EditImageActivity.start(caller, "", "/sdcard/out.jpg", 16, "single_image_to_edit");
        assertEquals(caller.getString(R.string.no_choose), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void startPassesThePathsToTheEditor() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        EditImageActivity.start(caller, "/sdcard/in.jpg", "/sdcard/out.jpg", 16, "single_image_to_edit");
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), started.getComponent().getClassName());
        // The input and output paths travel as the FILE_PATH and EXTRA_OUTPUT extras.
        assertEquals("/sdcard/in.jpg", started.getStringExtra(EditImageActivity.FILE_PATH));
        assertEquals("/sdcard/out.jpg", started.getStringExtra(EditImageActivity.EXTRA_OUTPUT));
    }

    @Test
    public void eachMainMenuButtonOpensItsPageAndBackReturnsToTheMenu() throws Exception {
        File source = EditorTestSupport.makeJpeg(folder.getRoot());
        EditImageActivity activity = EditorTestSupport.open(source, new File(folder.getRoot(), "out.jpg"));
        int[] buttons = {R.id.btn_stickers, R.id.btn_fliter, R.id.btn_crop, R.id.btn_rotate, R.id.btn_text,
                R.id.btn_paint, R.id.btn_tag, R.id.btn_shape, R.id.btn_colormatrix, R.id.btn_tiltshift,
                R.id.btn_vignette, R.id.btn_background, R.id.btn_border};
        // Buttons map in order to pages 1 to 13; page 0 is the main menu.
        int[] pages = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            EditorTestSupport.idle();
            // the tilt-shift page's loading dialog stays until its first blur is done
            for (int w = 0; w < 50 && buttons[i] == R.id.btn_tiltshift && activity.tiltShiftView.shiftController == null; w++) {
                EditorTestSupport.idle();
            }
            assertEquals("page of button " + i, pages[i], activity.viewPager.getCurrentItem());
            assertEquals(View.VISIBLE, activity.bannerLayout.getVisibility());
            activity.onBackPressed();
            EditorTestSupport.idle();
            assertEquals("back from page " + pages[i], 0, activity.viewPager.getCurrentItem());
            // Back also resets the selected tool index.
            assertEquals(0, activity.selectedIndex);
            assertEquals("image after page " + pages[i], View.VISIBLE, activity.mainImageView.getVisibility());
        }
        activity.onBackPressed();
        // Back on the main menu finishes the editor with RESULT_CANCELED and no output.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
