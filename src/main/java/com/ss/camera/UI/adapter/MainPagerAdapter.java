/*
 * Backs a ViewPager with a caller-supplied list of Fragments. It returns the list entry for each
 * page index and the list size as the page count, so the list order is the page order.
 */
package com.ss.camera.UI.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class MainPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;

    public MainPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
