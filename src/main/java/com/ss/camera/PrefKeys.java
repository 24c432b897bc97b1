package com.ss.camera;

/**
 * Names of the preferences stored for each camera id.
 */
public class PrefKeys {

    /**
     * Keyed by camera id so each camera keeps its own value; id 1 gives "flash_value_1".
     */
    public static String getFlashKey(int cameraId) {
        return "flash_value_" + cameraId;
    }

    public static String getPictureSizeKey(int cameraId) {
        return "camera_resolution_" + cameraId;
    }

    public static String getVideoSizeKey(int cameraId) {
        return "video_quality_" + cameraId;
    }
}
