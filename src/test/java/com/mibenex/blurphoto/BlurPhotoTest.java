package com.mibenex.blurphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.base.common.ShareActivity;
import com.gallery.editimagesingleselector.ImageSingleSelectorActivity;
import com.mibenex.blurphoto.activity.BlurMainActivity;
import com.mibenex.blurphoto.activity.BlurStartActivity;
import com.mibenex.blurphoto.view.PaintBlurView;
import com.selfiecam.photoeditor.MediaProviderStandIn;
import com.selfiecam.photoeditor.R;
import com.selfiecam.photoeditor.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BlurPhotoTest {
    /**
     * Absolute path of the test JPEG, written again by setUp before each test.
     */
    private String photo;

    @Before
    public void setUp() throws Exception {
        MediaProviderStandIn.install();
        // 400x300 JPEG: red left half, blue right half
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Columns 200 to 399 turn blue, so the colour edge lies between x=199 and x=200; the tests
        // sample x=196, four pixels into the red half, where a blur pulls in blue.
        for (int y = 0; y < 300; y++) {
            for (int x = 200; x < 400; x++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 is lossy, so the colours are not exact; the assertions compare
            // against thresholds rather than pure red or blue.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        photo = file.getAbsolutePath();
    }

    /**
     * Builds a one-pointer event whose down time and event time are both now; callers send DOWN,
     * MOVE and UP in order.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void startScreenOpensThePaintEditorOnThePickedPhoto() {
        BlurStartActivity activity = Robolectric.buildActivity(BlurStartActivity.class).setup().get();
        activity.findViewById(R.id.ll_start).performClick();
        // The click on ll_start starts the picker for a result; taking it off the shadow's queue
        // lets the next call find the editor instead.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageSingleSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker's answer is a "select_result" list holding the one photo path; the start
        // screen then opens the editor with request code 18 and the path in "paintBlurPath".
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(photo))));
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BlurMainActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(18, editor.requestCode);
        assertEquals(photo, editor.intent.getStringExtra("paintBlurPath"));
    }

    @Test
    public void fingerRevealsTheBlurThenTheMosaicAndSaves() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlurMainActivity.class).putExtra("paintBlurPath", photo);
        BlurMainActivity activity = Robolectric.buildActivity(BlurMainActivity.class, intent).setup().get();
        // Runs the tasks posted during setup before the view's width and height are read.
        shadowOf(Looper.getMainLooper()).idle();
        PaintBlurView view = activity.paintBlurView;
        // a stroke across the middle of the photo, over the red/blue edge
        float y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, 0, y);
        // One move every 10 px from x=10 up to the width; a 400 px wide view gets 40 moves.
        for (int x = 10; x <= view.getWidth(); x += 10) {
            touch(view, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(view, MotionEvent.ACTION_UP, view.getWidth(), y);
        Bitmap result = view.getResultBitmap();
        // The pixel at (196, 150) lies under the stroke and 4 px from the edge, so the blur lowers
        // its red below 230 and raises its blue above 40.
        int stroke = result.getPixel(196, 150);
        assertTrue(Color.red(stroke) < 230 && Color.blue(stroke) > 40);
        // Row 20 lies far from the stroke, so the pixel stays nearly pure red.
        int outside = result.getPixel(196, 20);
        assertTrue(Color.red(outside) > 240 && Color.blue(outside) < 20);

        activity.findViewById(R.id.tv_effect).performClick();
        // tv_effect shows a popup window, and cb_mosaic inside its content view switches the
        // effect.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.cb_mosaic).performClick();
        // the mosaic repaints the same stroke with whole cells of one colour
        result = view.getResultBitmap();
        // x=190 and x=199 fall in the same mosaic cell, left of the edge, so both pixels carry the
        // same colour.
        assertEquals(result.getPixel(190, 150), result.getPixel(199, 150));

        activity.findViewById(R.id.tv_save).performClick();
        // Saving finishes later, so this polls up to 200 times, moving the looper 50 ms and
        // sleeping 20 ms each time, until an activity is started.
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("extra_output"));
        // The saved file keeps the source's 400x300 size rather than the view's size.
        assertEquals(400, saved.getWidth());
        assertEquals(300, saved.getHeight());
    }

    @Test
    public void liftingTheFirstOfTwoFingersPaintsNoLineToTheOther() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlurMainActivity.class).putExtra("paintBlurPath", photo);
        BlurMainActivity activity = Robolectric.buildActivity(BlurMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PaintBlurView view = activity.paintBlurView;
        // two fingers on the red/blue edge, 80 px above and below the middle; the upper one lifts first
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(StartApp.finger(MotionEvent.ACTION_DOWN, x, y - 80));
        // The pointer index 1, shifted into the action, marks the second finger going down.
        view.dispatchTouchEvent(StartApp.finger(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y - 80, x, y + 80));
        // With no index bits, the pointer that goes up is index 0, the upper finger.
        view.dispatchTouchEvent(StartApp.finger(MotionEvent.ACTION_POINTER_UP, x, y - 80, x, y + 80));
        // The remaining lower finger moves from y+80 to y+90; joining it to the lifted finger's
        // point would draw a line through the middle.
        view.dispatchTouchEvent(StartApp.finger(MotionEvent.ACTION_MOVE, x, y + 90));
        view.dispatchTouchEvent(StartApp.finger(MotionEvent.ACTION_UP, x, y + 90));
        // the middle of the edge, between the fingers, is not blurred
        int middle = view.getResultBitmap().getPixel(196, 150);
        assertTrue(Color.red(middle) > 240 && Color.blue(middle) < 20);
    }

    @Test
    public void backFromThePaintEditorPicksAnotherPhoto() {
        BlurStartActivity start = Robolectric.buildActivity(BlurStartActivity.class).setup().get();
        // start launches the editor for a result from the start screen; that intent is then used
        // to build the editor.
        BlurMainActivity.start(start, photo);
        ShadowActivity.IntentForResult editorStart = shadowOf(start).getNextStartedActivityForResult();
        BlurMainActivity editor = Robolectric.buildActivity(BlurMainActivity.class, editorStart.intent).setup().get();
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(editor.isFinishing());
        // The editor's result code and intent are handed back by hand; the start screen answers by
        // opening the picker with request code 2.
        shadowOf(start).receiveResult(editorStart.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        ShadowActivity.IntentForResult pick = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(ImageSingleSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(2, pick.requestCode);
    }
}
