/*
 * Takes the saved image path from the starting intent and shows a decoded copy. It offers three
 * buttons: back closes only this screen, home broadcasts "receiver_finish" before closing, and
 * share sends the file through the system chooser. Sharing first resolves the file to a media
 * store content URI, adding a media store row when the path is not yet listed there. The decoded
 * bitmap is kept until onDestroy, which releases it.
 */
package com.base.common;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.brinelin.imageeditlibrary.editimage.utils.BitmapSaver;
import com.selfiecam.photoeditor.R;

import java.io.File;

/**
 * The screen every editor opens after saving (extra "extra_output", or "file_path"): shows the saved image, shares
 * it, goes back to the editor or home (the broadcast "receiver_finish" closes the editors and turns the main pager
 * to its home page).
 */
public class ShareActivity extends Activity implements View.OnClickListener {

    private String imagePath;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        imagePath = getIntent().getStringExtra("extra_output");
        // "extra_output" wins when both extras are present; with neither, imagePath stays null and
        // no image is shown.
        if (imagePath == null) {
            imagePath = getIntent().getStringExtra("file_path");
        }
        findViewById(R.id.share_back).setOnClickListener(this);
        findViewById(R.id.share_home).setOnClickListener(this);
        findViewById(R.id.share_button).setOnClickListener(this);
        if (imagePath != null && new File(imagePath).exists()) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The screen's pixel size is passed as the target size for decoding.
            bitmap = BitmapSaver.decodeSampledBitmap(imagePath, metrics.widthPixels, metrics.heightPixels);
            ((ImageView) findViewById(R.id.share_image)).setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_back) {
            finish();
        } else if (id == R.id.share_home) {
            sendBroadcast(new Intent("receiver_finish"));
            finish();
        } else if (id == R.id.share_button) {
            share();
        }
    }

    private void share() {
        // The file is checked again because it may have been removed since the screen opened.
        if (imagePath == null || !new File(imagePath).exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The receiving app gets a content URI rather than a file path, and the flag below grants
        // it read permission on that URI.
        intent.putExtra(Intent.EXTRA_STREAM, getImageContentUri(this, imagePath));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
    }

    /** The media store's content:// address of the image file, which is entered there first when missing. */
    static Uri getImageContentUri(Context context, String path) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
        try {
            // Matching is by the exact DATA path; the first row's _ID is appended to the external
            // images URI.
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // No row matched, so one is inserted with only the path, and the URI returned by the
        // insert is used.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            ((ImageView) findViewById(R.id.share_image)).setImageBitmap(null);
            bitmap.recycle();
            bitmap = null;
        }
    }
}
