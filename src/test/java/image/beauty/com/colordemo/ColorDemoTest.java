/*
 * Robolectric tests for BlurPhotoActivity and SplashActivity: opening each with a photo path, how
 * picking a shape or effect changes the shown image, saving through the dialog to ShareActivity,
 * saving with kept preferences, and opening without a photo. The tests read the views' buffer,
 * cover and showCover fields directly. Saved output is read back through the share intent's
 * extra_output path. makePhoto gives a red/blue split, so sharp and blurred areas can be told
 * apart by colour.
 */
package image.beauty.com.colordemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import com.base.common.ShareActivity;
import com.selfiecam.photoeditor.MediaProviderStandIn;
import com.selfiecam.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import view.BlurView;
import view.SplashView;

@RunWith(RobolectricTestRunner.class)
public class ColorDemoTest {

    @Before
    public void setUp() {
        MediaProviderStandIn.install();
    }

    /** A 400x300 JPEG: red left half, blue right half. */
    static String makePhoto() throws Exception {
        // The fill erases to red, then paints x 200..399 blue, so the colour edge sits at x = 200.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int y = 0; y < 300; y++) {
            for (int x = 200; x < 400; x++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        // The file name is fixed, so each call overwrites the same cache file and returns the same
        // path.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 shifts colours slightly, so the tests compare against thresholds
            // such as > 200 and < 60 rather than exact values.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getAbsolutePath();
    }

    /** Confirms the save dialog, then runs the save task and the delayed result until the share screen starts. */
    static Intent saveAndShare(Activity activity) throws Exception {
        // Assumes the latest dialog is the save dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.save_ok).performClick();
        // Up to 200 rounds, each giving 50 ms of looper time and 20 ms of real time. That allows
        // about 10 s of delayed looper work and at least 4 s for a background save to post its
        // result.
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // peekNextStartedActivity left the intent queued, and getNextStartedActivity now takes it.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        return share;
    }

    static Intent photoIntent(String key, String path) {
        // The Activity component only makes a valid intent; callers use setClass to aim it at the
        // screen under test.
        return new Intent(RuntimeEnvironment.getApplication(), Activity.class).putExtra(key, path);
    }

    @Test
    public void blurShapeKeepsThePhotoSharpInsideTheShapeAndSaves() throws Exception {
        Intent intent = photoIntent(BlurPhotoActivity.PHOTO_PATH_EXTRA, makePhoto());
        intent.setClass(RuntimeEnvironment.getApplication(), BlurPhotoActivity.class);
        BlurPhotoActivity activity = Robolectric.buildActivity(BlurPhotoActivity.class, intent).setup().get();
        BlurView blurView = activity.findViewById(R.id.blur_view);
        // the first shape is a square in the middle of the photo: a corner of it shows the photo
        int x = blurView.imageWidth / 4;
        // For a 400x300 image, this is point (100, 50). Alpha 255 in the buffer means the photo is
        // shown there.
        int y = blurView.imageHeight / 6;
        assertEquals(255, Color.alpha(blurView.buffer.getPixel(x, y)));

        RecyclerView shapes = activity.findViewById(R.id.rv_shape);
        // Idling lets the RecyclerView lay out its items; findViewHolderForAdapterPosition returns
        // null for items not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        shapes.findViewHolderForAdapterPosition(3).itemView.performClick();
        // the third shape is a triangle standing on its base: the same corner is now outside it
        assertEquals(0, Color.alpha(blurView.buffer.getPixel(x, y)));
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is selected before saving. The asserts below expect the area around the
        // photo's centre to be inside that shape.
        shapes.findViewHolderForAdapterPosition(1).itemView.performClick();

        activity.findViewById(R.id.tv_blur_save).performClick();
        Intent share = saveAndShare(activity);
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("extra_output"));
        // The file keeps the photo's 400 px width, so the coordinates below are makePhoto's own.
        assertEquals(400, saved.getWidth());
        // inside the shape the red/blue edge stays sharp, above it the background is blurred
        assertTrue(Color.red(saved.getPixel(190, 150)) > 200 && Color.blue(saved.getPixel(190, 150)) < 60);
        assertTrue(Color.blue(saved.getPixel(210, 150)) > 200 && Color.red(saved.getPixel(210, 150)) < 60);
        // Near the top, blur mixes the halves: blue appears on the red side and red on the blue
        // side.
        assertTrue(Color.blue(saved.getPixel(190, 5)) > 60 && Color.red(saved.getPixel(210, 5)) > 60);
    }

    @Test
    public void shapeSplashTogglesCoverAndSourceAndSaves() throws Exception {
        Intent intent = photoIntent("photoPath", makePhoto());
        intent.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        SplashView splashView = activity.findViewById(R.id.splash_view);
        int cx = splashView.imageWidth / 4;
        int cy = splashView.imageHeight / 2;
        // in the middle of the mask the colour photo shows, the grey cover around it
        int inside = splashView.buffer.getPixel(splashView.imageWidth / 2 - 5, cy);
        assertTrue(Color.red(inside) > 200 && Color.green(inside) < 60);
        // For a 400 px width, this is x = 25, where the photo is pure red. Equal red and blue
        // there means a grey cover.
        int outside = splashView.cover.getPixel(cx / 4, cy);
        assertEquals(Color.red(outside), Color.blue(outside));

        RecyclerView effects = activity.findViewById(R.id.rv_effect);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 0 turns showCover on, so even the middle of the buffer turns grey.
        effects.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(splashView.showCover);
        inside = splashView.buffer.getPixel(splashView.imageWidth / 2 - 5, cy);
        assertEquals(Color.red(inside), Color.blue(inside));

        activity.findViewById(R.id.tv_save).performClick();
        Intent share = saveAndShare(activity);
        // This only checks that something was written; the pixels are not compared.
        assertTrue(new File(share.getStringExtra("extra_output")).length() > 0);
    }

    /**
     * The kept quality "Originale" matches no option the screen offers. The test expects the save
     * to stop with its progress dialog closed and an edit_error toast.
     */
    @Test
    public void aKeptSaveSizeTheScreenDoesNotOfferEndsTheSaveWithoutLeavingTheSpinnerUp() throws Exception {
        // the size was kept under its label in another language
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("blur_mask_save_dialog_need_show", false).putBoolean("splash_mask_save_dialog_need_show", false)
                .putString("blur_mask_save_quality_without_show_save_dialog", "Originale")
                .putString("splash_mask_save_quality_without_show_save_dialog", "Originale")
                .putString("blur_mask_save_format_without_show_save_dialog", ".jpg")
                .putString("splash_mask_save_format_without_show_save_dialog", ".jpg").commit();
        Intent intent = photoIntent(BlurPhotoActivity.PHOTO_PATH_EXTRA, makePhoto())
                .setClass(RuntimeEnvironment.getApplication(), BlurPhotoActivity.class);
        Robolectric.buildActivity(BlurPhotoActivity.class, intent).setup().get().findViewById(R.id.tv_blur_save).performClick();
        // The latest dialog must already be closed after a save that could not start.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        intent = photoIntent("photoPath", makePhoto()).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Robolectric.buildActivity(SplashActivity.class, intent).setup().get().findViewById(R.id.tv_save).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Only the latest toast is checked, so this covers the splash run.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.edit_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shapeSplashWithoutAPhotoDoesNotOpen() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty path must start no activity and show the no_choose toast.
        SplashActivity.start(caller, "");
        assertNull(shadowOf(caller).getNextStartedActivity());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_choose), ShadowToast.getTextOfLatestToast());
    }
}
