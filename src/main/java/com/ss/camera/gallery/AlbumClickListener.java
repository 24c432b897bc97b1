/*
 * Click handler that clears the album flag in CameraState and then opens the album picker on the
 * fragment's save folder.
 */
package com.ss.camera.gallery;

import android.view.View;

import com.image.singleselector.util.AlbumLauncher;
import com.ss.camera.media.CameraState;

public final class AlbumClickListener implements View.OnClickListener {
    final GalleryFragment fragment;

    public AlbumClickListener(GalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The flag is cleared before the picker opens.
        CameraState.albumEnabled = false;
        AlbumLauncher.open(fragment.getActivity(), fragment.folderPath);
    }
}
