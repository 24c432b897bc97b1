/*
 * Shows the collage editor's main tool menu and sends each tool button to its editing page. The
 * layout is inflated once and cached until onDestroyView. The buttons are found and wired in
 * onActivityCreated, so onClick can only match them after that step. Each click moves the
 * activity's view pager to a fixed page and asks that page's fragment to open when it exists. It
 * then broadcasts the tool's localized label under the action receiver_btn_click_collage and
 * records an analytics event, keeping no editing state of its own beyond the activity's fields.
 */
package com.telvivo.photolib.collage.edit;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvivo.photolib.R;
import com.umeng.analytics.MobclickAgent;

public class MainMenuFragment extends BaseFragment
    implements
    View.OnClickListener {

  public static final String TAG = MainMenuFragment.class.getName();
  public LinearLayout       itemLayout;
  public ImageView          optionsPanel;
  public ObjectAnimator     menuAnimator;
  private LinearLayout      backgroundButton;
  private LinearLayout      borderButton;
  private LinearLayout      ratioButton;
  private LinearLayout      stickersButton;
  private LinearLayout      tagButton;
  private LinearLayout      textButton;
  private LinearLayout      paintButton;
  private View              rootView;

  public static MainMenuFragment newInstance() {
    return new MainMenuFragment();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    // Later calls return the cached view, so the layout is inflated only once per view lifetime;
    // onDestroyView clears the cache so the next creation inflates afresh.
    if (rootView == null) {
      rootView =
          inflater.inflate(
              R.layout.fragment_edit_collage_main_menu,
              null);
    }
    return rootView;
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Borrows the activity's top-right icon, which the text and paint branches of onClick make
    // visible, so this must run before any click.
    optionsPanel = activity.topRightIcon;
    itemLayout =
        (LinearLayout) rootView.findViewById(
            R.id.item_layout);
    backgroundButton =
        (LinearLayout) rootView
            .findViewById(R.id.btn_background);
    borderButton =
        (LinearLayout) rootView.findViewById(R.id.btn_border);
    ratioButton =
        (LinearLayout) rootView.findViewById(R.id.btn_ratio);
    stickersButton =
        (LinearLayout) rootView
            .findViewById(R.id.btn_stickers);
    tagButton = (LinearLayout) rootView.findViewById(R.id.btn_tag);
    textButton = (LinearLayout) rootView.findViewById(R.id.btn_text);
    paintButton =
        (LinearLayout) rootView.findViewById(R.id.btn_paint);

    // All seven buttons share this fragment as listener, and onClick tells them apart by comparing
    // the clicked view with these fields by reference.
    backgroundButton.setOnClickListener(this);
    borderButton.setOnClickListener(this);
    ratioButton.setOnClickListener(this);
    stickersButton.setOnClickListener(this);
    tagButton.setOnClickListener(this);
    textButton.setOnClickListener(this);
    paintButton.setOnClickListener(this);
  }

  public static void reset() {

  }

  @Override
  public void onClick(View v) {
    // Buttons map to fixed pager pages: stickers 2, paint 3, background 4, border 5, ratio 6,
    // while text uses 1 and tag uses 7 through their helpers. Each target fragment is
    // null-checked, so a click before it exists only moves the pager.
    if (v == stickersButton) {
      if (activity.viewPager != null) {
        activity.viewPager.setCurrentItem(2);
      }
      if (activity.stickersFragment != null) {
        activity.stickersFragment.showStickerPanel();
      }
      // Receivers get the tool's localized label under the extra btn_name, not a fixed key, so the
      // value depends on the device language.
      Intent intent = new Intent("receiver_btn_click_collage");
      intent.putExtra("btn_name",
          getResources().getString(R.string.stickers));
      activity.sendBroadcast(intent);
      // statistic
      MobclickAgent.onEvent(activity,
          "collage_click_stickers");
    } else if (v == textButton) {
      openTextEditor();
      Intent intent = new Intent("receiver_btn_click_collage");
      intent.putExtra("btn_name",
          getResources().getString(R.string.text));
      // Text and paint are the only branches that show the options icon.
      optionsPanel.setVisibility(View.VISIBLE);
      activity.sendBroadcast(intent);
      // statistic
      MobclickAgent.onEvent(activity,
          "collage_click_text");
    } else if (v == paintButton) {
      // Doodle mode is switched on in the activity's doodle view before its page is shown.
      activity.doodleView.setIsDoodle(true);
      if (activity.viewPager != null) {
        activity.viewPager.setCurrentItem(3);
      }
      if (activity.doodleFragment != null) {
        activity.doodleFragment.showDoodleView();
      }
      Intent intent = new Intent("receiver_btn_click_collage");
      intent.putExtra("btn_name",
          getResources().getString(R.string.doodle));
      optionsPanel.setVisibility(View.VISIBLE);
      activity.sendBroadcast(intent);
      // statistic
      MobclickAgent.onEvent(activity,
          "collage_click_doodle");
    } else if (v == backgroundButton) {
      if (activity.viewPager != null) {
        activity.viewPager.setCurrentItem(4);
      }
      if (activity.filterFragment != null) {
        activity.filterFragment.show();
      }
      Intent intent = new Intent("receiver_btn_click_collage");
      intent.putExtra("btn_name",
          getResources().getString(R.string.background));
      activity.sendBroadcast(intent);
      // statistic
      MobclickAgent.onEvent(activity,
          "collage_click_backgroud");
    } else if (v == borderButton) {
      if (activity.viewPager != null) {
        activity.viewPager.setCurrentItem(5);
      }
      if (activity.backgroundFragment != null) {
        // The border button asks the background fragment to save its temporary value instead of
        // calling a show or open method.
        activity.backgroundFragment.saveTempValue2();
      }
      Intent intent = new Intent("receiver_btn_click_collage");
      intent.putExtra("btn_name",
          getResources().getString(R.string.border));
      activity.sendBroadcast(intent);
      // statistic
      MobclickAgent.onEvent(activity,
          "collage_click_border");
    } else if (v == ratioButton) {
      if (activity.viewPager != null) {
        activity.viewPager.setCurrentItem(6);
      }
      if (activity.adjustFragment != null) {
        activity.adjustFragment.showPicker();
      }
      Intent intent = new Intent("receiver_btn_click_collage");
      intent.putExtra("btn_name",
          getResources().getString(R.string.ratio));
      activity.sendBroadcast(intent);
      // statistic
      MobclickAgent.onEvent(activity,
          "collage_click_ratio");
    } else if (v == tagButton) {
      openTagEditor();
      Intent intent = new Intent("receiver_btn_click_collage");
      intent.putExtra("btn_name",
          getResources().getString(R.string.tag));
      activity.sendBroadcast(intent);
      // statistic
      MobclickAgent.onEvent(activity,
          "collage_click_tag");
    }
  }

  /**
   * Shared with the text branch of onClick: it moves to page 1 and opens the text editor only when
   * that fragment exists.
   */
  public void openTextEditor() {
    if (activity.viewPager != null) {
      activity.viewPager.setCurrentItem(1);
    }
    if (activity.textEditFragment != null) {
      activity.textEditFragment.open();
    }
  }

  /**
   * Shared with the tag branch of onClick: it moves to page 7 and opens the tag editor only when
   * that fragment exists.
   */
  public void openTagEditor() {
    if (activity.viewPager != null) {
      activity.viewPager.setCurrentItem(7);
    }
    if (activity.tagEditFragment != null) {
      activity.tagEditFragment.open();
    }
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    // Dropping the cached view makes the next onCreateView inflate a new layout instead of
    // returning the view from the destroyed hierarchy.
    rootView = null;
  }
}
