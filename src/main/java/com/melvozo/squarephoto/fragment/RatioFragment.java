/*
 * Inflates the ratio tab and lists the ratios horizontally through a RatioAdapter. The adapter is
 * handed this fragment, whose ratio and activity fields are public. The list and adapter are
 * replaced on every onCreateView.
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
import com.melvozo.squarephoto.SquarePhotoActivity;
import com.melvozo.squarephoto.adapter.RatioAdapter;

/**
 * Ratio tab: the list of the eleven frame ratios; activity is set by SquarePhotoActivity.
 */
public final class RatioFragment extends Fragment {
    public SquarePhotoActivity activity;
    /**
     * Holds 1.0 until something else changes it.
     */
    public float ratio = 1.0f;
    public RatioAdapter ratioAdapter;
    public RecyclerView ratioListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_square_ratio, container, false);
        ratioListView = (RecyclerView) rootView.findViewById(R.id.rv_ratio);
        ratioAdapter = new RatioAdapter(this, getContext());
        // Horizontal, not reversed, so the first ratio sits at the start.
        ratioListView.setLayoutManager(new SpeedLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        ratioListView.setAdapter(ratioAdapter);
        return rootView;
    }
}
