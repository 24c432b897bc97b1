/*
 * Opens the image editor on the photo shown in the gallery pager. It names a new output file in a
 * folder under DCIM and stores that path in the fragment's editedPath. A non-image path returns
 * early without the analytics event; every other click logs the event.
 */
package com.ss.camera.gallery;

import android.os.Environment;
import android.view.View;

import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public final class EditClickListener implements View.OnClickListener {
    final GalleryFragment fragment;

    public EditClickListener(GalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        int position    =   fragment.imagePager.position;

        // The pager position is bounds-checked before indexing; a position out of range skips the
        // editor but still logs the event.
        if (position >= 0 && position < fragment.imagePaths.size()) {
            fragment.currentPath = fragment.imagePaths.get(position);
            boolean isImg = false;
            // This is an exact-case substring test, so a path like "a.jpeg" or "a.Jpg" contains
            // none of these strings and is skipped.
            String[] imgFormats = new String[] {".jpg", ".png", ".bmp", ".gif", ".JPG", ".PNG", ".BMP", ".GIF"};

            for (int i = 0; i < imgFormats.length; i++) {
                if (fragment.currentPath.contains(imgFormats[i])) {
                    isImg = true;
                    break;
                }
            }

            if (!isImg) {
                return;
            }

            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "SelfieCam");

            // The folder is created on first use so the editor has a parent directory to write
            // into.
            if (!file.exists()) {
                file.mkdirs();
            }

            // The file name is the current time in milliseconds plus ".jpg", so each click gets
            // its own output path.
            File myFile = new File(file, System.currentTimeMillis() + ".jpg");
            fragment.editedPath = myFile.getAbsolutePath();

            EditImageActivity.start(fragment.getActivity(), fragment.currentPath, fragment.editedPath, 2, "single_image_to_edit");
        }

        MobclickAgent.onEvent(fragment.getActivity(), "gallery_cilck_edit");
    }
}
