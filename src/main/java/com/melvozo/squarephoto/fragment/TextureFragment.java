package com.melvozo.squarephoto.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvozo.squarephoto.R;
import com.melvozo.squarephoto.adapter.TextureAdapter;

/**
 * Texture tab. The activity fills the list each time the tab opens, after the pack is downloaded.
 */
public final class TextureFragment extends Fragment {
    public View rootView;
    public RecyclerView textureList;
    public TextureAdapter textureAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; textureList and textureAdapter stay null until set from outside.
        rootView = inflater.inflate(R.layout.fragment_square_texture, container, false);
        return rootView;
    }
}
