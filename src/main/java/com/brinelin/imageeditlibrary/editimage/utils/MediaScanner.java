/*
 * Makes a saved image known to the media store. scanImage inserts a row holding the file path and
 * a MIME type guessed from the extension, then creates a ScanClient. The ScanClient connects in
 * its constructor, asks for a scan of its path once connected, and disconnects when the scan
 * completes, so callers need not keep a reference to it.
 */
package com.brinelin.imageeditlibrary.editimage.utils;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

public final class MediaScanner {

    public static final class ScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection connection;
        private String path;

        public ScanClient(Context context, String path) {
            this.path = path;
            this.connection = new MediaScannerConnection(context, this);
            this.connection.connect();
        }

        @Override
        public final void onMediaScannerConnected() {
            this.connection.scanFile(this.path, null);
        }

        @Override
        public final void onScanCompleted(String path, Uri uri) {
            this.connection.disconnect();
        }

    }

    public static void scanImage(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName) || context == null) return;

        ContentValues values = new ContentValues(2);
        String ext = "";
        if (fileName != null && fileName.length() > 0) {
            int dot = fileName.lastIndexOf('.');
            // The dot must exist and must not be the last character. "a.png" gives png, while "a."
            // or "a" leave ext empty and fall back to jpeg.
            if ((dot >= 0) && (dot < fileName.length() - 1)) {
                ext = fileName.substring(dot + 1);
            }
        }
        // The extension is used exactly as written, so "a.JPG" yields image/JPG.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + (TextUtils.isEmpty(ext) ? "jpeg" : ext));
        values.put(MediaStore.Images.Media.DATA, fileName);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        new MediaScanner.ScanClient(context, fileName);
    }
}
