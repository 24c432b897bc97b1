package com.melvozo.squarephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.base.common.ShareActivity;
import com.melvozo.squarephoto.view.SquareLayoutView;
import com.selfiecam.photoeditor.MediaProviderStandIn;
import com.selfiecam.photoeditor.R;

import contentserver.ContentServerRule;

import org.junit.Before;
import org.junit.Rule;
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
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SquarePhotoTest {
    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    private String photo;
    private String output;

    @Before
    public void setUp() throws Exception {
        MediaProviderStandIn.install();
        // 400x300 JPEG: red left half, blue right half
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int y = 0; y < 300; y++) {
            for (int x = 200; x < 400; x++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "photo.jpg"))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        photo = new File(dir, "photo.jpg").getAbsolutePath();
        output = new File(dir, "square.jpg").getAbsolutePath();
    }

    /** Runs the main looper (and the clock, for the fades and the delayed save result) until the condition holds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void tapItem(RecyclerView list, int position) throws InterruptedException {
        runUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(
                position >= 0 && list.getId() == R.id.rv_ratio ? R.id.ratio
                        : list.getId() == R.id.rv_bg_color ? R.id.color : R.id.gradient).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void squareEditorBlursColoursDownloadsRatiosAndSaves() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquarePhotoActivity.class)
                .putExtra("file_path", photo).putExtra("extra_output", output);
        SquarePhotoActivity activity = Robolectric.buildActivity(SquarePhotoActivity.class, intent).setup().get();
        SquareLayoutView layout = activity.layoutView;
        View save = activity.findViewById(R.id.save);
        // the photo shows on a square over its blurred copy; the save button comes with the first blur
        runUntil(() -> save.getVisibility() == View.VISIBLE);
        assertEquals(layout.getWidth(), layout.getHeight());
        assertTrue(layout.foregroundImageView.getDrawable() != null);

        // blur at maximum: the middle of the background mixes the red and the blue half
        SeekBar blur = activity.findViewById(R.id.sb_square_blur);
        blur.setProgress(100);
        Bitmap before = layout.blurBitmap;
        shadowOf(blur).getOnSeekBarChangeListener().onStopTrackingTouch(blur);
        runUntil(() -> layout.blurBitmap != before);
        int middle = layout.blurBitmap.getPixel(layout.blurBitmap.getWidth() / 2, layout.blurBitmap.getHeight() / 2);
        assertTrue(Color.red(middle) > 60 && Color.blue(middle) > 60);

        // a colour: the background is that colour
        activity.findViewById(R.id.iv_bg_color).performClick();
        tapItem(activity.findViewById(R.id.rv_bg_color), 3);
        assertEquals(Color.parseColor("#" + BackgroundData.colors[3]), layout.displayBitmap.getPixel(0, 0));

        // gradients come from the content server, fill the list, and one applies
        activity.findViewById(R.id.iv_bg_gradient).performClick();
        RecyclerView gradients = activity.findViewById(R.id.rv_gradient_list);
        runUntil(() -> gradients.getAdapter() != null && gradients.getAdapter().getItemCount() == 6);
        tapItem(gradients, 0);
        assertEquals(SquareLayoutView.STATUS.GRADIENT, layout.status);

        // ratio 4:5 changes the frame
        activity.findViewById(R.id.iv_bg_ratio).performClick();
        tapItem(activity.findViewById(R.id.rv_ratio), 1);
        runUntil(() -> Math.abs(layout.getWidth() * 5 - layout.getHeight() * 4) <= 5);

        // save as JPG at the original size: the output file has the frame's size, then the share screen
        int width = layout.getWidth();
        int height = layout.getHeight();
        save.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_ok).performClick();
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(output, share.getStringExtra("extra_output"));
        Bitmap saved = BitmapFactory.decodeFile(output);
        assertEquals(width, saved.getWidth());
        assertEquals(height, saved.getHeight());
    }

    @Test
    public void failedTextureDownloadLeavesTheListEmpty() throws Exception {
        contentServer.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquarePhotoActivity.class)
                .putExtra("file_path", photo).putExtra("extra_output", output);
        SquarePhotoActivity activity = Robolectric.buildActivity(SquarePhotoActivity.class, intent).setup().get();
        activity.findViewById(R.id.iv_bg_texture).performClick();
        runUntil(() -> "error!".equals(ShadowToast.getTextOfLatestToast()));
        // the texture page does not open
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.bottom_gallery)).getCurrentItem());
        assertTrue(!activity.bgTextureLoading.isStart());
    }
}
