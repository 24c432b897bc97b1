package com.brinelin.imageeditlibrary.editimage.fragment;

/**
 * Choices of the background lists: an image (by its file path) or a colour (hex without '#').
 */
public interface BackgroundSelectListener {
    /**
     * selectIndex is the position of the tapped item in its list.
     */
    void onImageSelected(int selectIndex, String paths);

    void onColorSelected(int selectIndex, String color);
}
