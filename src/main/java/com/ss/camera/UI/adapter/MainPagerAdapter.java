package com.ss.camera.UI.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.m;
import android.support.v4.app.p;

import java.util.ArrayList;

/**
 * Pages are the given fragments in list order. The list is held, not copied.
 */
public final class MainPagerAdapter extends p {
    private ArrayList<Fragment> fragments;

    public MainPagerAdapter(m fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }
}
