/*
 * Posted by GalleryFragment.init to reload media. The first run that finds any paths sets
 * imagesLoaded and broadcasts "Image_loaded", so the fragment builds its pager; an empty result
 * leaves the flag false for a later init. Later runs reverse the list and show page 0.
 */
package com.ss.camera.gallery;

import android.content.Intent;

import com.ss.camera.MainActivity;
import com.ss.camera.media.ImageRepository;

import java.util.Collections;

public final class ReloadRunnable implements Runnable {
    final GalleryFragment fragment;

    public ReloadRunnable(GalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ((MainActivity) fragment.getActivity()).loadGalleryImages();

        if (!fragment.imagesLoaded) {
            if (ImageRepository.getPaths().size() != 0) {
                fragment.imagesLoaded = true;
                fragment.getActivity().sendBroadcast(new Intent("Image_loaded"));
            }
        } else {
            // loadGalleryImages refills the list oldest first: newest first again, as "Image_loaded" has it
            Collections.reverse(ImageRepository.getPaths());
            fragment.showImageAt(0);
        }
    }
}
