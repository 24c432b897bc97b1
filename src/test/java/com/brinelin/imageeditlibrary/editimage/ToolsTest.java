/*
 * Robolectric tests that drive the image editor end to end. Each test opens an EditImageActivity
 * on a freshly generated JPEG and taps a tool's menu button. It then works the tool through its
 * views, seek bars or synthetic touch events, applies it with the top-right icon and inspects the
 * resulting sourceBitmap pixel by pixel. The helpers open, apply, luminance, changedPixels and
 * layout are shared across the tests; apply expects a tool to be open and set up. Most pixel
 * checks use tolerances rather than exact colours, so small rendering differences do not fail a
 * test.
 */
package com.brinelin.imageeditlibrary.editimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.view.StickerItem;
import com.brinelin.imageeditlibrary.editimage.view.StickerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The editor's tools, each opened from the main menu, used, and applied into the image. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * Gives each test its own directory for the source JPEG and the output path, removed after the
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a new test JPEG and opens the editor on it, with out.jpg in the same folder as the
     * save target, so no test sees another test's file.
     */
    private EditImageActivity open() throws Exception {
        File source = EditorTestSupport.makeJpeg(folder.getRoot());
        return EditorTestSupport.open(source, new File(folder.getRoot(), "out.jpg"));
    }

    /**
     * Applies the current tool and waits until sourceBitmap refers to a different Bitmap object; a
     * tool that kept the same instance would leave this wait to whatever limit idleUntil enforces.
     * The final check expects the pager back on page 0, the main menu, after applying.
     */
    private static void apply(final EditImageActivity activity) throws Exception {
        // The reference is captured before the click because the wait compares objects by
        // identity, not by pixels.
        final Bitmap before = activity.sourceBitmap;
        activity.topRightIcon.performClick();
        EditorTestSupport.idleUntil(() -> activity.sourceBitmap != before);
        assertEquals(0, activity.viewPager.getCurrentItem());
    }

    /**
     * Integer-weighted brightness with weights 3, 6 and 1 out of 10, truncated. For example,
     * yellow (255,255,0) gives (765+1530+0)/10 = 229, and pure red gives 76.
     */
    private static int luminance(int color) {
        return (Color.red(color) * 3 + Color.green(color) * 6 + Color.blue(color)) / 10;
    }

    @Test
    public void rotateNinetySwapsWidthAndHeight() throws Exception {
        EditImageActivity activity = open();
        int width = activity.sourceBitmap.getWidth();
        int height = activity.sourceBitmap.getHeight();
        // The rotate panel must be open and idled before its rotate_right button can be found and
        // clicked.
        activity.findViewById(R.id.btn_rotate).performClick();
        EditorTestSupport.idle();
        activity.findViewById(R.id.rotate_right).performClick();
        apply(activity);
        // A quarter turn swaps the sides, so a 400 x 300 picture must come back as 300 x 400.
        assertEquals(height, activity.sourceBitmap.getWidth());
        assertEquals(width, activity.sourceBitmap.getHeight());
    }

    @Test
    public void cropOneToOneGivesASquare() throws Exception {
        EditImageActivity activity = open();
        int width = activity.sourceBitmap.getWidth();
        activity.findViewById(R.id.btn_crop).performClick();
        EditorTestSupport.idle();
        ViewGroup ratios = activity.findViewById(R.id.ratio_list_group);
        // Child 1 of the ratio group is the ratio picked for this square crop; child 0 is the free
        // ratio used in a later test.
        ratios.getChildAt(1).performClick();
        apply(activity);
        Bitmap cropped = activity.sourceBitmap;
        // One pixel of slack absorbs rounding of the crop rect. The width must also shrink,
        // because a square taken from a wider picture trims its sides.
        assertTrue(Math.abs(cropped.getWidth() - cropped.getHeight()) <= 1);
        assertTrue(cropped.getWidth() < width);
    }

    @Test
    public void vignetteDarkensTheCorners() throws Exception {
        EditImageActivity activity = open();
        Bitmap original = activity.sourceBitmap;
        // Samples three pixels in from the bottom-right corner and at the centre of the untouched
        // picture as baselines.
        int corner = luminance(original.getPixel(original.getWidth() - 3, original.getHeight() - 3));
        int centre = luminance(original.getPixel(original.getWidth() / 2, original.getHeight() / 2));
        activity.findViewById(R.id.btn_vignette).performClick();
        EditorTestSupport.idle();
        // The intensity option is chosen first so that the shared seekBar drives it; setProgress
        // is then called on that same bar.
        activity.findViewById(R.id.vignette_intensity).performClick();
        activity.seekBar.setProgress(100);
        apply(activity);
        Bitmap result = activity.sourceBitmap;
        // The corner must lose more than 30 luminance units while the centre moves by less than
        // 10, so darkening the whole picture evenly would fail.
        assertTrue(luminance(result.getPixel(result.getWidth() - 3, result.getHeight() - 3)) < corner - 30);
        assertTrue(Math.abs(luminance(result.getPixel(result.getWidth() / 2, result.getHeight() / 2)) - centre) < 10);
    }

    @Test
    public void aBorderOfTwentyPaintsTheEdgeInTheBorderColour() throws Exception {
        EditImageActivity activity = open();
        activity.findViewById(R.id.btn_border).performClick();
        EditorTestSupport.idle();
        SeekBar size = activity.findViewById(R.id.seekbar_border);
        // The border seek bar is set directly to 20. The sample at x = 3, mid-height, must then be
        // near white in all channels.
        size.setProgress(20);
        apply(activity);
        Bitmap result = activity.sourceBitmap;
        int edge = result.getPixel(3, result.getHeight() / 2);
        assertTrue(Color.red(edge) > 230 && Color.green(edge) > 230 && Color.blue(edge) > 230);
        int centre = result.getPixel(result.getWidth() / 2, result.getHeight() / 2);
        // The centre must keep the picture's yellow, with high red and low blue.
        assertTrue(Color.red(centre) > 200 && Color.blue(centre) < 100);
    }

    /**
     * Visits every second row and column, about a quarter of the pixels, and counts those whose
     * summed absolute RGB difference exceeds 60. Before is read at after's coordinates, so it must
     * be at least as large. For example, (255,255,0) against (255,255,80) differs by 80 and
     * counts, while a change of 20 in every channel totals 60 and does not.
     */
    private static int changedPixels(Bitmap before, Bitmap after) {
        int changed = 0;
        for (int y = 0; y < after.getHeight(); y += 2) {
            for (int x = 0; x < after.getWidth(); x += 2) {
                int a = before.getPixel(x, y);
                int b = after.getPixel(x, y);
                if (Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                        + Math.abs(Color.blue(a) - Color.blue(b)) > 60) {
                    changed++;
                }
            }
        }
        return changed;
    }

    /**
     * Measures and lays out a view at an exact size. A RecyclerView that has never been laid out
     * has no item views, so findViewHolderForAdapterPosition would return null.
     */
    private static void layout(android.view.View view, int width, int height) {
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(height, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void aStickerAppearsInTheBitmap() throws Exception {
        EditImageActivity activity = open();
        Bitmap original = activity.sourceBitmap;
        activity.findViewById(R.id.btn_stickers).performClick();
        EditorTestSupport.idle();
        android.support.v7.widget.RecyclerView list = activity.stickerList;
        layout(list, 1000, 200);
        // Clicks the image inside the first item's view, which adds that sticker to the editor.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img).performClick();
        EditorTestSupport.idle();
        apply(activity);
        Bitmap result = activity.sourceBitmap;
        // the first watermark is a red square laid over the middle of the picture
        int centre = result.getPixel(result.getWidth() / 2, result.getHeight() / 2);
        assertTrue(Color.red(centre) > 180 && Color.green(centre) < 100);
        // More than 100 sampled pixels, each standing for a 2 x 2 block, must differ from the
        // original.
        assertTrue(changedPixels(original, result) > 100);
    }

    @Test
    public void aTurnedStickersHandlesStayOnItWhenDraggedStraightOut() throws Exception {
        EditImageActivity activity = open();
        activity.findViewById(R.id.btn_stickers).performClick();
        EditorTestSupport.idle();
        layout(activity.stickerList, 1000, 200);
        activity.stickerList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img).performClick();
        EditorTestSupport.idle();
        StickerView view = activity.stickerView;
        StickerItem sticker = view.selectedSticker;
        // The sticker's centre is taken once from its border rect; the checks below assume a
        // rotate-and-scale drag keeps that centre fixed.
        float cx = sticker.borderRect.centerX(), cy = sticker.borderRect.centerY();
        float[] finger = {sticker.rotateIconRect.centerX(), sticker.rotateIconRect.centerY()};
        long t = android.os.SystemClock.uptimeMillis();
        // The press lands on the rotate handle's centre, which starts a rotate-and-scale drag
        // rather than a move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, finger[0], finger[1], 0));
        // the handle dragged a quarter turn round, then straight out from the centre a twentieth at a time
        Matrix turn = new Matrix();
        turn.setRotate(90, cx, cy);
        turn.mapPoints(finger);
        // 13 moves in all: the first at the quarter-turned position, and each later one further
        // out from the centre.
        for (int step = 0; step <= 12; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 + step, MotionEvent.ACTION_MOVE, finger[0], finger[1], 0));
            float[] handle = {sticker.rotateIconRect.centerX(), sticker.rotateIconRect.centerY()};
            // Recomputes the expected handle position by turning the unrotated rotateIconRect by
            // the sticker's current rotation about the fixed centre. The zoom hit rect must sit
            // within 1 pixel of it, so the touch target follows the drawn handle.
            turn.setRotate(sticker.rotation, cx, cy);
            turn.mapPoints(handle);
            assertEquals("step " + step, handle[0], sticker.zoomHitRect.centerX(), 1);
            assertEquals("step " + step, handle[1], sticker.zoomHitRect.centerY(), 1);
            // The finger then moves outward along the centre-to-handle line by a twentieth of that
            // distance. This is a pure enlargement with no further turn, compounding about 5% per
            // step.
            finger[0] += (handle[0] - cx) / 20;
            finger[1] += (handle[1] - cy) / 20;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, finger[0], finger[1], 0));
    }

    @Test
    public void aTextAppearsInTheBitmap() throws Exception {
        EditImageActivity activity = open();
        Bitmap original = activity.sourceBitmap;
        activity.findViewById(R.id.btn_text).performClick();
        EditorTestSupport.idle();
        // The text input lives in the add-text fragment's view, which exists only after the idle
        // that follows opening the tool.
        android.widget.EditText input = activity.addTextFragment.getView().findViewById(R.id.text_input);
        input.setText("HELLO");
        EditorTestSupport.idle();
        apply(activity);
        // Text covers less area than a sticker, so a threshold of 10 changed samples is enough.
        assertTrue(changedPixels(original, activity.sourceBitmap) > 10);
    }

    @Test
    public void aDoodleStrokeChangesThePixelsUnderIt() throws Exception {
        EditImageActivity activity = open();
        Bitmap original = activity.sourceBitmap;
        activity.findViewById(R.id.btn_paint).performClick();
        EditorTestSupport.idle();
        android.view.View doodle = activity.doodleView;
        // The stroke runs at mid-height from x = 20 to 20 pixels short of the right edge, in steps
        // of 10. Event times are offset by x so they keep increasing.
        float y = doodle.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        doodle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int x = 30; x < doodle.getWidth() - 20; x += 10) {
            doodle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + x, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        doodle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP,
                doodle.getWidth() - 20, y, 0));
        apply(activity);
        Bitmap result = activity.sourceBitmap;
        // the stroke is white across the middle of the yellow disc
        int whiteRows = 0;
        // Checks 13 rows around the centre of the middle column. Any pixel with blue above 200
        // counts, because the yellow underneath has low blue.
        for (int dy = -6; dy <= 6; dy++) {
            int pixel = result.getPixel(result.getWidth() / 2, result.getHeight() / 2 + dy);
            if (Color.blue(pixel) > 200) {
                whiteRows++;
            }
        }
        assertTrue(whiteRows > 0);
        assertTrue(changedPixels(original, result) > 20);
    }

    @Test
    public void adjustBrightnessLightensThePicture() throws Exception {
        EditImageActivity activity = open();
        Bitmap original = activity.sourceBitmap;
        int before = luminance(original.getPixel(original.getWidth() - 5, original.getHeight() - 5));
        activity.findViewById(R.id.btn_colormatrix).performClick();
        EditorTestSupport.idle();
        activity.findViewById(R.id.adjust_brightness).performClick();
        android.widget.SeekBar bar = activity.seekBar;
        // The Robolectric shadow exposes the bar's listener. The test calls its tracking callbacks
        // directly with fromUser true, mimicking a real drag to the maximum, which setProgress
        // alone would not report as a user change.
        android.widget.SeekBar.OnSeekBarChangeListener listener = org.robolectric.Shadows.shadowOf(bar)
                .getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        listener.onProgressChanged(bar, bar.getMax(), true);
        listener.onStopTrackingTouch(bar);
        EditorTestSupport.idle();
        apply(activity);
        Bitmap result = activity.sourceBitmap;
        // The near-corner pixel must gain more than 20 luminance units.
        assertTrue(luminance(result.getPixel(result.getWidth() - 5, result.getHeight() - 5)) > before + 20);
    }

    @Test
    public void tiltShiftBlursAroundASharpCentre() throws Exception {
        final EditImageActivity activity = open();
        activity.findViewById(R.id.btn_tiltshift).performClick();
        // Waits until the tilt-shift view's shiftController is set, so that apply does not run
        // before the tool is ready.
        EditorTestSupport.idleUntil(() -> activity.tiltShiftView.shiftController != null);
        apply(activity);
        Bitmap result = activity.sourceBitmap;
        // Requires a 4:3 result within 8. For 400 x 300, both 4 x 300 and 3 x 400 give 1200.
        assertEquals(4 * result.getHeight(), 3 * result.getWidth(), 8);
        // the edge of the red block (80 x 60 of 400 x 300) is soft, the middle of the disc stays yellow
        int edge = result.getPixel(result.getWidth() * 80 / 400, result.getHeight() * 30 / 300);
        assertTrue(Color.red(edge) > 70 && Color.red(edge) < 190);
        int centre = result.getPixel(result.getWidth() / 2, result.getHeight() / 2);
        assertTrue(Color.red(centre) > 200 && Color.blue(centre) < 100);
    }

    @Test
    public void aTagAppearsInTheBitmapWithoutItsHandles() throws Exception {
        EditImageActivity activity = open();
        Bitmap original = activity.sourceBitmap;
        activity.findViewById(R.id.btn_tag).performClick();
        EditorTestSupport.idle();
        android.support.v7.widget.RecyclerView tags = activity.findViewById(R.id.stickers_list);
        layout(tags, 1000, 200);
        tags.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img).performClick();
        EditorTestSupport.idle();
        // Exactly one tag view must have been added.
        assertEquals(1, activity.tagStickerView.getChildCount());
        // the selected tag's rotate handle, where the picture shows once rendered
        ViewGroup tag = (ViewGroup) activity.tagStickerView.getChildAt(0);
        android.view.View rotate = tag.findViewById(R.id.iv_rotate);
        // The handle's centre in the tag container's coordinates is the tag's offset, plus the
        // handle's offset inside the tag, plus half the handle's size.
        float[] handle = {tag.getLeft() + rotate.getLeft() + rotate.getWidth() / 2f, tag.getTop() + rotate.getTop() + rotate.getHeight() / 2f};
        android.graphics.Matrix toBitmap = new android.graphics.Matrix();
        // Inverting the image view's matrix maps screen coordinates to bitmap pixels. This is done
        // before apply, while the tag and its handle are still on screen.
        activity.mainImageView.getImageViewMatrix().invert(toBitmap);
        toBitmap.mapPoints(handle);
        apply(activity);
        assertTrue(changedPixels(original, activity.sourceBitmap) > 20);
        // the photo's pixel there, give or take the redraw's rounding
        int a = original.getPixel((int) handle[0], (int) handle[1]), b = activity.sourceBitmap.getPixel((int) handle[0], (int) handle[1]);
        // A summed difference under 20 means the rotate handle was not painted into the saved
        // picture.
        assertTrue(Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 20);
    }

    @Test
    public void aColourBackgroundSurroundsThePicture() throws Exception {
        EditImageActivity activity = open();
        activity.findViewById(R.id.btn_background).performClick();
        EditorTestSupport.idle();
        // bg_type_two selects the plain colour background.
        activity.findViewById(R.id.bg_type_two).performClick();
        EditorTestSupport.idle();
        // one frame of the background view on screen (it centres the picture when it draws)
        android.view.View background = activity.backgroundView;
        // The bitmap is sized to the view and then discarded; only the effects of draw matter.
        background.draw(new android.graphics.Canvas(Bitmap.createBitmap(background.getWidth(), background.getHeight(),
                Bitmap.Config.ARGB_8888)));
        apply(activity);
        Bitmap result = activity.sourceBitmap;
        // the first colour after white is black, around the picture
        int corner = result.getPixel(2, 2);
        // Near-black in all three channels at (2, 2) shows that the background filled the corner.
        assertTrue(Color.red(corner) < 30 && Color.green(corner) < 30 && Color.blue(corner) < 30);
        int centre = result.getPixel(result.getWidth() / 2, result.getHeight() / 2);
        assertTrue(Color.red(centre) > 200 && Color.blue(centre) < 100);
    }

    @Test
    public void aSecondAdjustSessionDoesNotApplyTheFirstOnesBrightnessAgain() throws Exception {
        EditImageActivity activity = open();
        // The bar is fetched before the tool opens; it is the same SeekBar object both sessions
        // use.
        android.widget.SeekBar bar = activity.seekBar;
        activity.findViewById(R.id.btn_colormatrix).performClick();
        EditorTestSupport.idle();
        activity.findViewById(R.id.adjust_brightness).performClick();
        android.widget.SeekBar.OnSeekBarChangeListener listener = org.robolectric.Shadows.shadowOf(bar)
                .getOnSeekBarChangeListener();
        listener.onProgressChanged(bar, bar.getMax(), true);
        listener.onStopTrackingTouch(bar);
        // The brightened result becomes the new baseline for the second session.
        apply(activity);
        Bitmap brightened = activity.sourceBitmap;
        int before = luminance(brightened.getPixel(brightened.getWidth() - 5, brightened.getHeight() - 5));
        // contrast left at its middle changes nothing
        activity.findViewById(R.id.btn_colormatrix).performClick();
        EditorTestSupport.idle();
        activity.findViewById(R.id.adjust_contrast).performClick();
        apply(activity);
        Bitmap result = activity.sourceBitmap;
        // Luminance may drift by at most 8. Reapplying the first session's maximum brightness
        // would raise it far more.
        assertEquals(before, luminance(result.getPixel(result.getWidth() - 5, result.getHeight() - 5)), 8);
    }

    @Test
    public void aCroppedPictureStaysDrawableAndSaves() throws Exception {
        final EditImageActivity activity = open();
        activity.findViewById(R.id.btn_crop).performClick();
        EditorTestSupport.idle();
        // the free ratio's crop rect takes the whole picture
        ((ViewGroup) activity.findViewById(R.id.ratio_list_group)).getChildAt(0).performClick();
        // Waits for the return to the menu instead of calling apply, because apply's wait needs
        // sourceBitmap to become a different object.
        activity.topRightIcon.performClick();
        EditorTestSupport.idleUntil(() -> activity.viewPager.getCurrentItem() == 0);
        // the crop's result is the picture on screen: nothing recycles it, it draws and saves
        Bitmap cropped = activity.sourceBitmap;
        assertFalse(cropped.isRecycled());
        // Drawing a recycled bitmap throws, so this draw fails the test if the crop result had
        // been recycled.
        activity.mainImageView.draw(new android.graphics.Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // compress returns true only when encoding succeeds.
        assertTrue(cropped.compress(Bitmap.CompressFormat.JPEG, 90, new java.io.ByteArrayOutputStream()));
    }

    @Test
    public void theBorderDrawsAndAppliesUnderTheAppsTargetSdk() throws Exception {
        // as on a device: the canvas follows the app's target SDK (28), which takes only intersect and difference clips
        int compat = ReflectionHelpers.getStaticField(android.graphics.Canvas.class, "sCompatibilityVersion");
        ReflectionHelpers.callStaticMethod(android.graphics.Canvas.class, "setCompatibilityVersion",
                ReflectionHelpers.ClassParameter.from(int.class, 28));
        // try/finally restores this process-wide setting for later tests even when an assertion
        // fails.
        try {
            EditImageActivity activity = open();
            activity.findViewById(R.id.btn_border).performClick();
            EditorTestSupport.idle();
            ((SeekBar) activity.findViewById(R.id.seekbar_border)).setProgress(20);
            android.view.View border = activity.borderView;
            // Drawing the border view once under version 28 makes any clip error surface before
            // apply.
            border.draw(new android.graphics.Canvas(Bitmap.createBitmap(border.getWidth(), border.getHeight(),
                    Bitmap.Config.ARGB_8888)));
            apply(activity);
            Bitmap result = activity.sourceBitmap;
            int edge = result.getPixel(3, result.getHeight() / 2);
            assertTrue(Color.red(edge) > 230 && Color.green(edge) > 230 && Color.blue(edge) > 230);
        } finally {
            ReflectionHelpers.callStaticMethod(android.graphics.Canvas.class, "setCompatibilityVersion",
                    ReflectionHelpers.ClassParameter.from(int.class, compat));
        }
    }

    @Test
    public void aTagDragsStraightSidewaysAndATapSelectsIt() throws Exception {
        EditImageActivity activity = open();
        activity.findViewById(R.id.btn_tag).performClick();
        EditorTestSupport.idle();
        android.support.v7.widget.RecyclerView tags = activity.findViewById(R.id.stickers_list);
        layout(tags, 1000, 200);
        tags.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img).performClick();
        EditorTestSupport.idle();
        android.view.View tag = activity.tagStickerView.getChildAt(0);
        // x and y are the tag's position in its parent; cx and cy are its centre in its own
        // coordinates, where the events are sent.
        float x = tag.getX(), y = tag.getY(), cx = tag.getWidth() / 2f, cy = tag.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        tag.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, cx, cy, 0));
        // Ten moves of 10 pixels each, along x only, with times rising from t+10 to t+100.
        for (int dx = 10; dx <= 100; dx += 10) {
            tag.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + dx, android.view.MotionEvent.ACTION_MOVE, cx + dx, cy, 0));
        }
        tag.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, cx + 100, cy, 0));
        // The tag must end 100 pixels to the right and stay within 1 pixel vertically.
        assertEquals(x + 100, tag.getX(), 1);
        assertEquals(y, tag.getY(), 1);
        // a tap on the tag selects it
        tag.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 300, android.view.MotionEvent.ACTION_DOWN, cx, cy, 0));
        tag.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 350, android.view.MotionEvent.ACTION_UP, cx, cy, 0));
        EditorTestSupport.idle();
        assertEquals(tag, activity.tagStickerView.currentTag);
    }

}
