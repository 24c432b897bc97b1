package com.selfiecam.photoeditor;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for Android's media provider (authority "media"), which is part of the device and which Robolectric does
 * not have: image and video rows (content://media/external/images/media, .../video/media) in an in-memory SQLite
 * database. An insert names the file in _data; the columns a device's scanner would fill (name, title, mime type,
 * size, width, height, dates, bucket) are read from that file.
 */
public class MediaProviderStandIn extends ContentProvider {

    /**
     * Both tables share these columns, so a video row has width and height columns that stay null.
     * AUTOINCREMENT keeps an _id from being given out again after its row is deleted.
     */
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, "
            + "title TEXT, mime_type TEXT, _size INTEGER, width INTEGER, height INTEGER, duration INTEGER, "
            + "date_added INTEGER, date_modified INTEGER, datetaken INTEGER, orientation INTEGER, "
            + "bucket_id INTEGER, bucket_display_name TEXT";

    private SQLiteDatabase db;

    /**
     * Registers the stand-in with Robolectric's content resolver; call once per test. Lays out external storage as a
     * device has it (Robolectric puts the public folders such as DCIM beside it, not in it), and lets FileProvider read
     * that layout afresh (it keeps the roots it saw first in a static cache, from an earlier test's storage).
     */
    public static void install() {
        // Registered under MediaStore.AUTHORITY, so the images and video EXTERNAL_CONTENT_URI
        // resolve to this class.
        Robolectric.setupContentProvider(MediaProviderStandIn.class, MediaStore.AUTHORITY);
        // After this, getExternalStorageDirectory()/DCIM and
        // getExternalStoragePublicDirectory(DCIM) name the same folder.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        try {
            // A private static field read by reflection; if it is not found, install() fails with
            // IllegalStateException instead of leaving the old roots cached.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes count JPEGs (solid colours, 64 x 48) to external storage DCIM/Camera, taken secondsApart from each other,
     * newest first, and inserts them into the media provider as a device's scanner would. Returns their paths.
     */
    public static List<String> addPhotos(android.content.Context context, int count, long secondsApart) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        List<String> paths = new ArrayList<>();
        // Seconds, the unit of date_added. With count 3 and secondsApart 86400 the rows get now,
        // now - 86400 and now - 172800, so index 0 is the newest.
        long now = System.currentTimeMillis() / 1000;
        // Numbering goes on after whatever the folder already holds: with three files there, the
        // next is IMG_4.jpg, so a second call does not overwrite the first call's photos.
        int first = dir.list().length;
        for (int i = 0; i < count; i++) {
            File file = new File(dir, "IMG_" + (first + i + 1) + ".jpg");
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
            // Each photo gets its own opaque colour: i = 0 gives 0xFF3355AA, i = 1 gives 0x3355AA
            // * 2 = 0xFF66AB54; the mask drops any carry past 24 bits.
            bitmap.eraseColor(0xFF000000 | (0x3355AA * (i + 1) & 0xFFFFFF));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            // Only _data and date_added are given; insert() fills the rest from the file and
            // derives datetaken from this date_added.
            values.put(MediaStore.Images.Media.DATE_ADDED, now - i * secondsApart);
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /**
     * The device's media scanner for MediaScannerConnection.scanFile(context, paths, ...), which Robolectric's shadow
     * only records: a scanned file that exists and has no row yet gets one in the media provider (a .mp4 in video).
     * Use with @Config(shadows = MediaProviderStandIn.Scanner.class) together with install().
     */
    @Implements(android.media.MediaScannerConnection.class)
    public static class Scanner extends ShadowMediaScannerConnection {
        @Implementation
        protected static void scanFile(android.content.Context context, String[] paths, String[] mimeTypes,
                                       android.media.MediaScannerConnection.OnScanCompletedListener callback) {
            ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
            for (String path : paths) {
                // Only a lowercase ".mp4" ending goes to video; every other path goes to images.
                Uri table = path.endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Cursor row = context.getContentResolver().query(table, null, MediaStore.MediaColumns.DATA + "=?",
                        new String[]{path}, null);
                // A path that already has a row is left alone, so scanning a file twice still
                // gives one row.
                boolean known = row != null && row.moveToFirst();
                if (row != null) {
                    row.close();
                }
                // A path whose file does not exist gets no row.
                if (!known && new File(path).isFile()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, path);
                    context.getContentResolver().insert(table, values);
                }
            }
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (" + COLUMNS + ")");
        db.execSQL("CREATE TABLE video (" + COLUMNS + ")");
        return true;
    }

    /** "images" or "video" from .../external/images/media[/id]; null for any other uri. */
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 3 && segments.get(2).equals("media")
                && (segments.get(1).equals("images") || segments.get(1).equals("video"))) {
            return segments.get(1);
        }
        return null;
    }

    private static String where(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 4) {
            return selection;
        }
        // A non-numeric id throws NumberFormatException. Id 7 with selection "mime_type=?" becomes
        // "_id=7 AND (mime_type=?)"; the parentheses keep an OR in the selection inside the id
        // filter.
        String byId = "_id=" + Long.parseLong(segments.get(3));
        return selection == null || selection.isEmpty() ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        Cursor cursor = db.query(table, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        // insert() notifies the row's uri, a descendant of the table uri, so observers of the
        // table can query again.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        // Works on a copy, so the caller's ContentValues is not changed.
        ContentValues row = new ContentValues(values);
        String path = row.getAsString(MediaStore.MediaColumns.DATA);
        if (path != null) {
            File file = new File(path);
            String name = file.getName();
            // lastModified() is 0 for a missing file, so its dates come out 0.
            long modified = file.lastModified() / 1000;
            putIfAbsent(row, MediaStore.MediaColumns.DISPLAY_NAME, name);
            // The title drops only the last extension: "a.b.jpg" gives "a.b", and a name without a
            // dot stays whole.
            putIfAbsent(row, MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            putIfAbsent(row, MediaStore.MediaColumns.SIZE, file.length());
            putIfAbsent(row, MediaStore.MediaColumns.DATE_MODIFIED, modified);
            putIfAbsent(row, MediaStore.MediaColumns.DATE_ADDED, modified);
            // Must follow the date_added line above: it uses the caller's date_added or the one
            // just filled, turned from seconds to milliseconds.
            putIfAbsent(row, MediaStore.Images.Media.DATE_TAKEN, row.getAsLong(MediaStore.MediaColumns.DATE_ADDED) * 1000);
            String parent = file.getParentFile() == null ? "" : file.getParentFile().getAbsolutePath();
            // Folders whose paths differ only in case share a bucket; the hash may be negative.
            putIfAbsent(row, MediaStore.Images.Media.BUCKET_ID, (long) parent.toLowerCase().hashCode());
            putIfAbsent(row, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, new File(parent).getName());
            if (table.equals("images")) {
                // Only a .png ending counts as PNG; any other name is taken for JPEG.
                putIfAbsent(row, MediaStore.MediaColumns.MIME_TYPE, name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // Reads the size without decoding pixels; a file that cannot be decoded leaves
                // width and height unset.
                BitmapFactory.decodeFile(path, options);
                if (options.outWidth > 0) {
                    putIfAbsent(row, MediaStore.MediaColumns.WIDTH, options.outWidth);
                    putIfAbsent(row, MediaStore.MediaColumns.HEIGHT, options.outHeight);
                }
            } else {
                putIfAbsent(row, MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            }
        }
        long id = db.insert(table, null, row);
        Uri inserted = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }

    private static void putIfAbsent(ContentValues row, String key, Object value) {
        if (!row.containsKey(key)) {
            // ContentValues has only typed put methods. Values the caller gave always win;
            // anything other than Long or Integer is cast to String, and another type throws
            // ClassCastException.
            if (value instanceof Long) {
                row.put(key, (Long) value);
            } else if (value instanceof Integer) {
                row.put(key, (Integer) value);
            } else {
                row.put(key, (String) value);
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        return table == null ? 0 : db.delete(table, where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        return table == null ? 0 : db.update(table, values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
