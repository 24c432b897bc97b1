/*
 * Click handler for the empty view that switches the host MainActivity's pager to page 1, the same
 * target as the back button.
 */
package com.ss.camera.gallery;

import android.view.View;

import com.ss.camera.MainActivity;

public final class PageSwitchClickListener implements View.OnClickListener {
    final GalleryFragment fragment;

    public PageSwitchClickListener(GalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((MainActivity) fragment.getActivity()).uiManager.setCurrentPage(1);
    }
}
