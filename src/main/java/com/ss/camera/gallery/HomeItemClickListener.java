/*
 * Forwards a home grid tap to the owning fragment's openPage, using the adapter position unchanged
 * as the page index.
 */
package com.ss.camera.gallery;

import com.ss.camera.UI.adapter.HomeButtonAdapter;

final class HomeItemClickListener implements HomeButtonAdapter.HomeButtonListener {
    final LeftFragment fragment;

    HomeItemClickListener(LeftFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(int position) {
        this.fragment.openPage(position);
    }
}
