package com.base.common.image;

import android.os.Environment;

import java.io.File;

/**
 * Where the editors write their results: DCIM/SelfieCam, one file per save.
 */
public final class PhotoFileHelper {

    private PhotoFileHelper() {
    }

    /** A new path DCIM/SelfieCam/&lt;millis&gt;.jpg; the folder is created, the file is not. */
    public static File createPhotoFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SelfieCam");
        if (!dir.exists()) {
            // The mkdirs result is not checked; a failure shows only when the file is written.
            dir.mkdirs();
        }
        // Millisecond names: two saves in the same millisecond get the same path.
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }
}
