/*
 * Runs the collage sticker tool. It fills a category list and a sticker list, decodes a chosen
 * sticker and places it centered on the activity's shared sticker view. showStickerPanel must run
 * first, since it finds the views, sets the adapters and stores the sticker view that the other
 * methods use. Category picks flow into loadStickers, which fills the sticker adapter's paths from
 * fixed asset names or a directory listing. The adapter's assetMode flag then tells decodeSticker
 * whether to read an asset or a file, and resetStickers returns to the main page and clears all
 * placed stickers.
 */
package com.telvivo.photolib.collage.edit;

import android.app.Dialog;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.adapter.StickerAdapter;
import com.telvivo.photolib.collage.adapter.StickerCategoryAdapter;
import com.telvivo.photolib.collage.view.StickerItem;
import com.telvivo.photolib.collage.view.StickerView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The sticker selection and operation fragment.
 */
public class StickerFragment
    extends BaseFragment {

  public static final String      TAG        = StickerFragment.class.getName();

  private StickerLoadTask loadTask;

  private StickerAdapter stickerAdapter;

  private StickerCategoryAdapter categoryAdapter;

  private List<Object>            stickerNames = new ArrayList<>();

  private RecyclerView            stickerTypeList;

  private RecyclerView            stickerList;

  private StickerView             stickerView;

  private View                    backButton;

  private View                    closeButton;

  private LinearLayout            stickerPanel;

  private View                    rootView;

  public static StickerFragment newInstance() {
    return new StickerFragment();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // Later calls reuse the cached view, since onDestroyView here does not clear it.
    if (rootView == null) {
      rootView =
          inflater.inflate(
              R.layout.fragment_edit_collage_sticker_type,
              null);
    }
    return rootView;
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

  }

  /**
   * Show sticker panel.
   */
  public final void showStickerPanel() {
    // loadStickers does nothing while an activity is attached and this index is not 2, so it must
    // be set before the load at the end of this method.
    activity.selectedIndex = 2;

    stickerView = activity.stickerPanel;
    backButton = rootView.findViewById(R.id.back_to_main);
    stickerTypeList =
        (RecyclerView) rootView
            .findViewById(R.id.stickers_type_list);
    stickerTypeList.setHasFixedSize(true);
    LinearLayoutManager llManager =
        new LinearLayoutManager(activity);
    llManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    stickerTypeList.setLayoutManager(llManager);
    // The category adapter is created once and kept across showings, while the sticker adapter
    // below is rebuilt on every call.
    if (categoryAdapter == null) {
      categoryAdapter = new StickerCategoryAdapter(this);
    }
    stickerTypeList.setAdapter(categoryAdapter);
    closeButton = activity.backToTypeView;
    stickerPanel = activity.stickerLayout;
    stickerList = activity.stickersList;
    llManager = new LinearLayoutManager(activity);
    llManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    stickerList.setLayoutManager(llManager);
    stickerAdapter = new StickerAdapter(this);
    stickerList.setAdapter(stickerAdapter);

    backButton.setOnClickListener(new BackClickListener());
    closeButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public final void onClick(View v) {
        stickerPanel.setVisibility(View.GONE);
      }
    });

    // Makes the sticker view held by the activity's sticker fragment visible; resetStickers hides
    // it again.
    activity.stickersFragment.stickerView.setVisibility(View.VISIBLE);
    activity.topRightIcon.setVisibility(View.GONE);

    // Each showing starts on the watermark category, loaded from assets (source type 0).
    if (categoryAdapter != null) {
      categoryAdapter.selectedIndex = 0;
      categoryAdapter.currentPath = "stickers/watermark";
      categoryAdapter.notifyDataSetChanged();
    }
    loadStickers("stickers/watermark", 0);
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    // Cancelling with interruption stops a running load once the view is gone; the task's
    // onCancelled then dismisses its progress dialog.
    if (loadTask != null) {
      loadTask.cancel(true);
    }
  }

  /**
   * Load stickers from the assets (source type 0) or from a directory.
   */
  public final void loadStickers(String categoryPath, int sourceType) {
    // Runs only when no activity is attached or the sticker page (index 2) is selected, so calls
    // from any other page are ignored.
    if (activity == null || activity.selectedIndex == 2) {
      if (stickerAdapter != null) {
        StickerAdapter adapter = stickerAdapter;
        // Old paths are removed first, so a failed or empty directory load leaves an empty list
        // rather than the previous category.
        adapter.paths.clear();
        if (sourceType == 0) {
          adapter.assetMode = true;
          // Asset mode always lists the same twenty names, A01 to A10, B01 to B05 and C01 to C05,
          // under the category path, for example stickers/watermark/A01.png.
          String[] paths = {categoryPath + "/A01.png", categoryPath + "/A02.png", categoryPath + "/A03.png",
              categoryPath + "/A04.png", categoryPath + "/A05.png", categoryPath + "/A06.png",
              categoryPath + "/A07.png", categoryPath + "/A08.png", categoryPath + "/A09.png",
              categoryPath + "/A10.png", categoryPath + "/B01.png", categoryPath + "/B02.png",
              categoryPath + "/B03.png", categoryPath + "/B04.png", categoryPath + "/B05.png",
              categoryPath + "/C01.png", categoryPath + "/C02.png", categoryPath + "/C03.png",
              categoryPath + "/C04.png", categoryPath + "/C05.png"};
          Collections.addAll(adapter.paths, paths);
        } else {
          adapter.assetMode = false;
          try {
            File dir = new File(categoryPath);
            // A missing path or a plain file adds nothing, and entries are added in whatever order
            // listFiles returns, which Java does not define.
            if (dir.exists() && dir.isDirectory()) {
              File[] files = dir.listFiles();
              if (files.length > 0) {
                for (File file : files) {
                  adapter.paths.add(file.getAbsolutePath());
                }
              }
            }
          } catch (Exception ex) {
            // An exception is only logged, and any paths added before it stay in the list.
            ex.printStackTrace();
          }
        }
        adapter.notifyDataSetChanged();
      }
      // The panel is shown on every load that passes the guard, even when the list ends up empty.
      if (stickerPanel.getVisibility() == View.GONE) {
        stickerPanel.setVisibility(View.VISIBLE);
      }

    }
  }

  /**
   * Hide sticker panel
   */
  public final void hideStickerPanel() {
    if (stickerPanel.getVisibility() == View.VISIBLE) {
      stickerPanel.setVisibility(View.GONE);
    }
  }

  private class BackClickListener
      implements
      View.OnClickListener {

    private BackClickListener() {
    }

    @Override
    public final void onClick(View v) {
      resetStickers();
    }
  }

  /**
   * Decode sticker bitmap according to path.
   */
  private Bitmap decodeSticker(String path) {
    AssetManager assetManager = getResources().getAssets();
    Bitmap sticker = null;
    InputStream inputStream = null;
    try {
      // assetMode, set by the last loadStickers call, decides whether the path names an asset or a
      // file system path.
      if (stickerAdapter.assetMode) {
        inputStream = assetManager.open(path);
        sticker = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
      } else {
        sticker = BitmapFactory.decodeFile(path);
      }
    } catch (IOException ex) {
      // An asset that cannot be opened is logged and leaves the bitmap null.
      ex.printStackTrace();
    }
    return sticker;
  }

  /**
   * Add sticker to sticker view.
   */
  public final void addSticker(String path) {
    StickerView stickerView = this.stickerView;
    // A null bitmap from decodeSticker means no sticker is added.
    Bitmap bitmap = decodeSticker(path);
    if (bitmap == null) {
      return;
    }
    StickerItem sticker = new StickerItem(stickerView.getContext());
    sticker.bitmap = bitmap;
    sticker.srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

    // The sticker keeps its own width, capped at half the view width, and its height keeps the
    // aspect ratio using integer division. For example, a 400x200 bitmap on a 600x800 view gives
    // width min(400, 300) = 300 and height 200*300/400 = 150.
    int width = Math.min(bitmap.getWidth(), stickerView.getWidth() >> 1);
    int height = bitmap.getHeight() * width / bitmap.getWidth();
    // center
    int x = (stickerView.getWidth() >> 1) - (width >> 1);
    int y = (stickerView.getHeight() >> 1) - (height >> 1);
    // Continuing the example, x = 300 - 150 = 150 and y = 400 - 75 = 325, so the destination is
    // (150, 325, 450, 475).
    sticker.dstRect = new RectF(x, y, x + width, y + height);

    sticker.matrix = new Matrix();
    // Translate, then scale about the destination's top-left corner. The bitmap origin lands on
    // (150, 325), and its far corner (400, 200) lands on (150 + 400*0.75, 325 + 200*0.75) = (450,
    // 475), matching dstRect.
    sticker.matrix.postTranslate(sticker.dstRect.left,
        sticker.dstRect.top);
    sticker.matrix.postScale(width / ((float) bitmap.getWidth()), height
        / ((float) bitmap.getHeight()), sticker.dstRect.left,
        sticker.dstRect.top);
    sticker.initWidth = sticker.dstRect.width();
    sticker.showBorder = true;
    sticker.borderRect = new RectF(sticker.dstRect);
    sticker.updateBorderRect();
    sticker.iconSrcRect =
        new Rect(0, 0, StickerItem.deleteIcon.getWidth(),
            StickerItem.deleteIcon.getHeight());

    // Each control icon is a 60x60 square centered on a border corner, delete at top-left and
    // rotate at bottom-right, and the touch areas start as copies of these rects.
    sticker.deleteIconRect =
        new RectF(sticker.borderRect.left - 30.0F, sticker.borderRect.top - 30.0F,
            sticker.borderRect.left + 30.0F, sticker.borderRect.top + 30.0F);
    sticker.rotateIconRect =
        new RectF(sticker.borderRect.right - 30.0F, sticker.borderRect.bottom - 30.0F,
            sticker.borderRect.right + 30.0F, sticker.borderRect.bottom + 30.0F);
    sticker.rotateTouchRect = new RectF(sticker.rotateIconRect);
    sticker.deleteTouchRect = new RectF(sticker.deleteIconRect);

    // Only the newest sticker shows its border, so the border of the previously current one is
    // turned off.
    if (stickerView.currentSticker != null) {
      stickerView.currentSticker.showBorder = false;
    }
    // The counter is incremented before use, so keys start at 1 and grow with each sticker;
    // resetStickers clears the map but does not reset the counter.
    stickerView.stickers.put(++stickerView.stickerCount, sticker);
    stickerView.currentSticker = sticker;
    stickerView.editing = true;
    stickerView.invalidate();
    activity.topRightIcon.setVisibility(View.VISIBLE);
  }

  /**
   * Hide picker, reset sticker state and show menu panel.
   */
  public final void resetStickers() {
    // Index 0 and page 0 return to the main menu page.
    activity.selectedIndex = 0;
    activity.viewPager.setCurrentItem(0);
    stickerView.setVisibility(View.GONE);
    activity.bannerLayout.setVisibility(View.GONE);
    activity.leftLabel.setText("");

    if (stickerPanel.getVisibility() == View.VISIBLE) {
      stickerPanel.setVisibility(View.GONE);
    }
    // Sets the category selection back to the watermark entry that showStickerPanel loads first.
    if (categoryAdapter != null) {
      categoryAdapter.selectedIndex = 0;
      categoryAdapter.currentPath = "stickers/watermark";
      categoryAdapter.notifyDataSetChanged();
    }
    activity.topRightIcon.setVisibility(View.GONE);
    StickerView view = stickerView;
    // Clears all placed stickers and redraws, so leaving through the back button discards them.
    view.stickers.clear();
    view.invalidate();
  }

  /**
   * onPreExecute shows the progress dialog, and both onPostExecute and onCancelled dismiss it, so
   * the dialog closes whether the task finishes or is cancelled.
   */
  private final class StickerLoadTask
      extends
      AsyncTask {

    StickerFragment      fragment;
    private Dialog progressDialog;

    private Void loadAssetList() {
      fragment.stickerNames.clear();
      AssetManager assetManager = fragment.getActivity().getAssets();
      try {
        assetManager.list("stickers");

      } catch (IOException ex) {
        ex.printStackTrace();
      }
      return null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
      return loadAssetList();
    }

    @Override
    protected final void onCancelled() {
      super.onCancelled();
      progressDialog.dismiss();
    }

    @Override
    protected final void onPostExecute(Object result) {
      super.onPostExecute((Void) result);
      progressDialog.dismiss();

    }

    @Override
    protected final void onPreExecute() {
      super.onPreExecute();
      progressDialog.show();
    }
  }
}
