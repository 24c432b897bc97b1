/*
 * Gives the editor tests a shared fixture: makeJpeg writes a known picture to disk, open starts
 * EditImageActivity on it with a source and an output path, and idle and idleUntil run the main
 * looper while real threads get time to work. open returns once the activity's sourceBitmap is set
 * or its wait rounds run out, so callers must still check the state they need. idleUntil waits the
 * same way for any condition the caller passes.
 */
package com.brinelin.imageeditlibrary.editimage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Opens the editor on a JPEG it makes: a 400 x 300 blue picture, a red block top left, a yellow disc. */
final class EditorTestSupport {

    static File makeJpeg(File dir) throws Exception {
        // JPEG at quality 95 is lossy, so the decoded pixels only come near these colours; tests
        // compare with the activity's decoded sourceBitmap, not with these values.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 120, 200));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(200, 40, 40));
        canvas.drawRect(0, 0, 80, 60, paint);
        paint.setColor(Color.rgb(240, 200, 40));
        canvas.drawCircle(200, 150, 100, paint);
        File file = new File(dir, "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }

    static EditImageActivity open(File source, File output) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class);
        intent.putExtra(EditImageActivity.FILE_PATH, source.getAbsolutePath());
        intent.putExtra(EditImageActivity.EXTRA_OUTPUT, output.getAbsolutePath());
        EditImageActivity activity = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        // Up to 50 idle rounds, each about 300 ms of looper time and 150 ms of real sleep, wait
        // for the image to load. If it never loads, the activity is returned with sourceBitmap
        // still null.
        for (int i = 0; i < 50 && activity.sourceBitmap == null; i++) {
            idle();
        }
        return activity;
    }

    /** Runs the main looper and gives the editor's background tasks time to post their results. */
    static void idle() {
        for (int i = 0; i < 3; i++) {
            // idleFor moves the paused looper's clock forward so delayed posts fire. The sleep
            // lets worker threads actually run and post back.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag keeps the interruption visible to the caller.
                Thread.currentThread().interrupt();
            }
        }
        // A last plain idle runs anything those threads posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // done is checked before each round, so a condition that is already true costs no idling.
        // After 60 rounds it gives up without an error and leaves the asserts that follow to fail.
        for (int i = 0; i < 60 && !done.call(); i++) {
            idle();
        }
    }

    static int red(int color) {
        return Color.red(color);
    }

    private EditorTestSupport() {
    }
}
