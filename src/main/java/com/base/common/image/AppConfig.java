package com.base.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

/**
 * Flags the screens share while the app runs, and the network and EXIF helpers they call.
 */
public final class AppConfig {

    /** False while the open editor holds changes that have not been saved; its back button asks first. */
    public static boolean isSaved;
    /** Set when the home (left) page was the last page chosen: a finishing editor returns there. */
    public static boolean reverseOrder;
    /** False when the app was started to take one photo. */
    public static boolean isNormalLaunch = true;
    /** densityDpi of the screen, recorded by the start screens; 0 until then. */
    public static int screenDensity;

    // the menu intro animations: once per process, at most three times
    public static boolean showBeautyAnim = true;
    public static int beautyAnimCount;
    public static boolean needShowCollageAnim = true;
    public static int collageAnimCount;
    public static boolean needEditAnim = true;
    public static int editAnimCount;

    private AppConfig() {
    }

    public static boolean isNetworkAvailable(Context context) {
        // No connectivity service counts as offline.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Only a connected network counts; one still connecting reads as offline.
        return info != null && info.isConnected();
    }

    /**
     * The clockwise rotation in degrees (0, 90, 180 or 270) that the photo's EXIF orientation asks for.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as normal. Mirrored orientations also give 0, so their turn is
            // ignored.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * A copy of the bitmap turned clockwise by degree (the given bitmap itself when there is nothing to turn);
     * the caller recycles the original.
     */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        // 0, 360 and -360 return the same object, so the caller must not recycle the original as
        // if it were separate.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Filtering smooths the turned pixels; at 90 or 270 the copy's width and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
