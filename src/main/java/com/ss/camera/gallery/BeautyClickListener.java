package com.ss.camera.gallery;

import android.os.Environment;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import image.beauty.com.imagebeauty.BeautyActivity;

import java.io.File;

/**
 * Opens the beauty editor on still images only. Output is written to a new
 * DCIM/SelfieCam/<millis>.jpg file.
 */
public final class BeautyClickListener implements View.OnClickListener {
    final GalleryFragment fragment;

    public BeautyClickListener(GalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        int position    =   fragment.imagePager.position;

        if (position >= 0 && position < fragment.imagePaths.size()) {
            fragment.currentPath = fragment.imagePaths.get(position);
            boolean isImg = false;
            // Extension matching is substring-based and covers only all-lowercase or all-uppercase
            // forms, so ".Jpg" is not matched.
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

            if (!file.exists()) {
                file.mkdirs();
            }

            File myFile = new File(file, System.currentTimeMillis() + ".jpg");
            fragment.editedPath = myFile.getAbsolutePath();

            BeautyActivity.start(fragment.getActivity(), fragment.currentPath, fragment.editedPath, 2, "single_image_to_beauty");
        }

        // Logged even when the click did nothing.
        MobclickAgent.b(fragment.c(), "gallery_cilck_beauty");
    }
}
