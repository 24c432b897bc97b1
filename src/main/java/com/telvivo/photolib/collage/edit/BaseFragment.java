package com.telvivo.photolib.collage.edit;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.telvivo.photolib.collage.PuzzleActivity;

/**
 * Base of the collage tool pages: holds the PuzzleActivity they work on.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Null until onActivityCreated runs, so subclasses must not use it earlier.
     */
    protected PuzzleActivity activity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fails with ClassCastException if the host is not a PuzzleActivity.
        activity = (PuzzleActivity) getActivity();
    }
}
