/*
 * Declares the hooks an edit panel exposes: whether it is attached and may apply an edit, tag
 * selection, option changes, preview start and stop, moving on and idling.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import com.brinelin.imageeditlibrary.editimage.adapter.tag.TagAdapter;

public interface EditFragmentCallback {

    boolean isAdded();

    boolean canApplyEdit();

    void onItemSelected(TagAdapter.TagViewHolder imageTagAdapter, int position);

    void onOptionChanged(int value);

    void onPreviewStart();

    void onPreviewStop();

    void showNextPanel();

    void onIdle();
}
