/*
 * Drives the collage editor end to end under Robolectric. makePhotos writes solid-colour JPEGs,
 * and open starts the activity with their paths and pumps the main looper until loading finishes.
 * layout forces a 480x800 measure and layout, and save clicks through the save dialog and returns
 * the written file. isColor and hasColor then look for each source colour in the decoded output.
 * ToolPagesTest uses these static helpers too, so their intent extras, polling limits and fixed
 * layout size hold for both test classes.
 */
package com.telvivo.photolib.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.base.common.ShareActivity;
import com.selfiecam.photoeditor.MediaProviderStandIn;
import com.selfiecam.photoeditor.R;
import com.telvivo.photolib.puzzle.PuzzleViewTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** The collage editor: opened with the chosen photos, edited piece by piece, saved to DCIM/SelfieCam. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleActivityTest {

    /**
     * One colour per photo; the three-photo test writes one JPEG for each and later expects all
     * three colours in the saved collage.
     */
    public static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    @Before
    public void setUp() {
        // Runs before every test, so each test starts with MediaProviderStandIn installed.
        MediaProviderStandIn.install();
    }

    /** Writes one solid-colour JPEG per colour and returns their paths. */
    public static ArrayList<String> makePhotos(int... colors) throws IOException {
        ArrayList<String> paths = new ArrayList<String>();
        // Files go into the shared Pictures directory, and mkdirs creates it when missing; because
        // the name is photo<i>.jpg, a later call overwrites earlier files that have the same
        // index.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (int i = 0; i < colors.length; i++) {
            // Each photo is 300x200 and filled with one colour, then stored at JPEG quality 95, so
            // its decoded pixels stay close to that colour but are not exact, which isColor allows
            // for.
            Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            File file = new File(dir, "photo" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /** Starts the editor as PuzzleActivity.start does and waits until the photos are laid out. */
    public static PuzzleActivity open(ArrayList<String> paths) throws InterruptedException {
        Intent intent = new Intent();
        // The path list and its count go in as separate extras; here the count always equals the
        // list size.
        intent.putStringArrayListExtra("picture_data", paths);
        intent.putExtra("picture_size", paths.size());
        ActivityController<PuzzleActivity> controller = Robolectric.buildActivity(PuzzleActivity.class, intent).setup();
        PuzzleActivity activity = controller.get();
        // Polls until freePathView is set. Each round sleeps 20 ms and then runs everything queued
        // on the main looper, for at most 200 rounds, so about 4 seconds pass before the assertion
        // below fails.
        for (int i = 0; i < 200 && activity.freePathView == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the photos were not loaded", activity.freePathView);
        // A final forced layout gives the views real sizes before the caller touches or measures
        // them.
        layout(activity);
        return activity;
    }

    public static void layout(PuzzleActivity activity) {
        // Idling before measuring lets queued work land first, and idling afterwards runs work
        // posted during the layout pass.
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View decor = activity.getWindow().getDecorView();
        // Exact 480x800 specs give every caller the same size whatever the configured screen;
        // ToolPagesTest.tap skips this step where a resize would matter.
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves through the save dialog and returns the file written. */
    public static File save(PuzzleActivity activity) throws InterruptedException {
        activity.findViewById(R.id.save).performClick();
        // The latest dialog is the one the save button just opened, and save_ok confirms it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.save_ok).performClick();
        Intent next = null;
        // Same polling as in open, with the same limit of about 4 seconds, this time waiting for
        // the activity to start another one.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("nothing was opened after saving", next);
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        // The written path comes back in the extra_output extra of the ShareActivity intent; the
        // file must exist and sit directly in a folder with the asserted name.
        File file = new File(next.getStringExtra("extra_output"));
        assertTrue(file.getAbsolutePath(), file.exists());
        assertEquals("SelfieCam", file.getParentFile().getName());
        return file;
    }

    /** The two colours agree within JPEG error. */
    public static boolean isColor(int pixel, int color) {
        // Each channel must differ by less than 40, and alpha is ignored. For example, a decoded
        // pixel (230, 20, 10) matches Color.RED (255, 0, 0), because the gaps are 25, 20 and 10.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    public static boolean hasColor(Bitmap bitmap, int color) {
        // Samples every fourth pixel in both directions, so a 300x200 bitmap costs 75 x 50 = 3750
        // checks; an area of the colour narrower than 4 pixels can be missed.
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                if (isColor(bitmap.getPixel(x, y), color)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aPhotoThatCannotBeLoadedClosesTheEditorWithAMessage() throws Exception {
        // One real photo plus a path in the same folder to a file that was never written.
        ArrayList<String> paths = makePhotos(Color.RED);
        paths.add(new File(new File(paths.get(0)).getParent(), "deleted.jpg").getAbsolutePath());
        Intent intent = new Intent();
        intent.putStringArrayListExtra("picture_data", paths);
        intent.putExtra("picture_size", paths.size());
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
        // Right after setup, the newest dialog is the one shown while photos load, and the loop
        // waits up to about 4 seconds for it to close.
        Dialog loading = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 200 && loading.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(loading.isShowing());
        assertEquals("Error, please try again", ShadowToast.getTextOfLatestToast());
        // nothing could be laid out: the editor closes rather than showing an empty screen
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensWithThreePhotosOnTheFreeCanvasAndSavesThem() throws Exception {
        PuzzleActivity activity = open(makePhotos(COLORS));
        // The editor starts on the grid puzzle view, with one piece per photo.
        assertEquals(3, activity.puzzleView.pieces.size());

        activity.findViewById(R.id.btn_free_puzzle).performClick();
        // editMode becomes 1 after the free-canvas button, and that view holds the same three
        // pieces.
        assertEquals(1, activity.editMode);
        assertEquals(3, activity.freePuzzleView.pieces.size());
        layout(activity);

        // the second tap on a piece opens the piece dialog; rotate turns the piece by 90 degrees
        com.telvivo.photolib.FreePuzzle.PuzzlePiece piece = activity.freePuzzleView.pieces.get(2);
        // The rotation is recorded before the click, so the check holds whatever angle the free
        // layout gave this third piece.
        Dialog dialog = PieceEditTest.tapFreePiece(activity, piece);
        float rotation = piece.rotation;
        dialog.findViewById(R.id.btn_rotate).performClick();
        assertEquals(rotation + 90f, piece.rotation, 0.01f);
        assertFalse(dialog.isShowing());

        // The saved file is decoded, and each of the three colours must survive JPEG compression
        // within isColor's tolerance.
        File file = save(activity);
        Bitmap saved = BitmapFactory.decodeFile(file.getAbsolutePath());
        assertNotNull(saved);
        for (int color : COLORS) {
            assertTrue("the saved collage lacks " + Integer.toHexString(color), hasColor(saved, color));
        }
    }
}
