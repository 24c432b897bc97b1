/*
 * Supplies the collage editor's view pager with eight pages, each a fragment already held in a
 * field of the PuzzleActivity passed in. getItem maps positions 0 to 7 onto those fields, so they
 * need to be set before the pager asks for a page, or getItem returns null for that position.
 */
package com.telvivo.photolib.collage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.edit.MainMenuFragment;

public final class PuzzlePagerAdapter extends FragmentPagerAdapter {
    private PuzzleActivity activity;

    public PuzzlePagerAdapter(FragmentManager fm,
                              PuzzleActivity activity) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment res;
        switch (position) {
            case 0:
                res = activity.bottomFragment;
                break;
            case 1:
                res = activity.textEditFragment;
                break;
            case 2:
                res = activity.stickersFragment;
                break;
            case 3:
                res = activity.doodleFragment;
                break;
            case 4:
                res = activity.filterFragment;
                break;
            case 5:
                res = activity.backgroundFragment;
                break;
            case 6:
                res = activity.adjustFragment;
                break;
            case 7:
                res = activity.tagEditFragment;
                break;
            // Only reached for positions outside 0 to 7, which getCount never produces; unlike the
            // other cases it builds a new fragment instead of reusing one from the activity.
            default:
                res = MainMenuFragment.newInstance();
                break;
        }
        return res;
    }

    @Override
    public final int getCount() {
        // Must stay in step with the switch in getItem: eight means positions 0 to 7.
        return 8;
    }
}
