/*
 * Builds the album list on a background thread by reading image and video rows from the device
 * media store, merging them newest first, and grouping them by parent directory. The result always
 * starts with a favorites folder that reuses the shared AlbumLauncher.favorites list, then an
 * all-pictures folder holding every entry, then one folder per directory name in order of first
 * appearance. The listener receives the list on the worker thread, so callers that touch views
 * must post back to the main thread themselves.
 */
package com.image.singleselector.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.image.singleselector.R;
import com.image.singleselector.util.AlbumLauncher;
import com.image.singleselector.util.CommonHelper;
import com.image.singleselector.entry.Image;
import com.image.singleselector.entry.ImageFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public final class ImageFolderLoader {

    public static void loadImages(final Context context, final OnFoldersLoadedListener listener) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // Only path, display name and date added are read from each row; the _ID column is
                // requested but not used.
                Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = context.getContentResolver();
                Cursor imageCursor = contentResolver.query(imageUri, new String[]{
                                MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.DISPLAY_NAME,
                                MediaStore.Images.Media.DATE_ADDED,
                                MediaStore.Images.Media._ID},
                        null,
                        null,
                        MediaStore.Images.Media.DATE_ADDED);

                ArrayList<Image> allImages = new ArrayList<>();

                if (imageCursor != null) {
                    while (imageCursor.moveToNext()) {
                        String path = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        String name = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        long dateTime = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));

                        // Images get duration 0, and mediaType is left at its default for both
                        // images and videos.
                        Image image = new Image(path, dateTime, name, 0);
                        allImages.add(image);
                    }
                    imageCursor.close();
                }

                Cursor videoCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{
                                MediaStore.Video.Media.DATA,
                                MediaStore.Video.Media.DISPLAY_NAME,
                                MediaStore.Video.Media.DATE_ADDED,
                                MediaStore.Video.Media._ID,
                                MediaStore.Video.Media.DURATION},
                        null,
                        null,
                        MediaStore.Video.Media.DATE_ADDED);
                if (videoCursor != null) {
                    while (videoCursor.moveToNext()) {
                        String path = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        String name = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                        long dateTime = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                        long duration = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION));

                        Image image = new Image(path, dateTime, name, duration);
                        allImages.add(image);
                    }
                    videoCursor.close();
                }

                // Each query is ordered by DATE_ADDED only within itself, so the merged list is
                // sorted again ascending and then reversed to put the newest entry first; entries
                // with equal dates end up in the reverse of their sorted order.
                Collections.sort(allImages, new Image());  //Compare by AddedDate
                Collections.reverse(allImages);

                ArrayList<ImageFolder> folders = new ArrayList<>();

                // These two folders are added before grouping, so findOrCreateFolder also matches
                // them by name; a directory whose name equals either localized title has its
                // entries appended to that folder.
                folders.add(new ImageFolder(context.getResources().getString(R.string.my_favorite), AlbumLauncher.favorites));
                folders.add(new ImageFolder(context.getResources().getString(R.string.all_pictures), allImages));

                if (!allImages.isEmpty()) {
                    int count = allImages.size();
                    for (int i = 0; i < count; i++) {
                        String path = allImages.get(i).path;
                        String name = "";
                        // The folder name is the parent directory of the file
                        if (CommonHelper.isNotEmpty(path)) {
                            // The name is the second-to-last path segment:
                            // "/storage/DCIM/Camera/a.jpg" gives "Camera", while "/a.jpg" splits
                            // to "" and "a.jpg", so its name is empty and the entry is skipped.
                            String[] items = path.split(File.separator);
                            if (items.length >= 2) {
                                name = items[items.length - 2];
                            }
                        }
                        if (!CommonHelper.isNotEmpty(name)) {
                            continue;
                        }
                        ImageFolder folder = findOrCreateFolder(name, folders);
                        Image image = allImages.get(i);
                        if (image == null || !CommonHelper.isNotEmpty(image.path)) {
                            continue;
                        }
                        // Folders made by findOrCreateFolder start with a null list, so the list
                        // is created on first use.
                        if (folder.images == null) {
                            folder.images = new ArrayList<>();
                        }
                        folder.images.add(image);
                    }
                }

                // Called even when both cursors are null, in which case the all-pictures folder is
                // empty and no directory folders follow.
                listener.onLoaded(folders);
            }
        }).start();

    }

    /**
     * Searches the whole list linearly by exact name, including the two fixed folders. On a miss
     * the new folder is appended, which keeps directory folders in the order of the first (newest)
     * entry seen.
     */
    private static ImageFolder findOrCreateFolder(String name, ArrayList<ImageFolder> folders) {
        ImageFolder folder;
        if (!folders.isEmpty()) {
            int count = folders.size();
            for (int i = 0; i < count; i++) {
                folder = folders.get(i);
                if (name.equals(folder.name)) {
                    return folder;
                }
            }
        }
        folder = new ImageFolder(name);
        folders.add(folder);
        return folder;
    }

    public interface OnFoldersLoadedListener {
        void onLoaded(ArrayList<ImageFolder> folders);
    }
}
