/*
 * Builds a details dialog for the shown item. For videos, name, time, size, dimensions, duration
 * and path come from the MediaStore video table. For photos, dimensions come from a bounds-only
 * decode and the rest from the images table, plus an address line read from preferences when
 * location tags are on. Values pass through the fragment's detail fields and the formatters set up
 * in GalleryFragment.init; a pager position out of range shows an error toast instead.
 */
package com.ss.camera.gallery;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selfiecam.photoeditor.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Date;

/**
 * Shows a details dialog built from MediaStore columns. The fields written into the fragment are
 * cleared before the lookup, so they stay empty when no row matches.
 */
public final class InfoClickListener implements View.OnClickListener {
    final GalleryFragment fragment;

    public InfoClickListener(GalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MobclickAgent.onEvent(fragment.getContext(), "gallery_click_info");
        int position    =   fragment.imagePager.position;

        if (position >= 0 && position < fragment.imagePaths.size()) {
            fragment.currentPath = fragment.imagePaths.get(position);

            // A path containing ".mp4" anywhere selects the video columns; any other path is
            // treated as a photo.
            if (fragment.currentPath.contains(".mp4")) {
                String[] proj = {
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.WIDTH,
                        MediaStore.Video.Media.HEIGHT,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.DATE_TAKEN

                };

                // No selection is used, so every video row is read and compared by DATA; with no
                // break in the loop, the last row with this path wins.
                Cursor cursor = fragment.getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
                File file = new File(fragment.currentPath);
                // Any field still null prints as "null" in the dialog, except time and size, which
                // print "failure"; a duration of 0 prints 00:00.
                fragment.displayName = null;
                fragment.dateTaken = null;
                fragment.size = null;
                fragment.width = null;
                fragment.height = null;
                fragment.duration = 0L;
                fragment.path = null;

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        if (cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)).equals(file.getPath())) {
                            fragment.displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                            fragment.dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                            fragment.size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                            fragment.width = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
                            fragment.height = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));
                            fragment.duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                            // DATA is stored back into path, so the path shown is the matched
                            // row's, which equals the file path compared above.
                            fragment.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        }
                    }

                    cursor.close();
                }

                // A fresh dialog view is inflated on every click, so nothing carries over between
                // dialogs.
                final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                View dialogView = View.inflate(fragment.getContext(), R.layout.dialog_image_detail, null);
                builder.setView(dialogView);

                TextView titleView = (TextView) dialogView.findViewById(R.id.title);
                TextView addressView = (TextView) dialogView.findViewById(R.id.address);
                // Videos never show the address line, whatever the location-tags preference says.
                addressView.setVisibility(View.GONE);
                TextView timeView = (TextView) dialogView.findViewById(R.id.time);
                TextView widthView = (TextView) dialogView.findViewById(R.id.width);
                TextView heightView = (TextView) dialogView.findViewById(R.id.height);
                TextView duration = (TextView) dialogView.findViewById(R.id.duration);
                // The duration row is shown only for videos; the photo branch hides it.
                duration.setVisibility(View.VISIBLE);
                TextView sizeView = (TextView) dialogView.findViewById(R.id.size);
                TextView pathView = (TextView) dialogView.findViewById(R.id.path);
                LinearLayout okButton = (LinearLayout) dialogView.findViewById(R.id.ok);

                // Strips only the last extension, so "clip.v2.mp4" becomes "clip.v2". A name
                // without a dot is shown as is, and null prints as "null".
                if (fragment.displayName != null && fragment.displayName.contains(".")) {
                    fragment.displayName = fragment.displayName.substring(0, fragment.displayName.lastIndexOf("."));
                }

                // Each line is its label string followed by ": " and the value.
                titleView.setText(fragment.getResources().getString(R.string.image_title) + ": " + fragment.displayName);

                try {
                    // DATE_TAKEN is in milliseconds and is passed to format as a Long. A null or
                    // non-numeric value makes Long.valueOf throw NumberFormatException, and the
                    // line prints "failure".
                    timeView.setText(fragment.getResources().getString(R.string.image_time) + ": " + fragment.dateFormat.format(Long.valueOf(fragment.dateTaken)));
                } catch (Resources.NotFoundException | NumberFormatException e) {
                    timeView.setText(fragment.getResources().getString(R.string.image_time) + ": failure");
                }

                widthView.setText(fragment.getResources().getString(R.string.image_width) + ": " + fragment.width);
                heightView.setText(fragment.getResources().getString(R.string.image_height) + ": " + fragment.height);
                // The millisecond duration becomes a Date formatted in UTC, so 75000 prints 01:15;
                // the minutes field wraps at the hour, so 3661000 prints 01:01.
                duration.setText(fragment.getResources().getString(R.string.video_duration)+ ": " + fragment.durationFormat.format(new Date(fragment.duration)));

                // Shows whole kilobytes, switching to whole megabytes above 1024 KB. For example,
                // 3500000 bytes is 3417 KB and prints 3 MB; 500000 bytes prints 488 KB; exactly
                // 1048576 bytes is 1024 KB, which is not above the limit, so it prints 1024 KB.
                if (fragment.size != null) {
                    if (Long.valueOf(fragment.size) / 1024 > 1024) {
                        sizeView.setText(fragment.getResources().getString(R.string.image_size) + ": " + ((Long.valueOf(fragment.size) / 1024) / 1024) + " MB");
                    } else {
                        sizeView.setText(fragment.getResources().getString(R.string.image_size) + ": " + (Long.valueOf(fragment.size) / 1024) + " KB");
                    }
                } else {
                    sizeView.setText(fragment.getResources().getString(R.string.image_size) + ": failure");
                }

                // Shows the path from the matched row, or "null" if no row matched.
                pathView.setText(fragment.getResources().getString(R.string.image_path) + ": " + fragment.path);

                final AlertDialog dialog = builder.create();

                // The layout's own OK view closes the dialog; the builder adds no buttons.
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                builder.setCancelable(true);

                dialog.show();
            } else {
                // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight, which
                // are -1 when the file cannot be decoded.
                BitmapFactory.decodeFile(fragment.currentPath, fragment.bitmapOptions);
                // Stored as strings so both branches print them the same way.
                fragment.width = String.valueOf(fragment.bitmapOptions.outWidth);
                fragment.height = String.valueOf(fragment.bitmapOptions.outHeight);
                fragment.bitmapOptions.inJustDecodeBounds = false;

                String[] proj = {
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.DATE_TAKEN

                };

                // Same full-table scan as the video branch; width and height are not read from
                // MediaStore here.
                Cursor cursor = fragment.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
                File file = new File(fragment.currentPath);
                // Width and height keep the values just decoded; only these four fields are
                // cleared.
                fragment.displayName = null;
                fragment.dateTaken = null;
                fragment.size = null;
                fragment.path = null;

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // A path with no matching row leaves name, time, size and path null.
                        if (cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)).equals(file.getPath())) {
                            fragment.displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                            fragment.dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                            fragment.size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                            fragment.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        }
                    }

                    cursor.close();
                }

                final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                View dialogView = View.inflate(fragment.getContext(), R.layout.dialog_image_detail, null);
                builder.setView(dialogView);

                TextView titleView = (TextView) dialogView.findViewById(R.id.title);
                TextView timeView = (TextView) dialogView.findViewById(R.id.time);
                TextView addressView = (TextView) dialogView.findViewById(R.id.address);
                TextView widthView = (TextView) dialogView.findViewById(R.id.width);
                TextView heightView = (TextView) dialogView.findViewById(R.id.height);
                TextView duration = (TextView) dialogView.findViewById(R.id.duration);
                duration.setVisibility(View.GONE);
                TextView sizeView = (TextView) dialogView.findViewById(R.id.size);
                TextView pathView = (TextView) dialogView.findViewById(R.id.path);
                LinearLayout okButton = (LinearLayout) dialogView.findViewById(R.id.ok);

                // Same extension stripping as for videos.
                if (fragment.displayName != null && fragment.displayName.contains(".")) {
                    fragment.displayName = fragment.displayName.substring(0, fragment.displayName.lastIndexOf("."));
                }

                titleView.setText(fragment.getResources().getString(R.string.image_title) + ": " + fragment.displayName);

                try {
                    // Same millisecond parsing as for videos, so a photo without DATE_TAKEN shows
                    // "failure".
                    timeView.setText(fragment.getResources().getString(R.string.image_time) + ": " + fragment.dateFormat.format(Long.valueOf(fragment.dateTaken)));
                } catch (Resources.NotFoundException | NumberFormatException e) {
                    timeView.setText(fragment.getResources().getString(R.string.image_time) + ": failure");
                }

                // The address is the string stored in default preferences under this exact path,
                // printed as "null" when absent; DeleteClickListener removes that entry along with
                // the photo.
                if (fragment.showAddress) {
                    addressView.setVisibility(View.VISIBLE);
                    addressView.setText(fragment.getResources().getString(R.string.image_address) + ": " + PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString(fragment.currentPath, null));
                } else {
                    addressView.setVisibility(View.GONE);
                }

                // Width and height come from the decode above, not from MediaStore.
                widthView.setText(fragment.getResources().getString(R.string.image_width) + ": " + fragment.width);
                heightView.setText(fragment.getResources().getString(R.string.image_height) + ": " + fragment.height);

                // Same KB/MB rule as for videos.
                if (fragment.size != null) {
                    if (Long.valueOf(fragment.size) / 1024 > 1024) {
                        sizeView.setText(fragment.getResources().getString(R.string.image_size) + ": " + ((Long.valueOf(fragment.size) / 1024) / 1024) + " MB");
                    } else {
                        sizeView.setText(fragment.getResources().getString(R.string.image_size) + ": " + (Long.valueOf(fragment.size) / 1024) + " KB");
                    }
                } else {
                    sizeView.setText(fragment.getResources().getString(R.string.image_size) + ": failure");
                }

                pathView.setText(fragment.getResources().getString(R.string.image_path) + ": " + fragment.path);

                final AlertDialog dialog = builder.create();

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                builder.setCancelable(true);

                dialog.show();
            }
        } else {
            // Reached when the pager position is outside imagePaths.
            Toast.makeText(fragment.getContext(), "An error occurred", Toast.LENGTH_SHORT).show();
        }
    }
}
