/*
 * Asks for confirmation, then removes the shown photo or video from disk and from the MediaStore
 * table for its type. It also removes the item from the fragment's list and favorites, and for
 * photos from the entry stored in default preferences under its path. The list edit keeps the
 * pager valid: removing the last item steps back one page, removing any other item lets the next
 * one slide into place, and removing the only item opens the album instead. Every confirmed delete
 * ends by reloading the gallery and putting the list back in newest-first order.
 */
package com.ss.camera.gallery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.image.singleselector.util.AlbumLauncher;
import com.selfiecam.photoeditor.R;
import com.ss.camera.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Collections;

public final class DeleteClickListener implements View.OnClickListener {
    final GalleryFragment fragment;

    public DeleteClickListener(GalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MobclickAgent.onEvent(fragment.getContext(), "gallery_click_delete");
        // Final so that the dialog callback, which runs later, can read the page index that was
        // current at click time.
        final int position  =   fragment.imagePager.position;

        if (position >= 0 && position < fragment.imagePaths.size()) {
            // Stored on the fragment because the dialog callback reads currentPath rather than
            // looking the path up again.
            fragment.currentPath = fragment.imagePaths.get(position);

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.getContext());

            // A path that contains ".mp4" anywhere is treated as a video here and in the delete
            // step below; any other path is treated as an image.
            if(fragment.currentPath.contains(".mp4")){
                alertDialogBuilder.setMessage(R.string.delete_video);
            }else{
                alertDialogBuilder.setMessage(R.string.delete_photo);
            }

            // Not cancelable, so the dialog closes only through one of its two buttons.
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton(R.string.delete,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.dismiss();

                            try {
                                // Videos and images go through the same steps, each against its
                                // own MediaStore table; only the image branch also clears the
                                // preferences entry.
                                if (fragment.currentPath.contains(".mp4")) {
                                    fragment.deletedFile = new File(fragment.currentPath);

                                    if (fragment.deletedFile.exists()) {
                                        //delete the media file from database
                                        String[] proj = {
                                                MediaStore.Video.Media._ID,
                                                MediaStore.Video.Media.DATA
                                        };

                                        // Reads every video row with no selection and compares
                                        // each DATA path with the file's path; the first match's
                                        // _ID is deleted. For example, a row with this path and
                                        // _ID 57 leads to a delete where _ID=57.
                                        Cursor cursor = fragment.getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);

                                        if(cursor != null) {
                                            while(cursor.moveToNext()) {
                                                if(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)).equals(fragment.deletedFile.getPath())) {
                                                    String id1 = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                                                    fragment.getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,MediaStore.Video.Media._ID + "=" + id1, null);
                                                    break;
                                                }
                                            }

                                            cursor.close();
                                        }

                                        // The scan request is sent only after the connection
                                        // binds, which happens asynchronously, while the file
                                        // deletion on the next line runs straight away on this
                                        // thread.
                                        new GalleryFragment.MediaScanner(fragment.getActivity().getApplicationContext(), fragment.deletedFile.getPath());
                                        fragment.deletedFile.delete();

                                        // A null list or a list of size 1 takes the else branch:
                                        // no item would be left to show, so the album opens and a
                                        // "finish_activity" broadcast is sent.
                                        if (fragment.imagePaths != null && fragment.imagePaths.size() > 1) {
                                            // Deleting the last item (for example index 4 of 5)
                                            // leaves nothing at index 4, so the adapter is set
                                            // again and the pager moves to index 3.
                                            if (position == fragment.imagePaths.size() - 1) {
                                                fragment.imagePaths.remove(position);
                                                // Hands the shortened list to the adapter before it
                                                // redraws.
                                                fragment.adapter.paths = fragment.imagePaths;
                                                fragment.adapter.notifyDataSetChanged();

                                                // Setting the adapter again and reattaching the
                                                // pager rebuilds the view at the new last page.
                                                fragment.recyclerView.setAdapter(fragment.adapter);
                                                fragment.imagePager.position = position - 1;
                                                fragment.imagePager.attach(fragment.recyclerView);

                                                // as on loading: page 0 is shown at once, no scroll follows to lift the cover
                                                if (position - 1 != 0) {
                                                    // The idle-scroll listener installed on
                                                    // "Image_loaded" dismisses this dialog and restores
                                                    // alpha once the view settles.
                                                    fragment.loadingDialog.show();
                                                    fragment.recyclerView.setAlpha(0);
                                                }
                                            } else {
                                                // Deleting any other item (for example index 2 of 5)
                                                // keeps the pager at 2, which now holds what was
                                                // index 3.
                                                fragment.imagePaths.remove(position);
                                                fragment.adapter.paths = fragment.imagePaths;
                                                fragment.adapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            // folderPath was set in GalleryFragment.init from the
                                            // app's save folder.
                                            AlbumLauncher.open(fragment.getActivity(), fragment.folderPath);
                                            fragment.getActivity().sendBroadcast(new Intent("finish_activity"));
                                        }

                                        // Set only when the file existed and was removed.
                                        fragment.reloaded = true;
                                    } else {
                                        // The file is already gone, so nothing is removed from the
                                        // store or the list; the favorites cleanup and reload
                                        // below still run.
                                        dialog.dismiss();
                                    }
                                } else {
                                    fragment.deletedFile = new File(fragment.currentPath);
                                    if (fragment.deletedFile.exists()) {
                                        //delete the media file from database
                                        String[] proj = {
                                                MediaStore.Images.Media._ID,
                                                MediaStore.Images.Media.DATA
                                        };
                                        // Runs the same full-table scan as the video branch,
                                        // against the images table.
                                        Cursor cursor = fragment.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);

                                        if(cursor != null) {
                                            while(cursor.moveToNext()) {
                                                if(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)).equals(fragment.deletedFile.getPath())) {
                                                    String id1 = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                                                    fragment.getActivity().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,MediaStore.Images.Media._ID + "=" + id1, null);
                                                    break;
                                                }
                                            }

                                            cursor.close();
                                        }

                                        new GalleryFragment.MediaScanner(fragment.getActivity().getApplicationContext(), fragment.deletedFile.getPath());
                                        fragment.deletedFile.delete();

                                        // Removes the string saved under this photo's path, which
                                        // InfoClickListener shows as the address.
                                        if (PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString(fragment.currentPath, null) != null) {
                                            PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit().remove(fragment.currentPath).apply();
                                        }

                                        if (fragment.imagePaths != null && fragment.imagePaths.size() > 1) {
                                            if (position == fragment.imagePaths.size() - 1) {
                                                fragment.imagePaths.remove(position);
                                                fragment.adapter.paths = fragment.imagePaths;
                                                fragment.adapter.notifyDataSetChanged();

                                                fragment.recyclerView.setAdapter(fragment.adapter);
                                                fragment.imagePager.position = position - 1;
                                                fragment.imagePager.attach(fragment.recyclerView);

                                                // as on loading: page 0 is shown at once, no scroll follows to lift the cover
                                                if (position - 1 != 0) {
                                                    fragment.loadingDialog.show();
                                                    fragment.recyclerView.setAlpha(0);
                                                }
                                            } else {
                                                fragment.imagePaths.remove(position);
                                                fragment.adapter.paths = fragment.imagePaths;
                                                fragment.adapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            AlbumLauncher.open(fragment.getActivity(), fragment.folderPath);
                                            fragment.getActivity().sendBroadcast(new Intent("finish_activity"));
                                        }

                                        fragment.reloaded = true;
                                    } else {
                                        dialog.dismiss();
                                    }
                                }

                                // Drops at most one favorite with this path; the break right after
                                // remove keeps the loop from reading a shifted index.
                                if (AlbumLauncher.favorites.size() > 0) {
                                    int size = AlbumLauncher.favorites.size();

                                    for (int i = 0; i < size; i++) {
                                        if (AlbumLauncher.favorites.get(i).path.equals(fragment.currentPath)) {
                                            AlbumLauncher.favorites.remove(i);
                                            break;
                                        }
                                    }
                                }

                                // Refreshes the favorite icon for whatever item now sits at the
                                // pager position.
                                fragment.updateFavoriteIcon();
                                // Asks receivers of this action to reload media from storage.
                                fragment.getActivity().sendBroadcast(new Intent("reload_image_from_sdcard"));
                            } catch (Exception e) {
                                // Any failure in the steps above is logged and swallowed, so the
                                // reload after the try block still runs.
                                e.printStackTrace();
                            }

                            ((MainActivity) fragment.getActivity()).loadGalleryImages();
                            // the reload lists oldest first: newest first again, as the receiver does
                            Collections.reverse(fragment.imagePaths);
                        }
                    }).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,int id) {
                    dialog.dismiss();
                }
            });

            final AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        } else {
            // Shown when the pager position falls outside the list, for example a stale index
            // after the list shrank.
            Toast.makeText(fragment.getContext(), "An error occurred", Toast.LENGTH_SHORT).show();
        }
    }
}
