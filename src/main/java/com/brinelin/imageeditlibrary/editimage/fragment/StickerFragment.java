/*
 * Runs the sticker page: it lists the sticker files of a chosen category, decodes them, and on
 * apply draws every placed sticker onto the main bitmap. A category comes either from the app
 * assets or from a pack folder on storage, and stickerAdapter.fromAssets records which, so
 * loadStickerBitmap opens paths the same way showStickers listed them. Many public fields are
 * filled from outside, and showStickers does nothing until stickerAdapter is set. Leaving the page
 * empties the sticker view's bank and hides the sticker views.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.StickerAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.StickerAdapter2;
import com.brinelin.imageeditlibrary.editimage.task.CanvasOverlay;
import com.brinelin.imageeditlibrary.editimage.view.StickerItem;
import com.brinelin.imageeditlibrary.editimage.view.StickerView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * 贴图分类: sticker categories (built-in watermarks and downloaded packs) and the stickers of the
 * chosen one; the main menu prepares the page when it opens it.
 */
public class StickerFragment extends BaseEditFragment {
    public static final String TAG = StickerFragment.class.getName();

    public EditImageActivity activity;
    public View mainView;
    public StickerView stickerView;
    public BitmapFactory.Options options;
    public Paint paint;
    public PaintFlagsDrawFilter drawFilter;
    public View stickerContainer;
    public View backButton;
    public View stickerPanel;
    public RecyclerView stickerList;
    public RecyclerView typeList;
    public LinearLayoutManager typeLayoutManager;
    public StickerAdapter2 typeAdapter;
    public LinearLayoutManager stickerLayoutManager;
    public StickerAdapter stickerAdapter;

    public static StickerFragment newInstance() {
        StickerFragment fragment = new StickerFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_edit_image_sticker_type, null);
        }
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The sticker view is shared with the activity; without activity it stays null here.
        if (activity != null) {
            stickerView = activity.stickerView;
        }
    }

    /**
     * Lists the stickers of one category: a folder of the assets ("stickers/...") or a folder of
     * a downloaded pack.
     */
    public void showStickers(String path, int position) {
        if (stickerAdapter == null) {
            return;
        }
        String[] names = null;
        // An absolute path means a downloaded pack folder; anything else, e.g. stickers/emoji, is
        // read as an asset folder.
        boolean fromAssets = !path.startsWith(File.separator);
        if (fromAssets) {
            try {
                names = getResources().getAssets().list(path);
            } catch (IOException e) {
                // A failed asset listing leaves names null, so the category shows empty instead of
                // failing.
                e.printStackTrace();
            }
        } else {
            names = new File(path).list();
        }
        stickerAdapter.fromAssets = fromAssets;
        stickerAdapter.stickerPaths.clear();
        if (names != null) {
            // Sorted so stickers appear in file-name order; each entry is stored as a full path,
            // the category path plus the name.
            Arrays.sort(names);
            for (String name : names) {
                stickerAdapter.stickerPaths.add(path + File.separator + name);
            }
        }
        stickerAdapter.notifyDataSetChanged();
        stickerPanel.setVisibility(View.VISIBLE);
        stickerView.setVisibility(View.VISIBLE);
    }

    public void clearStickers() {
        if (stickerAdapter != null) {
            stickerAdapter.stickerPaths.clear();
            stickerAdapter.notifyDataSetChanged();
        }
    }

    public Bitmap loadStickerBitmap(String path) {
        // Whether to read from assets depends on the category shown last, not on the path given.
        if (stickerAdapter != null && stickerAdapter.fromAssets) {
            try {
                InputStream in = getResources().getAssets().open(path);
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                // An asset that cannot be opened gives null.
                in.close();
                return bitmap;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        // decodeFile returns null for a file it cannot read or decode.
        return BitmapFactory.decodeFile(path, options);
    }

    public final class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            backToMain();
        }
    }

    /**
     * Draws the stickers into the main bitmap; the apply of the sticker page.
     */
    public void applyStickers() {
        StickerRenderTask task = new StickerRenderTask();
        task.setImageMatrix(activity.mainImageView.getImageViewMatrix());
        // The task works from activity.sourceBitmap, the full-size image, rather than from the
        // on-screen view.
        task.execute(activity.sourceBitmap);
    }

    private final class StickerRenderTask extends CanvasOverlay {
        @Override
        public void draw(Canvas canvas, Matrix drawMatrix) {
            LinkedHashMap<Integer, StickerItem> bank = stickerView.getBank();
            canvas.setDrawFilter(drawFilter);
            for (StickerItem item : bank.values()) {
                // Each sticker's matrix is copied before drawMatrix is appended, so the stickers
                // shown on screen keep their own placement.
                Matrix matrix = new Matrix(item.matrix);
                matrix.postConcat(drawMatrix);
                canvas.drawBitmap(item.bitmap, matrix, paint);
            }
        }

        @Override
        public void onResult(Bitmap result) {
            // A null result shows an error toast, and either way the page returns to the main
            // menu.
            if (result != null) {
                activity.showBitmap(result);
            } else {
                Toast.makeText(getContext(), R.string.edit_error, Toast.LENGTH_LONG).show();
            }
            backToMain();
        }
    }

    @Override
    protected void onBackToMain() {
        activity.selectedIndex = EditImageActivity.MODE_NONE;
        activity.viewPager.setCurrentItem(0);
        if (stickerView != null) {
            // Clearing the bank drops every placed sticker, so stickers on a page left without
            // apply are lost; the selection is reset and the view is redrawn empty.
            stickerView.getBank().clear();
            stickerView.selectedSticker = null;
            stickerView.setVisibility(View.GONE);
            stickerView.invalidate();
        }
        if (stickerContainer != null) {
            stickerContainer.setVisibility(View.GONE);
        }
        activity.bannerLayout.setVisibility(View.GONE);
        activity.topRightIcon.setVisibility(View.GONE);
    }
}
