package com.ss.camera;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the camera saves: the save folder from the preferences (a name under DCIM, or an absolute
 * path), the files it creates there, the media scanner, and the newest photo or video for the
 * gallery button.
 */
public class BitmapHolder {

    private final Context context;
    /** the newest media found, until the gallery button has shown it */
    public ImageInfo cachedMedia;

    /**
     * A photo or video in the media store.
     */
    public static class ImageInfo {
        public final long id;
        public final long date;
        public final boolean video;
        public final int orientation;

        ImageInfo(long id, long date, boolean video, int orientation) {
            this.id = id;
            this.date = date;
            this.video = video;
            this.orientation = orientation;
        }
    }

    public BitmapHolder(Context context) {
        this.context = context;
    }

    /**
     * The folder of a save location: an absolute path as it is, a name under DCIM.
     */
    public static File getSaveDirectory(String folderName) {
        // A leading slash marks an absolute path. The default "SelfieCam" becomes DCIM/SelfieCam.
        if (folderName.startsWith("/")) {
            return new File(folderName);
        }
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folderName);
    }

    public String getSaveLocation() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("preference_save_location", "SelfieCam");
    }

    public File getSaveFolder() {
        return getSaveDirectory(getSaveLocation());
    }

    public File getImageFolder() {
        return getSaveFolder();
    }

    public boolean isUsingSAF() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preference_using_saf", false);
    }

    public String getSafLocation() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("preference_save_location_saf", "");
    }

    /**
     * A new file in the save folder, IMG_yyyyMMdd_HHmmss.jpg (VID_... .mp4 for a video); a
     * suffix _1, _2 ... when the name is taken.
     */
    public File createOutputMediaFile(boolean video) {
        File folder = getSaveFolder();
        // Returns null when the folder is missing and cannot be made; callers must handle null.
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        // Second resolution, so two shots in one second give IMG_..._1.jpg. Locale.US keeps the
        // digits ASCII.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String prefix = video ? "VID_" : "IMG_";
        String extension = video ? ".mp4" : ".jpg";
        File file = new File(folder, prefix + stamp + extension);
        // The file is only named here, not created.
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, prefix + stamp + "_" + i + extension);
        }
        return file;
    }

    /**
     * Hands the file to the media scanner, so the gallery and the media store see it.
     */
    public void broadcastFile(File file, boolean isNewPicture, boolean isNewVideo, boolean setLastScanned) {
        if (file.isDirectory()) {
            return;
        }
        // The scan runs in the background with no callback, so the media store may not list the
        // file at once.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * The file of a document uri of the primary storage, or null.
     */
    public File getFileFromDocumentUri(Uri uri, boolean fromTree) {
        // Ids look like "volume:path": "primary:DCIM/Camera" gives DCIM/Camera on the external
        // storage. Other volumes give null.
        String id = fromTree ? DocumentsContract.getTreeDocumentId(uri) : DocumentsContract.getDocumentId(uri);
        String[] split = id.split(":");
        if (split.length >= 1 && "primary".equalsIgnoreCase(split[0])) {
            File root = Environment.getExternalStorageDirectory();
            return split.length > 1 ? new File(root, split[1]) : root;
        }
        return null;
    }

    /**
     * The newest photo (or video) of the save folder in the media store, or null.
     */
    public ImageInfo getLatestMedia(boolean video) {
        Uri baseUri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = video
                ? new String[]{MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATE_TAKEN}
                : new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.ORIENTATION};
        String selection = MediaStore.MediaColumns.DATA + " LIKE ?";
        // The pattern matches files in the save folder and in its subfolders.
        String[] args = {getSaveFolder().getAbsolutePath() + "/%"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(baseUri, projection, selection, args,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                // Column indexes follow the projection. A video has no orientation column and gets
                // 0.
                cachedMedia = new ImageInfo(id, cursor.getLong(1), video, video ? 0 : cursor.getInt(2));
                return cachedMedia;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
