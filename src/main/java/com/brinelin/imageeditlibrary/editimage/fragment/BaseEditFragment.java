package com.brinelin.imageeditlibrary.editimage.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brinelin.imageeditlibrary.BaseCommonActivity;

/**
 * Base for edit fragments; keeps the host activity cast to BaseCommonActivity while attached and
 * drops it on teardown.
 */
public abstract class BaseEditFragment extends Fragment {
    protected BaseCommonActivity activity;

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        // Set only once, so a repeated call keeps the first activity.
        if(activity==null){
            activity=(BaseCommonActivity) c();
        }
    }

    @Override
    public void r() {
        super.r();
        activity=null;
    }

}
