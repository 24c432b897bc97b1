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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set only once, so a repeated call keeps the first activity.
        if(activity==null){
            activity=(BaseCommonActivity) getActivity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity=null;
    }

    /** Prepares the fragment's tool when the main menu opens its page. */
    public void onShow() {
    }

    /** Leaves the tool and returns to the main menu. */
    public void backToMain() {
        onBackToMain();
    }

    /** Called when the tool returns to the main menu; hosts other than the editor override it. */
    protected void onBackToMain() {
    }

}
