/*
 * Toggles the shown photo or video in the shared AlbumLauncher.favorites list, matching entries by
 * path. If the path is already there, the entry is removed. Otherwise a new Image is added with
 * its path and the DATE_ADDED value read from MediaStore, plus DURATION for videos. In both cases
 * the fragment's favorite icon and favorited flag are updated and a "reload_image_from_sdcard"
 * broadcast is sent; a position outside the list does nothing.
 */
package com.ss.camera.gallery;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import com.image.singleselector.entry.Image;
import com.image.singleselector.util.AlbumLauncher;
import com.selfiecam.photoeditor.R;

import java.io.File;

public final class FavoriteClickListener implements View.OnClickListener {
    final GalleryFragment fragment;

    public FavoriteClickListener(GalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Created before the bounds check; it is filled and stored only when the toggle adds a
        // favorite.
        Image image = new Image();
        int position = fragment.imagePager.position;

        if (position >= 0 && position < fragment.imagePaths.size()) {
            fragment.currentPath = fragment.imagePaths.get(position);
            image.path = fragment.currentPath;

            // A path containing ".mp4" is looked up in the video table; any other path is looked
            // up in the images table.
            if (fragment.currentPath.contains(".mp4")) {
                // Both values stay 0 when no MediaStore row has this path, and the favorite is
                // still added with those zeros.
                long dateAdded = 0;
                long duration = 0;
                String[] proj = {
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.DATE_ADDED
                };

                // Reads every row with no selection. The loop has no break, so if several rows
                // share the path, the last one's values are kept.
                Cursor cursor = fragment.getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
                File file = new File(fragment.currentPath);

                // A null cursor leaves both values at 0.
                if(cursor != null) {
                    while(cursor.moveToNext()) {
                        if(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)).equals(file.getPath())) {
                            // MediaStore gives DATE_ADDED in seconds and video DURATION in
                            // milliseconds.
                            dateAdded   =   cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
                            duration    =   cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                        }
                    }

                    cursor.close();
                }

                // Both branches add an entry the same way; the size check only decides whether to
                // search for an existing entry first.
                if (AlbumLauncher.favorites.size() > 0) {
                    int size = AlbumLauncher.favorites.size();

                    for (int i = 0; i < size; i++) {
                        // Removal and return happen together, so indices shifted by the remove are
                        // never read.
                        if (AlbumLauncher.favorites.get(i).path.equals(fragment.currentPath)) {
                            AlbumLauncher.favorites.remove(i);
                            fragment.favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                            fragment.favorited = false;
                            fragment.getActivity().sendBroadcast(new Intent("reload_image_from_sdcard"));
                            // Returning here skips the add below, so a second click undoes the
                            // first.
                            return;
                        }
                    }

                    image.dateAdded = dateAdded;
                    image.duration = duration;

                    // favorites is a static field of AlbumLauncher, so the new entry is seen by
                    // every reader of that list.
                    AlbumLauncher.favorites.add(image);
                    fragment.favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                    fragment.favorited = true;
                    fragment.getActivity().sendBroadcast(new Intent("reload_image_from_sdcard"));
                } else {
                    image.dateAdded = dateAdded;
                    image.duration = duration;

                    AlbumLauncher.favorites.add(image);
                    fragment.favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                    fragment.favorited = true;
                    fragment.getActivity().sendBroadcast(new Intent("reload_image_from_sdcard"));
                }
            } else {
                // Same lookup as the video branch, reading only DATE_ADDED.
                long dateAdded = 0;
                String[] proj = {
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_ADDED
                };

                Cursor cursor = fragment.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
                File file = new File(fragment.currentPath);

                if(cursor != null) {
                    while(cursor.moveToNext()) {
                        if(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)).equals(file.getPath())) {
                            dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                        }
                    }

                    cursor.close();
                }

                if (AlbumLauncher.favorites.size() > 0) {
                    int size = AlbumLauncher.favorites.size();

                    for (int i = 0; i < size; i++) {
                        // Same toggle as the video branch: a match is removed and the method
                        // returns.
                        if (AlbumLauncher.favorites.get(i).path.equals(fragment.currentPath)) {
                            AlbumLauncher.favorites.remove(i);
                            fragment.favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                            fragment.favorited = false;
                            fragment.getActivity().sendBroadcast(new Intent("reload_image_from_sdcard"));
                            return;
                        }
                    }

                    image.dateAdded = dateAdded;

                    AlbumLauncher.favorites.add(image);
                    fragment.favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                    fragment.favorited = true;
                    fragment.getActivity().sendBroadcast(new Intent("reload_image_from_sdcard"));
                } else {
                    image.dateAdded = dateAdded;

                    AlbumLauncher.favorites.add(image);
                    fragment.favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                    fragment.favorited = true;
                    fragment.getActivity().sendBroadcast(new Intent("reload_image_from_sdcard"));
                }
            }
        }
    }
}
