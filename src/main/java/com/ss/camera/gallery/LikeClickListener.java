/*
 * Sets RateStarHelper.forceShow before calling show, so the rating dialog is requested in forced
 * mode, then logs an analytics event for the click.
 */
package com.ss.camera.gallery;

import android.view.View;

import com.base.common.UI.RateStar.RateStarHelper;
import com.umeng.analytics.MobclickAgent;

public final class LikeClickListener implements View.OnClickListener {
    final GalleryFragment fragment;

    public LikeClickListener(GalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        RateStarHelper.forceShow = true;
        RateStarHelper.show(fragment.getContext());
        MobclickAgent.onEvent(fragment.getActivity(), "gallery_click_like");
    }
}
