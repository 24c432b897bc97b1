package com.ss.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.preference.PreferenceManager;

import com.ss.camera.media.ImageRepository;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the camera's JPEG into the save folder (levelled with auto level on), with the known
 * location in its GPS tags, hands it to the media scanner and shows it on the gallery button.
 */
public class ImageSaver {

    public MainActivity mainActivity;
    /** RenderScript holder of the HDR merge; this screen saves no HDR merge */
    public HDRProcessor hdrProcessor;
    /** pictures handed over and not saved yet */
    volatile int queued;
    volatile boolean running;
    /** pictures still to take in a burst */
    public int burstRemaining;

    public ImageSaver(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.hdrProcessor = new HDRProcessor(mainActivity);
    }

    /**
     * Saves one JPEG; returns the file written, or null when it could not be written. The gallery
     * button shows the picture, or the default icon when the data is no picture.
     */
    public File saveImage(byte[] data) {
        // Counted up before the work and down after it, with the gallery shown as processing in
        // between.
        queued++;
        mainActivity.setGalleryProcessing(true);
        running = true;
        File file = null;
        if (PreferenceManager.getDefaultSharedPreferences(mainActivity).getBoolean("preference_auto_stabilise", false)) {
            // Levelled before writing, so the file and the thumbnail both hold the turned picture.
            data = level(data, mainActivity.preview.sensorAngle - mainActivity.preview.referenceAngle);
        }
        try {
            BitmapHolder storage = mainActivity.appInterface.storageUtils;
            file = storage.createOutputMediaFile(false);
            if (file != null) {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
                // location tagging: the newest location the tracker has while preference_location is on
                Location location = mainActivity.appInterface.locationTracker.getLocation();
                if (location != null) {
                    ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                    // The reference tags carry the sign; toRational writes absolute values.
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toRational(location.getLatitude()));
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, location.getLatitude() < 0 ? "S" : "N");
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toRational(location.getLongitude()));
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, location.getLongitude() < 0 ? "W" : "E");
                    exif.saveAttributes();
                }
                ImageRepository.filePath = file.getAbsolutePath();
                storage.broadcastFile(file, true, false, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (file != null) {
                file.delete();
            }
            file = null;
        }
        // Reset on both the success and the failure path.
        running = false;
        queued--;
        mainActivity.setGalleryProcessing(false);

        Bitmap thumbnail = null;
        if (file != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Reads only the size, from the data as written.
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = 1;
            // Doubles the sample size while the next step stays at least 256 px wide: 4000 px
            // gives 8, so the thumbnail is 500 px wide.
            while (options.outWidth / (options.inSampleSize * 2) >= 256) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            thumbnail = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        if (thumbnail != null) {
            mainActivity.setGalleryThumbnail(thumbnail);
        } else {
            // cameraBusy is cleared only on this path.
            mainActivity.showDefaultGalleryIcon();
            mainActivity.cameraBusy = false;
        }
        return file;
    }

    /**
     * Auto level: the picture turned by the level angle (clockwise for a device turned clockwise)
     * and cropped to the largest rectangle of its own ratio inside it.
     */
    private static byte[] level(byte[] data, double angle) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            // Data that cannot be decoded is saved unchanged.
            return data;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Absolute values give the same scale for +angle and -angle.
        double cos = Math.abs(Math.cos(Math.toRadians(angle)));
        double sin = Math.abs(Math.sin(Math.toRadians(angle)));
        // 4000x3000 at 10 degrees gives scale 0.822, a 3288x2466 crop.
        double scale = Math.min(w / (w * cos + h * sin), h / (w * sin + h * cos));
        Matrix matrix = new Matrix();
        matrix.postRotate((float) angle);
        // The turned bitmap grows to the rotated bounding box; the crop below is taken from its
        // centre.
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        int width = (int) (w * scale);
        int height = (int) (h * scale);
        Bitmap cropped = Bitmap.createBitmap(turned, (turned.getWidth() - width) / 2, (turned.getHeight() - height) / 2, width, height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Re-encoded at quality 90; the new JPEG holds none of the original data's EXIF tags.
        cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Degrees as the EXIF rational "degrees/1,minutes/1,milliseconds-of-seconds/1000".
     */
    private static String toRational(double degrees) {
        // Sign dropped: the reference tags carry it. Example: 48.8583 gives
        // "48/1,51/1,29880/1000".
        degrees = Math.abs(degrees);
        int d = (int) degrees;
        int m = (int) ((degrees - d) * 60);
        long s = Math.round(((degrees - d) * 60 - m) * 60000);
        return d + "/1," + m + "/1," + s + "/1000";
    }
}
