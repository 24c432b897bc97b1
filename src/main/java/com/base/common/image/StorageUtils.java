package com.base.common.image;

import android.os.StatFs;

import java.io.File;

public final class StorageUtils {

    private StorageUtils() {
    }

    /** Free bytes an app may use on the volume holding path. */
    public static long getAvailableBytes(File path) {
        StatFs stat = new StatFs(path.getPath());
        // Leaves out reserved blocks; getAvailableBytes needs API level 18.
        return stat.getAvailableBytes();
    }
}
