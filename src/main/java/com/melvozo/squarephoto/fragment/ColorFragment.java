/*
 * Inflates the colour tab and fills its horizontal list with a BackgroundColorAdapter through a
 * SpeedLinearLayoutManager. Both public fields are replaced on every onCreateView, so references
 * held elsewhere go stale when the view is rebuilt.
 */
package com.melvozo.squarephoto.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.common.helper.SpeedLinearLayoutManager;
import com.melvozo.squarephoto.R;
import com.melvozo.squarephoto.adapter.BackgroundColorAdapter;

/**
 * Colour tab: a horizontal list of the solid background colours.
 */
public final class ColorFragment extends Fragment {
    public RecyclerView colorList;
    public BackgroundColorAdapter colorAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_square_color, container, false);
        colorList = (RecyclerView) rootView.findViewById(R.id.rv_bg_color);
        colorAdapter = new BackgroundColorAdapter(getContext());
        // Not reversed, so the first colour sits at the start of the row.
        colorList.setLayoutManager(new SpeedLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        colorList.setAdapter(colorAdapter);
        return rootView;
    }
}
