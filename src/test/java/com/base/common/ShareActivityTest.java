/*
 * Runs ShareActivity under Robolectric on a small red JPEG written to a temporary folder. The
 * tests check the displayed image, the share chooser it starts along with the file's media-store
 * entry, and the home button's finishing broadcast. start builds each test's activity through the
 * full lifecycle setup.
 */
package com.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.selfiecam.photoeditor.MediaProviderStandIn;
import com.selfiecam.photoeditor.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The screen an editor opens after saving: shows the saved JPEG, shares it, goes home. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ShareActivity start() throws Exception {
        File jpeg = folder.newFile("saved.jpg");
        // A 120×80 all-red image; the display test checks this size and colour.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        // The activity reads the file path from this extra.
        intent.putExtra("extra_output", jpeg.getPath());
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, intent);
        // setup runs create, start, postCreate, resume and visible.
        return controller.setup().get();
    }

    @Test
    public void showsTheSavedImageAndSharesItThroughAChooser() throws Exception {
        // Installed before the activity starts, since sharing looks the file up in the media
        // store.
        MediaProviderStandIn.install();
        ShareActivity activity = start();

        ImageView image = activity.findViewById(R.id.share_image);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The full width shows the image is displayed at the file's own size.
        assertEquals(120, shown.getWidth());
        int pixel = shown.getPixel(60, 40);
        // JPEG is lossy, so the centre pixel is checked against ranges rather than an exact red.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);

        activity.findViewById(R.id.share_button).performClick();
        // The share click must start a chooser that wraps the actual send intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // the saved file's media store entry (entered here, as the file was not yet)
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (Cursor cursor = activity.getContentResolver().query(stream, new String[]{MediaStore.Images.Media.DATA},
                null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The entry's DATA column must hold the exact path the activity was given.
            assertEquals(activity.getIntent().getStringExtra("extra_output"), cursor.getString(0));
        }
    }

    @Test
    public void homeClosesTheEditorsThroughReceiverFinish() throws Exception {
        ShareActivity activity = start();
        activity.findViewById(R.id.share_home).performClick();

        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // This must be the latest broadcast sent; the editor finishes when it receives this
        // action.
        assertEquals("receiver_finish", broadcasts.get(broadcasts.size() - 1).getAction());
        // The share screen finishes as well.
        assertTrue(activity.isFinishing());
    }
}
