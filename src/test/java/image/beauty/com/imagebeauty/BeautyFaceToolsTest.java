/*
 * Tests the manual modes of the face tools on a 360x640 dp xxhdpi screen (1080x1920 px), plus the
 * decor intensity bar. A grey face oval with the same eyes as BeautyActivityTest's photo makes
 * detection find no face, so each page shows its no-face text and an auto/manual switch that
 * manual() turns to manual. Taps and drags are given in image coordinates and converted by at(),
 * which assumes the view fits the 600x800 photo in its middle; render() captures what a view
 * shows, for the compare button. The helpers open, click, idle, layout, touch and changed come
 * from BeautyActivityTest.
 */
package image.beauty.com.imagebeauty;

import static image.beauty.com.imagebeauty.BeautyActivityTest.changed;
import static image.beauty.com.imagebeauty.BeautyActivityTest.click;
import static image.beauty.com.imagebeauty.BeautyActivityTest.idle;
import static image.beauty.com.imagebeauty.BeautyActivityTest.layout;
import static image.beauty.com.imagebeauty.BeautyActivityTest.makePhoto;
import static image.beauty.com.imagebeauty.BeautyActivityTest.open;
import static image.beauty.com.imagebeauty.BeautyActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import image.beauty.com.imagebeauty.view.sticker.Sticker;

/**
 * The face tools by hand, on a phone of 1080x1920 px at xxhdpi. The hand tools are offered when no face is found:
 * the photo then has a grey face (no skin for the detector) with the eyes of BeautyActivityTest's photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BeautyFaceToolsTest {
    /**
     * Non-zero, so makePhoto draws the face, but in grey, which gives the detector no skin to
     * find.
     */
    static final int GREY = 0xFF9A9A9A;

    static BeautyActivity openGreyFace() throws Exception {
        return open(makePhoto(600, 800, GREY), new File(RuntimeEnvironment.getApplication().getCacheDir(), "o.jpg")).get();
    }

    /** Where the image point (x, y) of the 600x800 photo shows in a view that fits it in its middle. */
    static float[] at(View view, float x, float y) {
        // Scale is the smaller of the two fit ratios, and the image is centred on the other axis.
        // For a 1080x1600 view, scale = min(1.8, 2.0) = 1.8 and the top offset is (1600 − 1440) /
        // 2 = 80, so (372, 364) maps to (669.6, 735.2).
        float scale = Math.min(view.getWidth() / 600f, view.getHeight() / 800f);
        return new float[] { (view.getWidth() - 600 * scale) / 2 + x * scale, (view.getHeight() - 800 * scale) / 2 + y * scale };
    }

    static void tap(View view, float x, float y) {
        float[] p = at(view, x, y);
        touch(view, MotionEvent.ACTION_DOWN, p[0], p[1]);
        // Down and up at one point with no move in between, then idle so the tool finishes
        // applying the tap.
        touch(view, MotionEvent.ACTION_UP, p[0], p[1]);
        idle();
    }

    /**
     * Draws the view as it currently appears, including the compare state, unlike getSaveBitmap,
     * whose pixels tests read at image coordinates.
     */
    static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Switches the page's auto/manual button, which shows when no face was found, to manual. */
    static void manual(BeautyActivity activity, View page) {
        // Asserted first, so a photo where a face is found fails here rather than at a later tap.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_auto_manual).getVisibility());
        assertTrue(page.findViewById(R.id.ll_auto_manual).performClick());
        idle();
        layout(activity);
    }

    @Test
    public void bigEyesByHandEnlargesWhereTappedKeepsThreeStepsToUndoAndComparesWithTheOriginal() throws Exception {
        BeautyActivity activity = openGreyFace();
        Bitmap source = activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(activity, R.id.ll_big_eyes);
        View page = activity.bigEyesFragment.getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_big_eyes_noface).getVisibility());
        manual(activity, page);
        assertEquals(View.VISIBLE, page.findViewById(R.id.sb_big_eyes_size).getVisibility());
        ((SeekBar) page.findViewById(R.id.sb_big_eyes_size)).setProgress(40);
        View view = activity.bigEyesView;
        Bitmap before = render(view);
        tap(view, 372, 364);
        Bitmap once = activity.bigEyesView.getSaveBitmap();
        assertTrue(changed(source, once, 372, 364, 14) > 20);
        assertEquals(0, changed(source, once, 228, 364, 14));
        for (int i = 0; i < 3; i++) {
            tap(view, 372, 364);
        }
        assertEquals(View.VISIBLE, activity.compareButton.getVisibility());
        touch(activity.compareButton, MotionEvent.ACTION_DOWN, 5, 5);
        // While compare is held, the 401x401 box around the view's centre matches the render taken
        // before any tap.
        assertEquals(0, changed(before, render(view), view.getWidth() / 2, view.getHeight() / 2, 200));
        touch(activity.compareButton, MotionEvent.ACTION_UP, 5, 5);
        assertTrue(changed(before, render(view), view.getWidth() / 2, view.getHeight() / 2, 200) > 0);
        // four taps, three steps back: the photo after the first tap, and no further
        for (int i = 0; i < 4; i++) {
            click(activity, R.id.iv_beauty_undo);
        }
        assertEquals(0, changed(once, activity.bigEyesView.getSaveBitmap(), 372, 364, 14));
    }

    @Test
    public void slimFaceByHandPullsTheJawWhereDragged() throws Exception {
        BeautyActivity activity = openGreyFace();
        Bitmap source = activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(activity, R.id.ll_slim_face);
        View page = activity.slimFaceFragment.getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_slim_face_noface).getVisibility());
        manual(activity, page);
        ((SeekBar) page.findViewById(R.id.sb_slim_face_size)).setProgress(80);
        View view = activity.slimFaceView;
        // Drag from the left jaw at (125, 450) to (325, 450), inside the face, in ten equal moves.
        float[] from = at(view, 125, 450), to = at(view, 325, 450);
        touch(view, MotionEvent.ACTION_DOWN, from[0], from[1]);
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 10, from[1]);
        }
        touch(view, MotionEvent.ACTION_UP, to[0], to[1]);
        idle();
        Bitmap result = activity.slimFaceView.getSaveBitmap();
        assertTrue(changed(source, result, 125, 450, 10) > 20);
        assertEquals(0, changed(source, result, 300, 100, 20));
        // The undo button is visible after a drag, and one undo restores the jaw box.
        assertTrue(activity.undoButton.isShown());
        click(activity, R.id.iv_beauty_undo);
        assertEquals(0, changed(source, activity.slimFaceView.getSaveBitmap(), 125, 450, 10));
    }

    @Test
    public void brightEyesByHandSharpensUnderTheFinger() throws Exception {
        BeautyActivity activity = openGreyFace();
        Bitmap source = activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(activity, R.id.ll_bright_eyes);
        View page = activity.brightEyesFragment.getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_bright_eyes_noface).getVisibility());
        assertEquals(View.VISIBLE, activity.brightEyesView.getVisibility());
        manual(activity, page);
        ((SeekBar) page.findViewById(R.id.sb_bright_eyes_size)).setProgress(40);
        tap(activity.brightEyesView, 372, 364);
        Bitmap result = activity.brightEyesView.getSaveBitmap();
        // Only the tapped right eye changes; the left eye's box stays identical.
        assertTrue(changed(source, result, 372, 364, 10) > 50);
        assertEquals(0, changed(source, result, 228, 364, 10));
    }

    @Test
    public void decorIntensitySetsTheStickersAlpha() throws Exception {
        // A face in SKIN, so the eyelash stickers are placed automatically.
        BeautyActivity activity = open(makePhoto(600, 800), new File(RuntimeEnvironment.getApplication().getCacheDir(), "o.jpg")).get();
        click(activity, R.id.ll_eye_lash);
        android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.rv_beauty_decor);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_decor).performClick();
        idle();
        layout(activity);
        Bitmap full = activity.stickerView.getSaveBitmap();
        // the user drags the intensity bar to its left end: intensity 20 of 100
        SeekBar bar = activity.decorSeekBar;
        assertTrue(bar.isShown());
        float y = bar.getHeight() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y);
        touch(bar, MotionEvent.ACTION_MOVE, 0, y);
        touch(bar, MotionEvent.ACTION_UP, 0, y);
        idle();
        for (Sticker sticker : activity.stickerView.getStickers()) {
            assertEquals(51, sticker.getAlpha());
        }
        Bitmap faint = activity.stickerView.getSaveBitmap();
        // A fainter sticker changes fewer pixels from the source than the full one, yet the two
        // results still differ.
        assertTrue(changed(activity.sourceBitmap, faint, 228, 364, 20) < changed(activity.sourceBitmap, full, 228, 364, 20));
        assertFalse(changed(full, faint, 228, 364, 20) == 0);
    }
}
