/*
 * Click handler that switches the host MainActivity's pager to page 1. The fragment must be
 * attached to a MainActivity, or the cast fails.
 */
package com.ss.camera.gallery;

import android.view.View;

import com.ss.camera.MainActivity;

public final class BackClickListener implements View.OnClickListener {
    final GalleryFragment fragment;

    public BackClickListener(GalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ((MainActivity) fragment.getActivity()).uiManager.setCurrentPage(1);
    }
}
