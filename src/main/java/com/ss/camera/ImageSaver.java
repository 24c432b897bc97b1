package com.ss.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ExifInterface;

import com.ss.camera.media.ImageRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the camera's JPEG into the save folder, with the known location in its GPS tags, hands
 * it to the media scanner and shows it on the gallery button.
 */
public class ImageSaver {

    public MainActivity mainActivity;
    /** RenderScript holder of the HDR merge; this screen saves no HDR merge */
    public HDRProcessor hdrProcessor;
    /** pictures handed over and not saved yet */
    volatile int queued;
    volatile boolean running;
    /** pictures still to take in a burst */
    int burstRemaining;

    public ImageSaver(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.hdrProcessor = new HDRProcessor(mainActivity);
    }

    /**
     * Saves one JPEG; returns the file written, or null when it could not be written. The gallery
     * button shows the picture, or the default icon when the data is no picture.
     */
    public File saveImage(byte[] data) {
        queued++;
        mainActivity.setGalleryProcessing(true);
        running = true;
        File file = null;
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
        running = false;
        queued--;
        mainActivity.setGalleryProcessing(false);

        Bitmap thumbnail = null;
        if (file != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= 256) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            thumbnail = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        if (thumbnail != null) {
            mainActivity.setGalleryThumbnail(thumbnail);
        } else {
            mainActivity.showDefaultGalleryIcon();
            mainActivity.cameraBusy = false;
        }
        return file;
    }

    /**
     * Degrees as the EXIF rational "degrees/1,minutes/1,milliseconds-of-seconds/1000".
     */
    private static String toRational(double degrees) {
        degrees = Math.abs(degrees);
        int d = (int) degrees;
        int m = (int) ((degrees - d) * 60);
        long s = Math.round(((degrees - d) * 60 - m) * 60000);
        return d + "/1," + m + "/1," + s + "/1000";
    }
}
