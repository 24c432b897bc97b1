/*
 * Shows the collage aspect-ratio picker as a horizontal list and applies ratios to the activity's
 * workplace frame. showPicker copies the frame's current ratio into the adapter and highlights the
 * matching entry. applyRatio pushes a ratio to the frame. hidePicker re-applies the ratio captured
 * by the last showPicker and returns the activity to the main page.
 */
package com.telvivo.photolib.collage.edit;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.base.common.helper.SpeedLinearLayoutManager;
import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.RatioFrameLayout;
import com.telvivo.photolib.collage.adapter.RatioAdapter;

public final class RatioFragment
    extends BaseFragment {

  public ImageView      toolIcon;
  public RecyclerView   ratioList;
  private View          rootView;
  private RatioFrameLayout ratioFrame;
  private float            ratio;
  private RatioAdapter  ratioAdapter;

  public static RatioFragment newInstance() {
    return new RatioFragment();
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    if (rootView == null) {
      rootView =
          inflater.inflate(
              R.layout.fragment_edit_collage_ratio,
              null);
    }
    return rootView;
  }

  @Override
  public final void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    toolIcon = activity.topRightIcon;
    // The cast requires the activity's workplace layout to be a RatioFrameLayout and throws
    // ClassCastException otherwise.
    ratioFrame = (RatioFrameLayout) activity.workplaceLayout;
    ratioList =
        (RecyclerView) rootView
            .findViewById(R.id.ratio_list);
    SpeedLinearLayoutManager llManager =
        new SpeedLinearLayoutManager(getContext(),
            LinearLayoutManager.HORIZONTAL, false);
    ratioList.setLayoutManager(llManager);

    ratioAdapter = new RatioAdapter(this, getContext());
    ratioList.setAdapter(ratioAdapter);
  }

  /**
   * Show ratio picker panel.
   */
  public final void showPicker() {
    // Index 6 matches the pager page that the main menu's ratio button opens.
    activity.selectedIndex = 6;
    activity.topRightIcon.setVisibility(View.GONE);

    // update state
    ratio = ratioFrame.getRatio();
    if (ratioAdapter != null) {
      RatioAdapter adapter = ratioAdapter;
      float current = adapter.aspectRatio = ratio;
      // select the entry matching the current ratio
      for (int i = 0; i < adapter.ratios.length; i++) {
        // Exact float comparison: a frame ratio of 0.75 selects the entry holding 0.75, while a
        // value that differs only by rounding matches none and leaves the previous selection in
        // place.
        if (current == adapter.ratios[i]) {
          adapter.selectedPosition = i;
          break;
        }
      }
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Hide ratio picker panel.
   */
  public final void hidePicker() {
    // Uses the ratio stored by showPicker, so the frame ends at the value read when the picker was
    // opened.
    applyRatio(ratio);
    toolIcon.setVisibility(View.GONE);
    activity.selectedIndex = 0;
    activity.viewPager.setCurrentItem(0);

    toolIcon.setVisibility(View.GONE);

    activity.bannerLayout.setVisibility(View.GONE);
    activity.puzzlePanel.setVisibility(View.VISIBLE);
    activity.leftLabel.setText("");

  }

  /**
   * Update frame ratio.
   * 
   * @param ratio
   *          Ratio value to apply.
   */
  public final void applyRatio(float ratio) {
    toolIcon.setVisibility(View.VISIBLE);
    // The flag is set before setRatio so the frame already sees it while handling the new ratio.
    ratioFrame.pendingBroadcast = true;
    ratioFrame.setRatio(ratio);
  }
}
