/*
 * Shares the shown photo or video through a chooser using ACTION_SEND, with the file attached as
 * EXTRA_STREAM. On API 24 and up, videos use a FileProvider URI and photos use a MediaStore
 * content URI, found by path or created by inserting a row. Older versions use plain file URIs.
 * Failures are logged and dropped, and a position out of range shows an error toast.
 */
package com.ss.camera.gallery;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import com.selfiecam.photoeditor.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public final class ShareClickListener implements View.OnClickListener {
    final GalleryFragment fragment;

    public ShareClickListener(GalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MobclickAgent.onEvent(fragment.getContext(), "gallery_click_share");
        int position    =   fragment.imagePager.position;
        if (position >= 0 && position < fragment.imagePaths.size()) {
            try {
                fragment.currentPath = fragment.imagePaths.get(position);

                if (fragment.currentPath.contains(".mp4")) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    File file = new File(fragment.currentPath);

                    // A missing file or a directory still opens the chooser, but with no stream
                    // and no MIME type set.
                    if (file.exists() && file.isFile()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setType("video/mp4");
                            Uri uri = FileProvider.getUriForFile(fragment.getContext(), "com.selfiecam.photoeditor.fileprovider", file);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                        } else {
                            intent.setType("video/mp4");
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        }
                    }

                    intent.putExtra(Intent.EXTRA_SUBJECT, fragment.getResources().getString(R.string.image_share));
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    fragment.startActivity(Intent.createChooser(intent,fragment.getResources().getString(R.string.image_share)));
                } else {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    File file = new File(fragment.currentPath);

                    if (file.exists() && file.isFile()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setType("image/*");
                            String filePath = file.getAbsolutePath();
                            Uri fileUri = null;

                            // Looks up the row whose DATA equals the absolute path and takes its
                            // _ID.
                            Cursor cursor = fragment.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);

                            if (cursor != null && cursor.moveToFirst()) {
                                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                                Uri baseUri = Uri.parse("content://media/external/images/media");
                                fileUri = Uri.withAppendedPath(baseUri, "" + id);
                                cursor.close();
                            } else if (file.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, filePath);
                                fileUri = fragment.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }

                            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        } else {
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        }
                    }

                    intent.putExtra(Intent.EXTRA_SUBJECT, fragment.getResources().getString(R.string.image_share));
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The chooser is titled with the same share string used as the subject.
                    fragment.startActivity(Intent.createChooser(intent,fragment.getResources().getString(R.string.image_share)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(fragment.getContext(), fragment.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }
}
