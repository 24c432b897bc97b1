/*
 * Robolectric tests that open BeautyActivity on a generated 600x800 JPEG, drive its tools through
 * clicks and synthetic touches, and check the resulting bitmaps pixel by pixel. open() passes the
 * photo and output paths as intent extras, lays the window out at 1080x1920 and pumps the main
 * looper, so every test starts from a measured activity whose background work has finished. Tests
 * copy sourceBitmap before using a tool, then use changed() to assert that boxes around the drawn
 * eyes, jaw or lips differ while a box at (300, 100), above the face oval, does not. The static
 * helpers are shared with BeautyFaceToolsTest.
 */
package image.beauty.com.imagebeauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.base.common.ShareActivity;
import com.selfiecam.photoeditor.MediaProviderStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import contentserver.ContentServerRule;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The beauty editor on a photo made here: a 600x800 JPEG with a face drawn where the face-landmark stand-in
 * places its template (eyes at about (228, 364) and (372, 364), lips at about (300, 535)).
 */
@RunWith(RobolectricTestRunner.class)
public class BeautyActivityTest {
    /**
     * Default face colour for the two-argument makePhoto; any non-zero value makes makePhoto draw
     * the face, eyes and lips.
     */
    static final int SKIN = 0xFFE0AC90;

    /**
     * Shortcut used by most tests: a face in SKIN, which the detection tests expect to be found.
     */
    static File makePhoto(int width, int height) throws Exception {
        return makePhoto(width, height, SKIN);
    }

    /** Writes a JPEG of the given size with a face of the given colour (0: none, a plain picture). */
    static File makePhoto(int width, int height, int face) throws Exception {
        // ARGB_8888 gives the 8-bit channels that changed() reads through getPixel.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Background fill of the whole canvas; with face 0 this is the entire picture.
        canvas.drawColor(0xFF3A5A78);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 0 works as the "no face" marker because every opaque colour has a non-zero alpha byte,
        // so GREY or SKIN never match it.
        if (face != 0) {
            paint.setColor(face);
            // Face oval spans x 120–480 and y 175–625, centred at (300, 400) with half-axes 180
            // and 225; the eye ovals and pupils below are centred at (228, 364) and (372, 364),
            // and the lip oval at (300, 542).
            canvas.drawOval(new RectF(120, 175, 480, 625), paint);
            paint.setColor(Color.WHITE);
            canvas.drawOval(new RectF(192, 350, 264, 378), paint);
            canvas.drawOval(new RectF(336, 350, 408, 378), paint);
            paint.setColor(0xFF402010);
            canvas.drawCircle(228, 364, 10, paint);
            canvas.drawCircle(372, 364, 10, paint);
            paint.setColor(0xFFB03040);
            canvas.drawOval(new RectF(250, 522, 350, 562), paint);
        }
        // The file sits in the application's cache dir so the activity can open the path;
        // createTempFile gives each call a new name, so repeated opens in one test do not
        // overwrite each other.
        File file = File.createTempFile("beauty", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, so the decoded sourceBitmap is close to, but not exactly, the drawn
            // colours; tests compare against sourceBitmap, not against these colours.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * setup() carries the activity through create, start and resume; the exact 1080x1920 measure
     * and layout give every view a real size before tests read getWidth() or getHeight() to aim
     * touches.
     */
    static ActivityController<BeautyActivity> open(File photo, File output) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeautyActivity.class);
        intent.putExtra("file_path", photo.getAbsolutePath());
        intent.putExtra("extra_output", output.getAbsolutePath());
        ActivityController<BeautyActivity> controller = Robolectric.buildActivity(BeautyActivity.class, intent).setup();
        controller.get().getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        controller.get().getWindow().getDecorView().layout(0, 0, 1080, 1920);
        // Lets image loading started during setup hand its result to the main thread before the
        // first assertion.
        idle();
        return controller;
    }

    /** Runs the main looper until background tasks have handed their results back. */
    static void idle() {
        // 30 rounds of idling plus a 50 ms sleep, about 1.5 s in total: each idle runs what
        // background threads have posted so far, and the sleep gives them time to post more.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag rather than dropping it; the loop still runs its
                // remaining rounds.
                Thread.currentThread().interrupt();
            }
        }
        // A last idle runs anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The assertion fails if no click listener is attached to the view; idling and re-laying out
     * afterwards gives views that the click made visible their sizes.
     */
    static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        idle();
        layout(activity);
    }

    /**
     * Same exact specs as open(), so coordinates computed from view sizes stay comparable across
     * clicks.
     */
    static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        idle();
    }

    /** Pixels of the box around (x, y) that differ by more than a few levels. */
    static int changed(Bitmap a, Bitmap b, int x, int y, int radius) {
        // Counts pixels in the (2r+1)x(2r+1) square whose summed R, G and B differences exceed 12;
        // alpha is ignored. Radius 30 gives 61x61 = 3721 pixels. A pixel off by 5 in each channel
        // sums to 15 and counts; one off by 4 in each sums to 12 and does not. The box must lie
        // inside both bitmaps, which share image coordinates.
        int count = 0;
        for (int j = y - radius; j <= y + radius; j++) {
            for (int i = x - radius; i <= x + radius; i++) {
                int p = a.getPixel(i, j), q = b.getPixel(i, j);
                if (Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                        + Math.abs(Color.blue(p) - Color.blue(q)) > 12) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns the bitmap the main image view currently displays; tests compare it by reference
     * (==) to tell the original from a tool's result. The cast fails if another drawable type is
     * set.
     */
    static Bitmap shown(BeautyActivity activity) {
        return ((it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable) activity.mainImageView.getDrawable()).getBitmap();
    }

    /**
     * One-pointer event with down time and event time both now and no meta state;
     * dispatchTouchEvent runs the view's touch handling as a real touch would, and recycle returns
     * the event to the pool.
     */
    static void touch(View view, int action, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void opensMovesToAToolAndBackAndSavesScansAndShares() throws Exception {
        // Installed before the activity opens; the query at the end of the test reads the images
        // table.
        MediaProviderStandIn.install();
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beauty_out.jpg");
        ActivityController<BeautyActivity> controller = open(makePhoto(600, 800), output);
        BeautyActivity activity = controller.get();
        assertEquals(600, activity.sourceBitmap.getWidth());
        assertNotNull(activity.mainImageView.getDrawable());
        assertEquals(0, activity.viewPager.getCurrentItem());

        // The menu is pager page 0 and big eyes page 5; cancel must bring back page 0 and the main
        // menu.
        click(activity, R.id.ll_big_eyes);
        assertEquals(5, activity.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.bannerLayout.getVisibility());
        click(activity, R.id.iv_beauty_cancel);
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.mainMenuLayout.getVisibility());

        click(activity, R.id.tv_beauty_save);
        // Saving goes through a dialog: the write happens only after its save_ok button, so the
        // output file is checked after a further idle.
        ShadowDialog.getLatestDialog().findViewById(R.id.save_ok).performClick();
        idle();
        assertTrue(output.length() > 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the saved photo is in the media provider, where the gallery page and the pickers look
        try (android.database.Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media.DATA + "=?", new String[]{output.getAbsolutePath()}, null)) {
            // moveToFirst() is true only if a row whose DATA equals the output's absolute path
            // exists.
            assertTrue(row.moveToFirst());
        }
    }

    @Test
    public void bigEyesAutoEnlargesAroundBothEyesAndConfirmKeepsIt() throws Exception {
        BeautyActivity activity = open(makePhoto(600, 800), new File(RuntimeEnvironment.getApplication().getCacheDir(), "o.jpg")).get();
        Bitmap source = activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(activity, R.id.ll_big_eyes);
        assertTrue(activity.faceDetected);
        // Size bar starts at 25 when a face is found.
        assertEquals(25, ((android.widget.SeekBar) activity.findViewById(R.id.sb_big_eyes_size)).getProgress());
        Bitmap result = activity.bigEyesView.getSaveBitmap();
        // More than 50 of the 3721 pixels in each eye box change, while the box around (300, 100),
        // spanning y 70–130, lies above the face oval's top at y 175 and must stay identical.
        assertTrue(changed(source, result, 228, 364, 30) > 50);
        assertTrue(changed(source, result, 372, 364, 30) > 50);
        assertEquals(0, changed(source, result, 300, 100, 30));
        click(activity, R.id.iv_beauty_confirm);
        // Confirm writes the result into sourceBitmap, so the eye region still differs from the
        // copy taken before the tool.
        assertTrue(changed(source, activity.sourceBitmap, 228, 364, 30) > 50);
        assertEquals(0, activity.viewPager.getCurrentItem());
    }

    @Test
    public void slimFaceModeButtonCyclesTheLandmarkPairs() throws Exception {
        BeautyActivity activity = open(makePhoto(600, 800), new File(RuntimeEnvironment.getApplication().getCacheDir(), "o.jpg")).get();
        Bitmap source = activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(activity, R.id.ll_slim_face);
        // Slim face is pager page 9; the mode button cycles face_mode1, 2, 3 and back to 1.
        assertEquals(9, activity.viewPager.getCurrentItem());
        click(activity, R.id.ll_face_mode);
        assertEquals(activity.getString(R.string.face_mode2), ((android.widget.TextView) activity.findViewById(R.id.tv_face_mode)).getText().toString());
        Bitmap result = activity.slimFaceView.getSaveBitmap();
        // At y 506 the face oval's left edge is at about x 141 (half-width 180·√(1 − (106/225)²) ≈
        // 159), so this box straddles the jaw line that mode 2 pulls.
        assertTrue(changed(source, result, 150, 506, 20) > 20);
        assertEquals(0, changed(source, result, 300, 100, 20));
        // mode 3 pulls from the landmarks 2 and 12, higher up the jaw, then the button starts over
        click(activity, R.id.ll_face_mode);
        assertEquals(activity.getString(R.string.face_mode3), ((android.widget.TextView) activity.findViewById(R.id.tv_face_mode)).getText().toString());
        Bitmap higher = activity.slimFaceView.getSaveBitmap();
        // At y 447 the oval's edge is at about x 124, so this box sits on the higher jaw point and
        // compares mode 2's result with mode 3's, not with the source.
        assertTrue(changed(result, higher, 128, 447, 10) > 20);
        click(activity, R.id.ll_face_mode);
        assertEquals(activity.getString(R.string.face_mode1), ((android.widget.TextView) activity.findViewById(R.id.tv_face_mode)).getText().toString());
    }

    @Test
    public void brightEyesBlendsTheSharpenedImageAtTheEyes() throws Exception {
        BeautyActivity activity = open(makePhoto(600, 800), new File(RuntimeEnvironment.getApplication().getCacheDir(), "o.jpg")).get();
        Bitmap source = activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(activity, R.id.ll_bright_eyes);
        assertEquals(View.VISIBLE, activity.brightEyesView.getVisibility());
        Bitmap result = activity.brightEyesView.getSaveBitmap();
        // Eye box of 41x41 must change in more than 50 pixels; the box at (300, 100) above the
        // face must not.
        assertTrue(changed(source, result, 228, 364, 20) > 50);
        assertEquals(0, changed(source, result, 300, 100, 20));
    }

    @Test
    public void eyelashDecorPutsAStickerOnEachEye() throws Exception {
        BeautyActivity activity = open(makePhoto(600, 800), new File(RuntimeEnvironment.getApplication().getCacheDir(), "o.jpg")).get();
        click(activity, R.id.ll_eye_lash);
        // Eyelash decor is pager page 11; tapping the first list item adds one sticker per
        // detected eye, hence two.
        assertEquals(11, activity.viewPager.getCurrentItem());
        assertTrue(activity.decorFragment.faceDetected);
        android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.rv_beauty_decor);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_decor).performClick();
        idle();
        assertEquals(2, activity.stickerView.getStickerCount());
        Bitmap result = activity.stickerView.getSaveBitmap();
        // Compared with the current sourceBitmap, since stickers leave the source itself
        // unchanged.
        assertTrue(changed(activity.sourceBitmap, result, 228, 364, 20) > 50);
    }

    @Test
    public void aPhotoWithoutAFaceShowsTheNoFaceTexts() throws Exception {
        // Face colour 0 draws no face at all, so detection leaves facePoints null.
        BeautyActivity activity = open(makePhoto(600, 800, 0), new File(RuntimeEnvironment.getApplication().getCacheDir(), "o.jpg")).get();
        click(activity, R.id.ll_big_eyes);
        assertNull(activity.facePoints);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_big_eyes_noface).getVisibility());
        click(activity, R.id.iv_beauty_cancel);
        click(activity, R.id.ll_slim_face);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_slim_face_noface).getVisibility());
        click(activity, R.id.iv_beauty_cancel);
        click(activity, R.id.ll_bright_eyes);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_bright_eyes_noface).getVisibility());
        click(activity, R.id.iv_beauty_cancel);
        click(activity, R.id.ll_lip_color);
        // With no face, lip colour falls back to the brush: its size bar shows and a toast asks
        // for manual use.
        assertEquals(View.VISIBLE, activity.brushSizeSeekBar.getVisibility());
        assertEquals(activity.getString(R.string.no_face_manual), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smootherChangesTheImageCompareShowsTheOriginalAndConfirmKeepsIt() throws Exception {
        BeautyActivity activity = open(makePhoto(600, 800), new File(RuntimeEnvironment.getApplication().getCacheDir(), "o.jpg")).get();
        Bitmap source = activity.sourceBitmap;
        click(activity, R.id.ll_smoother);
        Bitmap smoothed = activity.smootherFragment.smoothedBitmap;
        // Only requires some change, since smoothing may alter few pixels around the sharp eye
        // edges.
        assertTrue(changed(source, smoothed, 228, 364, 20) > 0);
        touch(activity.compareButton, android.view.MotionEvent.ACTION_DOWN, 5, 5);
        // Holding the compare button shows the untouched source bitmap itself; releasing it shows
        // the smoothed one again.
        assertTrue(shown(activity) == source);
        touch(activity.compareButton, android.view.MotionEvent.ACTION_UP, 5, 5);
        assertTrue(shown(activity) == smoothed);
        // Copy taken so the check after confirm compares against the pixels as they are at this
        // moment.
        Bitmap kept = smoothed.copy(Bitmap.Config.ARGB_8888, false);
        click(activity, R.id.iv_beauty_confirm);
        assertEquals(0, changed(kept, activity.sourceBitmap, 228, 364, 20));
    }

    @Test
    public void smootherBrightSkinAndFilterShowTheConfirmBarAndOnlyTheFilterItsStrengthRow() throws Exception {
        BeautyActivity activity = open(makePhoto(600, 800), new File(RuntimeEnvironment.getApplication().getCacheDir(), "o.jpg")).get();
        // isShown() is true only when the view and all its ancestors are visible, so checking the
        // container's parent covers the whole strength row.
        View strength = (View) activity.contentContainer.getParent();
        for (int id : new int[] { R.id.ll_smoother, R.id.ll_bright_skin, R.id.ll_beauty_filter }) {
            click(activity, id);
            assertTrue(activity.bannerLayout.isShown() && !activity.mainToolLayout.isShown());
            // Of the three tools, only the filter shows the strength row.
            assertEquals(id == R.id.ll_beauty_filter, strength.isShown());
            click(activity, R.id.iv_beauty_cancel);
        }
    }

    @Test
    public void hairColorStrokeColoursThePixelsUnderItAndUndoTakesItBack() throws Exception {
        BeautyActivity activity = open(makePhoto(600, 800), new File(RuntimeEnvironment.getApplication().getCacheDir(), "o.jpg")).get();
        Bitmap source = activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(activity, R.id.ll_hair_color);
        View view = activity.colorView;
        // a stroke along the image row 300, from x 150 to 450, in view coordinates
        float scale = Math.min(view.getWidth() / 600f, view.getHeight() / 800f);
        float left = (view.getWidth() - 600 * scale) / 2, top = (view.getHeight() - 800 * scale) / 2;
        touch(view, android.view.MotionEvent.ACTION_DOWN, left + 150 * scale, top + 300 * scale);
        // 30 moves, every 10 image pixels from 160 to 450, so the stroke passes through the
        // checked point (300, 300).
        for (int i = 160; i <= 450; i += 10) {
            touch(view, android.view.MotionEvent.ACTION_MOVE, left + i * scale, top + 300 * scale);
        }
        touch(view, android.view.MotionEvent.ACTION_UP, left + 450 * scale, top + 300 * scale);
        idle();
        Bitmap painted = activity.colorView.getSaveBitmap();
        int x = 300, y = 300;
        assertTrue(changed(source, painted, x, y, 5) > 0);
        click(activity, R.id.iv_beauty_undo);
        // One undo must restore every pixel of the 11x11 box around the stroke's middle.
        assertEquals(0, changed(source, activity.colorView.getSaveBitmap(), x, y, 5));
    }

    @Test
    public void skinToneAtItsMaximumTintsOnlyTheSkin() throws Exception {
        BeautyActivity activity = open(makePhoto(600, 800), new File(RuntimeEnvironment.getApplication().getCacheDir(), "o.jpg")).get();
        Bitmap source = activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(activity, R.id.ll_skin_color);
        ((android.widget.SeekBar) activity.findViewById(R.id.sb_skin_tone)).setProgress(100);
        // Read straight after setProgress, without idling.
        Bitmap toned = activity.skinToneFragment.tonedBitmap;
        // (300, 450) lies inside the face oval; (50, 50) is background and must stay identical, so
        // the tint follows skin, not the whole image.
        assertTrue(changed(source, toned, 300, 450, 10) > 100);
        assertEquals(0, changed(source, toned, 50, 50, 10));
    }

    @Test
    public void lipstickColoursTheLipsOfTheDetectedFace() throws Exception {
        BeautyActivity activity = open(makePhoto(600, 800), new File(RuntimeEnvironment.getApplication().getCacheDir(), "o.jpg")).get();
        Bitmap source = activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(activity, R.id.ll_lip_color);
        // Lip colour is pager page 2 and labels its left side lipstick.
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertEquals(activity.getString(R.string.lipstick), activity.leftLabel.getText().toString());
        Bitmap painted = activity.colorView.getSaveBitmap();
        // The 17x17 box around (300, 540) lies inside the lip oval (x 250–350, y 522–562), which
        // is coloured without any touch once the face is detected.
        assertTrue(changed(source, painted, 300, 540, 8) > 50);
        assertEquals(0, changed(source, painted, 300, 100, 20));
    }

    @Test
    public void leavingAFaceToolWhileTheFaceIsDetectedLeavesTheImageItReadsAlone() throws Exception {
        File photo = makePhoto(600, 800);
        // One photo file is reused; each round opens a fresh activity.
        for (int tool : new int[] { R.id.ll_lip_color, R.id.ll_big_eyes, R.id.ll_slim_face }) {
            BeautyActivity activity = open(photo, new File(RuntimeEnvironment.getApplication().getCacheDir(), "o.jpg")).get();
            // No idle after this click, so face detection is still pending when cancel is pressed.
            assertTrue(activity.findViewById(tool).performClick());
            Bitmap read = tool == R.id.ll_lip_color ? activity.colorView.sourceBitmap
                    : tool == R.id.ll_big_eyes ? activity.bigEyesView.originalBitmap : activity.slimFaceView.sourceBitmap;
            // cancelled at once, while the detection thread reads the tool's copy of the photo
            assertTrue(activity.findViewById(R.id.iv_beauty_cancel).performClick());
            // The bitmap the tool reads must survive the cancel while detection may still use it.
            assertFalse(read.isRecycled());
            idle();
            // After detection finishes, the activity must be back at the menu (selectedIndex 0).
            assertEquals(0, activity.selectedIndex);
        }
    }

    @Test
    public void teethBrushWhitensUnderTheStroke() throws Exception {
        BeautyActivity activity = open(makePhoto(600, 800), new File(RuntimeEnvironment.getApplication().getCacheDir(), "o.jpg")).get();
        Bitmap source = activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(activity, R.id.ll_teeth_white);
        // Teeth whitening shares colorView with the lip tool and has selectedIndex 3.
        assertEquals(3, activity.selectedIndex);
        View view = activity.colorView;
        float scale = Math.min(view.getWidth() / 600f, view.getHeight() / 800f);
        float left = (view.getWidth() - 600 * scale) / 2, top = (view.getHeight() - 800 * scale) / 2;
        // Stroke along image row 542, the lip oval's centre row, from x 260 to 340 in steps of 5.
        touch(view, android.view.MotionEvent.ACTION_DOWN, left + 260 * scale, top + 542 * scale);
        for (int i = 265; i <= 340; i += 5) {
            touch(view, android.view.MotionEvent.ACTION_MOVE, left + i * scale, top + 542 * scale);
        }
        touch(view, android.view.MotionEvent.ACTION_UP, left + 340 * scale, top + 542 * scale);
        idle();
        Bitmap painted = activity.colorView.getSaveBitmap();
        assertTrue(changed(source, painted, 300, 542, 3) > 0);
        // Whitening must raise the green channel at the stroke's middle.
        assertTrue(Color.green(painted.getPixel(300, 542)) > Color.green(source.getPixel(300, 542)));
    }

    @Test
    public void brightSkinChangesTheImageAndConfirmKeepsIt() throws Exception {
        BeautyActivity activity = open(makePhoto(600, 800), new File(RuntimeEnvironment.getApplication().getCacheDir(), "o.jpg")).get();
        Bitmap source = activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(activity, R.id.ll_bright_skin);
        // Bright skin is pager page 3; its result is shown in the main image view before confirm.
        assertEquals(3, activity.viewPager.getCurrentItem());
        assertTrue(changed(source, shown(activity), 300, 450, 10) > 100);
        click(activity, R.id.iv_beauty_confirm);
        assertTrue(changed(source, activity.sourceBitmap, 300, 450, 10) > 100);
    }

    @Test
    public void retouchTapSmoothsTheSpotUnderTheFinger() throws Exception {
        BeautyActivity activity = open(makePhoto(600, 800), new File(RuntimeEnvironment.getApplication().getCacheDir(), "o.jpg")).get();
        Bitmap source = activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(activity, R.id.ll_retouch);
        // Retouch is pager page 7 and works on the main image view directly.
        assertEquals(7, activity.viewPager.getCurrentItem());
        float[] eye = { 372, 364 };
        // Maps the right eye's image point to view coordinates through the image view's current
        // matrix, so the tap lands on the eye whatever the zoom and offset.
        activity.mainImageView.getImageViewMatrix().mapPoints(eye);
        touch(activity.mainImageView, android.view.MotionEvent.ACTION_DOWN, eye[0], eye[1]);
        touch(activity.mainImageView, android.view.MotionEvent.ACTION_UP, eye[0], eye[1]);
        click(activity, R.id.iv_beauty_confirm);
        // Only the tapped eye changes: more than 20 pixels in its 11x11 box, none around the left
        // eye.
        assertTrue(changed(source, activity.sourceBitmap, 372, 364, 5) > 20);
        assertEquals(0, changed(source, activity.sourceBitmap, 228, 364, 5));
    }

    @Test
    public void filterPageOpensOnTheBeautyImageAndCancelReturnsToTheMenu() throws Exception {
        BeautyActivity activity = open(makePhoto(600, 800), new File(RuntimeEnvironment.getApplication().getCacheDir(), "o.jpg")).get();
        Bitmap source = activity.sourceBitmap;
        click(activity, R.id.ll_beauty_filter);
        // The filter is pager page 8 but selectedIndex 9, so the two indexes cannot be used
        // interchangeably.
        assertEquals(8, activity.viewPager.getCurrentItem());
        assertEquals(9, activity.selectedIndex);
        // Reference comparison: the filter page starts from the current source bitmap itself.
        assertTrue(shown(activity) == source);
        click(activity, R.id.iv_beauty_cancel);
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.mainMenuLayout.getVisibility());
    }

    @Test
    public void backInAToolCancelsItAndBackAtTheMenuAsksForAnotherPhoto() throws Exception {
        BeautyActivity activity = open(makePhoto(600, 800), new File(RuntimeEnvironment.getApplication().getCacheDir(), "o.jpg")).get();
        Bitmap source = activity.sourceBitmap;
        click(activity, R.id.ll_smoother);
        activity.onBackPressed();
        idle();
        // Back inside a tool cancels it: sourceBitmap is still the same object and the menu is
        // selected again.
        assertTrue(activity.sourceBitmap == source);
        assertEquals(0, activity.selectedIndex);
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        // Back at the menu finishes the activity with result code 17.
        assertEquals(17, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoThatCannotBeReadClosesTheEditor() {
        // A missing file must make the activity finish with the load-error toast; open() still
        // lays out and idles.
        BeautyActivity activity = open(new File("/nonexistent/photo.jpg"), new File(RuntimeEnvironment.getApplication().getCacheDir(), "o.jpg")).get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.beauty_load_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMenuIntroRunsOncePerStartAndIsRememberedAfterTheThirdTime() throws Exception {
        // Static AppConfig state is set before opening so the intro logic sees a count of 2.
        com.base.common.image.AppConfig.showBeautyAnim = true;
        com.base.common.image.AppConfig.beautyAnimCount = 2;
        BeautyActivity activity = open(makePhoto(600, 800), new File(RuntimeEnvironment.getApplication().getCacheDir(), "o.jpg")).get();
        // One open raises the count to 3, turns the flag off and stores the three-times
        // preference.
        assertEquals(3, com.base.common.image.AppConfig.beautyAnimCount);
        assertTrue(!com.base.common.image.AppConfig.showBeautyAnim);
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("is_beauty_anim_three_times", false));
        com.base.common.image.AppConfig.showBeautyAnim = true;
        open(makePhoto(600, 800), new File(RuntimeEnvironment.getApplication().getCacheDir(), "o.jpg"));
        // A second open with the flag on again leaves the count at 3.
        assertEquals(3, com.base.common.image.AppConfig.beautyAnimCount);
    }

    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    @Test
    public void aPaidEyelashAfterAFreeOneDownloadsAndTakesItsPlaceAndSize() throws Exception {
        final BeautyActivity activity = open(makePhoto(600, 800), new File(RuntimeEnvironment.getApplication().getCacheDir(), "o.jpg")).get();
        click(activity, R.id.ll_eye_lash);
        android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.rv_beauty_decor);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_decor).performClick();
        android.support.v7.widget.RecyclerView.Adapter adapter = list.getAdapter();
        // A holder for position 6 is created and bound outside the list's own layout, so its item
        // can be clicked even if that row is off screen.
        android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 6);
        holder.itemView.findViewById(R.id.iv_decor).performClick();
        // Waits until the first sticker reports position 6, meaning the paid pack was downloaded
        // and applied.
        assertTrue(ContentServerRule.idleMainLooperUntil(() -> activity.stickerView.getStickers().get(0).position == 6));
        assertEquals(2, activity.stickerView.getStickerCount());
        // The downloaded picture must exist at the path BeautyDecorAssets gives for position 6.
        assertTrue(new File(com.brinelin.imageeditlibrary.editimage.assets.BeautyDecorAssets.getEyeLashPath(activity, 6)).exists());
        // the pack's larger picture takes the free one's place and size: the lower face stays bare
        Bitmap result = activity.stickerView.getSaveBitmap();
        assertTrue(changed(activity.sourceBitmap, result, 228, 364, 20) > 50);
        // (300, 475) lies below the eyes; the pack's picture keeps the free one's size, so that
        // box stays identical to the source.
        assertEquals(0, changed(activity.sourceBitmap, result, 300, 475, 20));
    }
}
