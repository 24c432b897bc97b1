/*
 * Covers the color splash screens. The start screen passes the picked photo to SplashMainActivity.
 * In the editor, a finger stroke over the greyed photo brings its colour back, undo takes it away,
 * and saving writes a file that ShareActivity receives. setUp writes a plain red 400 x 300 JPEG to
 * the cache folder before each test. touch, pixelAt and isGrey let the test paint with
 * MotionEvents and read what the view draws.
 */
package com.calvofen.splash.colorsplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.base.common.ShareActivity;
import com.calvofen.splash.colorsplash.activity.SplashMainActivity;
import com.calvofen.splash.colorsplash.activity.SplashStartActivity;
import com.calvofen.splash.colorsplash.utils.AppListHelper;
import com.calvofen.splash.colorsplash.view.ColorSplashView;
import com.gallery.editimagesingleselector.ImageSingleSelectorActivity;
import com.selfiecam.photoeditor.MediaProviderStandIn;
import com.selfiecam.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private String photo;

    @Before
    public void setUp() throws Exception {
        MediaProviderStandIn.install();
        // 400x300 JPEG of plain red
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        photo = file.getAbsolutePath();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, the meta state is 0, and x and y are in the
        // view's own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static int pixelAt(View view, float x, float y) {
        // Draws the whole view into a bitmap of the view's size; x and y are cut to whole pixels.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel((int) x, (int) y);
    }

    private static boolean isGrey(int color) {
        // A greyed pixel of the red photo has red close to blue. A pixel with its colour back has
        // high red and low blue, which is what the paint checks test.
        return Math.abs(Color.red(color) - Color.blue(color)) < 20;
    }

    @Test
    public void startScreenOpensThePaintSplashOnThePickedPhoto() {
        SplashStartActivity activity = Robolectric.buildActivity(SplashStartActivity.class).setup().get();
        // The test only checks that AppListHelper.count matches the display's densityDpi after the
        // start screen is set up.
        assertEquals(activity.getResources().getDisplayMetrics().densityDpi, AppListHelper.count);
        activity.findViewById(R.id.ll_start).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageSingleSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker's answer is supplied as a select_result list holding the one photo path.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(photo))));
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SplashMainActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(18, editor.requestCode);
        assertEquals(photo, editor.intent.getStringExtra("paintSplashPath"));
    }

    @Test
    public void strokeBringsColourBackUndoTakesItAwayAndSaveKeepsIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashMainActivity.class).putExtra("paintSplashPath", photo);
        SplashMainActivity activity = Robolectric.buildActivity(SplashMainActivity.class, intent).setup().get();
        // Idling lets the photo load so that displayRect holds where it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        ColorSplashView view = activity.splashView;
        // The stroke runs level at mid height, from 10 px inside the left edge to the centre, in
        // MOVE steps of 5 px.
        float y = view.displayRect.centerY();
        float left = view.displayRect.left + 10;
        float right = view.displayRect.centerX();
        // Before painting, a point 20 px along the stroke path is still grey.
        assertTrue(isGrey(pixelAt(view, left + 20, y)));

        touch(view, MotionEvent.ACTION_DOWN, left, y);
        for (float x = left; x <= right; x += 5) {
            touch(view, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(view, MotionEvent.ACTION_UP, right, y);
        int painted = pixelAt(view, left + 20, y);
        assertTrue(Color.red(painted) > 200 && Color.blue(painted) < 80);
        // the brush is as wide on screen as chosen (50 px): 20 px off the stroke's middle is painted too
        int edge = pixelAt(view, left + 20, y + 20);
        assertTrue(Color.red(edge) > 200 && Color.blue(edge) < 80);
        // A point 5 px below the top edge of the photo, off the stroke, stays grey.
        assertTrue(isGrey(pixelAt(view, left + 20, view.displayRect.top + 5)));

        activity.findViewById(R.id.bt_undo).performClick();
        assertTrue(isGrey(pixelAt(view, left + 20, y)));
        // Redo puts the stroke back before saving, so the saved file must show it.
        activity.findViewById(R.id.bt_redo).performClick();

        activity.findViewById(R.id.bt_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_ok).performClick();
        // The test waits up to 200 rounds, each with 50 ms of looper time and 20 ms of real sleep,
        // for the next activity to start.
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("extra_output"));
        // The saved file keeps the source's 400 px width. On it, (60, 150) lies on the stroke,
        // while (60, 10) near the top and (350, 150) right of the centre stay grey.
        assertEquals(400, saved.getWidth());
        int stroke = saved.getPixel(60, 150);
        assertTrue(Color.red(stroke) > 200 && Color.blue(stroke) < 80);
        assertTrue(isGrey(saved.getPixel(60, 10)));
        assertTrue(isGrey(saved.getPixel(350, 150)));
    }
}
