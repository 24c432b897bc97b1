/*
 * Drives SquarePhotoActivity, which shows a photo on a square frame over a blurred, coloured,
 * gradient or texture background, using a 400x300 JPEG with a red left half and a blue right half.
 * The red/blue split lets tests read pixels from blurBitmap, displayBitmap and getSaveBitmap to
 * tell where the photo and background ended up. runUntil moves the main looper's clock forward and
 * sleeps, so that blurs, downloads from ContentServerRule and the delayed save result can finish.
 * open waits for the save button, which shows up with the first blur. The tests cover blur,
 * colours, downloaded gradients and textures, ratios, shadow, touch gestures, repicking, saving as
 * JPG and PNG, and the exit dialog.
 */
package com.melvozo.squarephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.base.common.ShareActivity;
import com.brinelin.imageeditlibrary.editimage.assets.BackgroundAssets;
import com.gallery.editimagesingleselector.ImageSingleSelectorActivity;
import com.melvozo.squarephoto.adapter.TextureAdapter;
import com.melvozo.squarephoto.view.SquareLayoutView;
import com.selfiecam.photoeditor.MediaProviderStandIn;
import com.selfiecam.photoeditor.R;
import com.selfiecam.photoeditor.StartApp;

import contentserver.ContentServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SquarePhotoTest {
    /**
     * Serves the gradient and texture packs the editor downloads;
     * failedTextureDownloadLeavesTheListEmpty stops it to make the download fail.
     */
    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    /**
     * Path of the source JPEG; output is the JPG the editor writes, and a PNG save swaps .jpg for
     * .png.
     */
    private String photo;
    private String output;

    @Before
    public void setUp() throws Exception {
        MediaProviderStandIn.install();
        // 400x300 JPEG: red left half, blue right half
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // Fills red everywhere, then overwrites columns 200 to 399, the right half, with blue.
        bitmap.eraseColor(Color.RED);
        for (int y = 0; y < 300; y++) {
            for (int x = 200; x < 400; x++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "photo.jpg"))) {
            // Saved as JPEG at quality 95; the colour checks later allow for some loss, with
            // margins such as above 200 or below 180.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        photo = new File(dir, "photo.jpg").getAbsolutePath();
        output = new File(dir, "square.jpg").getAbsolutePath();
    }

    /** Runs the main looper (and the clock, for the fades and the delayed save result) until the condition holds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds, each advancing the looper clock by 50 ms, 15 s of virtual time in all,
        // and sleeping 10 ms of real time so background threads can progress.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Checked once more so that a timeout fails here.
        assertTrue(condition.getAsBoolean());
    }

    private static void tapItem(RecyclerView list, int position) throws InterruptedException {
        // Waits until the cell is laid out, since lists fill only after a page switch or a
        // download.
        runUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        // The view clicked is chosen by list id: R.id.ratio in rv_ratio, color in rv_bg_color,
        // texture in rv_texture_list and gradient in any other list.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(
                position >= 0 && list.getId() == R.id.rv_ratio ? R.id.ratio
                        : list.getId() == R.id.rv_bg_color ? R.id.color
                        : list.getId() == R.id.rv_texture_list ? R.id.texture : R.id.gradient).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the editor on the photo and waits for its first blur. */
    private SquarePhotoActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquarePhotoActivity.class)
                .putExtra("file_path", photo).putExtra("extra_output", output);
        SquarePhotoActivity activity = Robolectric.buildActivity(SquarePhotoActivity.class, intent).setup().get();
        runUntil(() -> activity.findViewById(R.id.save).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The photo's place in the frame, as its matrix puts it. */
    private static RectF photoBounds(SquareLayoutView layout) {
        // Maps the source bitmap's full rectangle through the foreground view's image matrix,
        // giving the photo's rectangle in the frame after scaling and translation.
        RectF bounds = new RectF(0, 0, layout.sourceBitmap.getWidth(), layout.sourceBitmap.getHeight());
        layout.foregroundImageView.getImageMatrix().mapRect(bounds);
        return bounds;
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
        // The frame starts square and the photo is already set.
        assertEquals(layout.getWidth(), layout.getHeight());
        assertTrue(layout.foregroundImageView.getDrawable() != null);

        // blur at maximum: the middle of the background mixes the red and the blue half
        SeekBar blur = activity.findViewById(R.id.sb_square_blur);
        // The new blur is started by calling onStopTrackingTouch, as lifting a finger from the bar
        // would; before keeps the old bitmap so the wait can detect its replacement.
        blur.setProgress(100);
        Bitmap before = layout.blurBitmap;
        shadowOf(blur).getOnSeekBarChangeListener().onStopTrackingTouch(blur);
        runUntil(() -> layout.blurBitmap != before);
        int middle = layout.blurBitmap.getPixel(layout.blurBitmap.getWidth() / 2, layout.blurBitmap.getHeight() / 2);
        // At full blur, the centre, where red meets blue, carries more than 60 in both the red and
        // the blue channel.
        assertTrue(Color.red(middle) > 60 && Color.blue(middle) > 60);

        // a colour: the background is that colour
        activity.findViewById(R.id.iv_bg_color).performClick();
        // Cell 3 of the colour list uses BackgroundData.colors[3], a hex string stored without
        // '#', and the top-left pixel of displayBitmap takes that colour.
        tapItem(activity.findViewById(R.id.rv_bg_color), 3);
        assertEquals(Color.parseColor("#" + BackgroundData.colors[3]), layout.displayBitmap.getPixel(0, 0));

        // gradients come from the content server, fill the list, and one applies
        activity.findViewById(R.id.iv_bg_gradient).performClick();
        RecyclerView gradients = activity.findViewById(R.id.rv_gradient_list);
        // Six gradients must arrive from the server before a cell can be tapped.
        runUntil(() -> gradients.getAdapter() != null && gradients.getAdapter().getItemCount() == 6);
        tapItem(gradients, 0);
        // status records which kind of background is in use.
        assertEquals(SquareLayoutView.STATUS.GRADIENT, layout.status);

        // ratio 4:5 changes the frame
        activity.findViewById(R.id.iv_bg_ratio).performClick();
        tapItem(activity.findViewById(R.id.rv_ratio), 1);
        // Waits for width to height to reach 4:5, with width*5 and height*4 within 5 px; for
        // example, 800 wide needs a height of 1000.
        runUntil(() -> Math.abs(layout.getWidth() * 5 - layout.getHeight() * 4) <= 5);

        // save as JPG at the original size: the output file has the frame's size, then the share screen
        int width = layout.getWidth();
        int height = layout.getHeight();
        save.performClick();
        // save_ok confirms the save dialog without changing its choices.
        ShadowDialog.getLatestDialog().findViewById(R.id.save_ok).performClick();
        // The share screen starts after a delay, so the wait is on the next started activity.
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
        // Stopping the server before launch makes the texture download fail.
        contentServer.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquarePhotoActivity.class)
                .putExtra("file_path", photo).putExtra("extra_output", output);
        SquarePhotoActivity activity = Robolectric.buildActivity(SquarePhotoActivity.class, intent).setup().get();
        activity.findViewById(R.id.iv_bg_texture).performClick();
        // The failure shows the toast "error!", and the wait runs until it appears.
        runUntil(() -> "error!".equals(ShadowToast.getTextOfLatestToast()));
        // the texture page does not open
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.bottom_gallery)).getCurrentItem());
        // The pager stays on page 0 and the loading indicator has stopped.
        assertTrue(!activity.bgTextureLoading.isStart());
    }

    @Test
    public void texturePackArrivingAfterTheEditorClosedIsKept() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquarePhotoActivity.class)
                .putExtra("file_path", photo).putExtra("extra_output", output);
        ActivityController<SquarePhotoActivity> controller = Robolectric.buildActivity(SquarePhotoActivity.class, intent).setup();
        SquarePhotoActivity activity = controller.get();
        activity.findViewById(R.id.iv_bg_texture).performClick();
        // The editor is destroyed while the download runs; the checks below show the download
        // still ends without an error and is recorded.
        controller.pause().stop().destroy();
        runUntil(() -> !activity.bgTextureLoading.isStart());
        // no error shows and the pack counts as downloaded
        assertTrue(!ShadowToast.showedToast("error!"));
        // hasBgTypeFour now reports the texture pack as present.
        assertTrue(BackgroundAssets.hasBgTypeFour(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void texturePackDownloadsAndATextureApplies() throws Exception {
        SquarePhotoActivity activity = open();
        SquareLayoutView layout = activity.layoutView;
        activity.findViewById(R.id.iv_bg_texture).performClick();
        ViewPager pager = activity.findViewById(R.id.bottom_gallery);
        // Page 3 of bottom_gallery holds the texture list; the failure test shows the pager does
        // not move there when the download fails.
        runUntil(() -> pager.getCurrentItem() == 3);
        RecyclerView textures = activity.findViewById(R.id.rv_texture_list);
        assertEquals(6, textures.getAdapter().getItemCount());
        tapItem(textures, 2);
        assertEquals(SquareLayoutView.STATUS.TEXTURE, layout.status);
        // The background's top-left pixel equals the top-left pixel of texture 2's file.
        int texture = BitmapFactory.decodeFile(TextureAdapter.getTexturePath(activity, 2)).getPixel(0, 0);
        assertEquals(texture, layout.displayBitmap.getPixel(0, 0));
    }

    @Test
    public void shadowToggleDarkensThePhotosEdge() throws Exception {
        SquarePhotoActivity activity = open();
        SquareLayoutView layout = activity.layoutView;
        // Bounds are taken before shadow is on; x is 2 px inside the photo's left edge at mid
        // height, on the red half.
        RectF photo = photoBounds(layout);
        int x = Math.round(photo.left) + 2;
        int y = Math.round(photo.centerY());
        activity.findViewById(R.id.iv_shadow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap on = layout.getSaveBitmap();
        // the edge is shadow, the photo still shows inside it
        assertTrue(Color.red(on.getPixel(x, y)) < 180);
        assertTrue(Color.red(on.getPixel(x + 30, y)) > 240);
        activity.findViewById(R.id.iv_shadow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Color.red(layout.getSaveBitmap().getPixel(x, y)) > 240);
    }

    @Test
    public void rotateZoomAndDragMoveThePhotoInWhatIsSaved() throws Exception {
        SquarePhotoActivity activity = open();
        SquareLayoutView layout = activity.layoutView;
        // c is the centre on both axes, since the frame is square.
        float c = layout.getWidth() / 2f;
        // two fingers turn a quarter and spread to one and a half times: the red half is now on top, filling the frame
        layout.dispatchTouchEvent(StartApp.finger(MotionEvent.ACTION_DOWN, c - 50, c));
        // The second finger goes down as pointer index 1; the two fingers start 100 px apart
        // horizontally and then move to a vertical pair 150 px apart, which is a quarter turn and
        // a scale of 150 / 100 = 1.5.
        layout.dispatchTouchEvent(StartApp.finger(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c - 50, c, c + 50, c));
        layout.dispatchTouchEvent(StartApp.finger(MotionEvent.ACTION_MOVE, c, c - 75, c, c + 75));
        // Lifts pointer index 1 first, then the last finger, which ends the two-finger gesture
        // before the drag.
        layout.dispatchTouchEvent(StartApp.finger(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c, c - 75, c, c + 75));
        layout.dispatchTouchEvent(StartApp.finger(MotionEvent.ACTION_UP, c, c - 75));
        // one finger drags it 40 px down
        layout.dispatchTouchEvent(StartApp.finger(MotionEvent.ACTION_DOWN, c, c));
        // A one-finger move of 40 px down translates the photo.
        layout.dispatchTouchEvent(StartApp.finger(MotionEvent.ACTION_MOVE, c, c + 40));
        layout.dispatchTouchEvent(StartApp.finger(MotionEvent.ACTION_UP, c, c + 40));
        shadowOf(Looper.getMainLooper()).idle();
        // untouched, the right side is blue and the left red; now the right column is red down to 40 px below
        // the middle, the left column blue below that, down to the corner
        Bitmap saved = layout.getSaveBitmap();
        int size = saved.getWidth();
        // Samples 3 px in from the edges; rows size/2 + 30 and size/2 + 50 lie just above and
        // below the colour border, which now sits 40 px below the middle.
        assertTrue(Color.red(saved.getPixel(size - 3, 20)) > 200);
        assertTrue(Color.red(saved.getPixel(size - 3, size / 2 + 30)) > 200);
        assertTrue(Color.blue(saved.getPixel(3, size / 2 + 50)) > 200);
        assertTrue(Color.blue(saved.getPixel(3, size - 3)) > 200);
    }

    @Test
    public void repickedPhotosReplaceThePhotoEachTime() throws Exception {
        SquarePhotoActivity activity = open();
        SquareLayoutView layout = activity.layoutView;
        // Two rounds, first a green and then a yellow 300x400 portrait JPEG, so the second pick
        // has to replace a photo that was itself repicked.
        for (int colour : new int[]{Color.GREEN, Color.YELLOW}) {
            Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colour);
            // The file name is the colour's int value, so each round writes its own file.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), colour + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            // a tap on the photo in the blur tab opens the single picker
            activity.findViewById(R.id.iv_square_preview).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(ImageSingleSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
            // The picker is started for a result with request code 0.
            assertEquals(0, picker.requestCode);
            // Answers as the single picker does: RESULT_OK with the path in a one-item
            // select_result list.
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                    .putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(file.getAbsolutePath()))));
            // the new photo shows, upright and fitted to the frame's height
            runUntil(() -> {
                Bitmap shown = ((BitmapDrawable) layout.foregroundImageView.getDrawable()).getBitmap();
                int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
                // Compares the centre pixel of the shown bitmap with the colour, allowing 30 per
                // channel for JPEG loss.
                return Math.abs(Color.red(pixel) - Color.red(colour)) < 30 && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 30;
            });
            // A portrait photo fitted to the frame's height: the mapped height equals the frame
            // height within 1 px.
            assertEquals(layout.getHeight(), photoBounds(layout).height(), 1);
        }
    }

    @Test
    public void saveAsPngAtTheSmallSizeThenShareShowsIt() throws Exception {
        SquarePhotoActivity activity = open();
        int width = activity.layoutView.getWidth();
        activity.findViewById(R.id.save).performClick();
        // Child 2 of save_size_group is the small size, half the frame width: a 1000 px frame
        // saves at round(1000 * 0.5) = 500 px.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.save_size_group)).getChildAt(2).performClick();
        dialog.findViewById(R.id.save_format_png).performClick();
        dialog.findViewById(R.id.save_ok).performClick();
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The PNG save writes to the output path with .jpg swapped for .png.
        String png = output.replace(".jpg", ".png");
        assertEquals(png, share.getStringExtra("extra_output"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, giving the format and size without loading pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(png, options);
        assertEquals("image/png", options.outMimeType);
        assertEquals(Math.round(width * 0.5f), options.outWidth);
        assertEquals(options.outWidth, options.outHeight);
        // Opens the share screen on the same intent to check that it shows an image of the saved
        // width.
        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        Drawable shown = ((ImageView) shareActivity.findViewById(R.id.share_image)).getDrawable();
        assertEquals(options.outWidth, shown.getIntrinsicWidth());
    }

    @Test
    public void exitDialogExitHandsBackAReselect() throws Exception {
        SquarePhotoActivity activity = open();
        activity.findViewById(R.id.back_up).performClick();
        // back_up opens an exit dialog, and its negative button is the exit choice.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Exit finishes with result code 17 and a result intent whose action is
        // reselect_image_Action.
        assertEquals(17, shadowOf(activity).getResultCode());
        assertEquals("reselect_image_Action", shadowOf(activity).getResultIntent().getAction());
    }
}
