/*
 * Opens the album picker on the fragment's save folder; unlike AlbumClickListener, it leaves
 * CameraState.albumEnabled unchanged.
 */
package com.ss.camera.gallery;

import android.view.View;

import com.image.singleselector.util.AlbumLauncher;

public final class OpenAlbumClickListener implements View.OnClickListener {
    final GalleryFragment fragment;

    public OpenAlbumClickListener(GalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AlbumLauncher.open(fragment.getActivity(), fragment.folderPath);
    }
}
