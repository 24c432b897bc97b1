/*
 * Runs the shape editing panel: a row of two buttons opens either a frame list or a texture list,
 * each built from an asset pack that is downloaded and unzipped on first use. A tap checks
 * ShapeAssets for local files, and when they are missing and the network is up, FileDownloader
 * fetches the zip and opens the matching list on success. Opening a list builds its RecyclerView
 * once, switches frameView to the matching category and scrolls to the adapter's selected index.
 * The frameView and editActivity fields must be set before a list opens, and resetEditState
 * returns panel and activity to the no-edit mode.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.base.common.PhotoEditApplication;
import com.base.common.helper.PageScroller;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.image.AppConfig;
import com.base.common.image.DownloadTimeReporter;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.shape.FrameShapeAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.shape.TextureShapeAdapter;
import com.brinelin.imageeditlibrary.editimage.assets.DownloadCallback;
import com.brinelin.imageeditlibrary.editimage.assets.FileDownloader;
import com.brinelin.imageeditlibrary.editimage.assets.ShapeAssets;
import com.brinelin.imageeditlibrary.editimage.task.CanvasOverlay;
import com.brinelin.imageeditlibrary.editimage.view.FrameHelper;
import com.brinelin.imageeditlibrary.editimage.view.FrameView;
import com.progress.loading.rotate.RotateLoading;

public class ShapeEditFragment extends BaseEditFragment implements View.OnClickListener{
    public static final String TAG = ShapeEditFragment.class.getName();
    private View rootView;
    private ImageView frameButton, textureButton;
    /**
     * Creates the fragment with no arguments; frameView and editActivity still have to be assigned
     * before a list opens.
     */
    public static ShapeEditFragment newInstance() {
        ShapeEditFragment fragment = new ShapeEditFragment();
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept in rootView and returned again on later calls, so the layout
        // is inflated only once until onDestroy clears it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_shape, container, false);
        }
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both back buttons get the same listener, which closes whichever sub-list is open and
        // shows the button row again.
        backToMainFrame = rootView.findViewById(R.id.back_to_main_frame);
        backToMainTexture = rootView.findViewById(R.id.back_to_main_texture);

        backToMainFrame.setOnClickListener(new ShapeBackClickListener());
        backToMainTexture.setOnClickListener(new ShapeBackClickListener());
        frameButton = (ImageView) rootView.findViewById(R.id.frame_btn);
        textureButton = (ImageView) rootView.findViewById(R.id.texture_btn);
        frameButton.setOnClickListener(this);
        textureButton.setOnClickListener(this);
        frameLoading = (RotateLoading) rootView.findViewById(R.id.loading_frame);
        textureLoading = (RotateLoading) rootView.findViewById(R.id.loading_texture);
        frameDownloadIcon = (ImageView) rootView.findViewById(R.id.download_frame);
        textureDownloadIcon = (ImageView) rootView.findViewById(R.id.download_texture);
        // The download icons start visible and are hidden only when the matching pack already
        // exists locally, so a visible icon marks a pack that still needs a download.
        boolean hasShapeFrames = ShapeAssets.hasShapeFrame(getContext().getApplicationContext());
        boolean hasShapeTextures = ShapeAssets.hasShapeTexture(getContext().getApplicationContext());
        if (hasShapeFrames) {
            frameDownloadIcon.setVisibility(View.GONE);
        }
        if (hasShapeTextures) {
            textureDownloadIcon.setVisibility(View.GONE);
        }

        buttonLayout = (LinearLayout)rootView.findViewById(R.id.ll_btn);
        frameLayout = (LinearLayout)rootView.findViewById(R.id.ll_frame);
        textureLayout = (LinearLayout)rootView.findViewById(R.id.ll_texture);
    }

    private View backToMainFrame, backToMainTexture;

    @Override
    public final void onResume() {
        super.onResume();
        // frameView is redrawn on resume; it stays null until assigned, so the check avoids
        // dereferencing it.
        if (frameView != null) {
            frameView.invalidate();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (frameView != null) {
            // release the bitmaps and drawing objects held by the frame view
            FrameView view = frameView;
            FrameView.recycleBitmap(view.canvasBitmap);
            FrameView.recycleBitmap(view.sourceBitmap);
            FrameView.recycleBitmap(view.overlayBitmap);
            view.frame = null;
            if (view.frameHelper != null) {
                FrameHelper helper = view.frameHelper;
                FrameHelper.recycleBitmap(helper.fullBitmap);
                FrameHelper.recycleBitmap(helper.leftBitmap);
                FrameHelper.recycleBitmap(helper.topBitmap);
                FrameHelper.recycleBitmap(helper.rightBitmap);
                FrameHelper.recycleBitmap(helper.bottomBitmap);
                FrameHelper.recycleBitmap(helper.outputBitmap);
                view.frameHelper = null;
            }
            view.frame = null;
            // The canvas is detached from its bitmap before the reference is dropped, so it no
            // longer points at the recycled canvas bitmap.
            if (view.canvas != null) {
                view.canvas.setBitmap(null);
                view.canvas = null;
            }
            view.matrix = null;
            view.srcRect = null;
            view.dstRect = null;
            view.boundsRect = null;
            view.bitmapPaint = null;
            view.maskPaint = null;
            view.strokePaint = null;
            view.alphaPaint = null;
            view.clearPaint = null;
            frameView = null;
        }
        // Clearing host leaves the adapters without a reference to this destroyed fragment.
        if (frameAdapter != null) {
            frameAdapter.host=null;
            frameAdapter=null;
        }
        if (textureAdapter != null) {
            textureAdapter.host=null;
            textureAdapter=null;
        }
        // Any overlay task still referenced is cancelled and released along with the views.
        if (bitmapTask != null) {
            bitmapTask.cancel(true);
            bitmapTask = null;
        }
        // Clearing rootView makes the next onCreateView inflate a fresh layout.
        rootView=null;
    }

    /**
     * Not assigned in this class; the list, selection and reset methods dereference it without a
     * null check, so it must be set before a list opens.
     */
    public FrameView frameView;
    private LinearLayout buttonLayout;
    private LinearLayout frameLayout;
    private LinearLayout textureLayout;

    private final class ShapeBackClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            hideSubMenus();
        }
    }

    /**
     * Spinner and download icon for each of the two asset packs; a running spinner also marks a
     * download in progress.
     */
    RotateLoading frameLoading, textureLoading;
    ImageView frameDownloadIcon, textureDownloadIcon;

    @Override
    public void onClick(View v) {
        // Frame assets use index 0 of ShapeAssets.shapeUrls and shapeNames and unzip into the
        // frame path; the texture branch below uses index 1.
        if (v.getId() == R.id.frame_btn) {
            boolean hasShapeFrames = ShapeAssets.hasShapeFrame(getContext().getApplicationContext());
            if (hasShapeFrames) {
                showFrameList();
            } else {
                // With no local files and no network connection, only a toast is shown and no
                // download starts.
                boolean isNetWorkConnected = AppConfig.isNetworkAvailable(getContext().getApplicationContext());
                if (!isNetWorkConnected) {
                    Toast.makeText(getContext(), "No network", Toast.LENGTH_SHORT).show();
                } else {
                    // The spinner is started in onStart, so while it runs another tap does not
                    // start a second download of the same pack.
                    if (!frameLoading.isStart()) {
                        FileDownloader.downloadAndUnzip(getContext().getApplicationContext(),
                                ShapeAssets.shapeUrls[0],
                                ShapeAssets.getShapeFramePath(getContext().getApplicationContext()), "ShapeFrame.zip",
                                ShapeAssets.shapeNames[0],
                                new DownloadCallback() {

                                    // Holds the start and end times in milliseconds; for example
                                    // onStart at 1000 and onSuccess at 4500 report a download time
                                    // of 3500.
                                    private long[] ls = new long[2];

                                    @Override
                                    public void onStart() {
                                        ls[0] = System.currentTimeMillis();
                                        frameLoading.start();
                                        frameDownloadIcon.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        ls[1] = System.currentTimeMillis();
                                        // The host may be gone by the time the download ends, so
                                        // the report is skipped when getContext() is null.
                                        if (getContext() != null) {
                                            DownloadTimeReporter.reportDownloadTime(getContext(), ls[1] - ls[0]);
                                        }
                                        frameLoading.stop();
                                        // The list opens only when isAdded() is true, so a finished
                                        // download does not change the layout otherwise.
                                        if (isAdded()) {
                                            showFrameList();
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        if (PhotoEditApplication.getInstance() != null) {
                                            Toast.makeText(PhotoEditApplication.getInstance(), "error!", Toast.LENGTH_SHORT).show();
                                        }
                                        frameLoading.stop();
                                        // The download icon comes back on failure, so the pack
                                        // still shows as missing and can be tapped again.
                                        frameDownloadIcon.setVisibility(View.VISIBLE);
                                    }
                                });
                    }
                }
            }
        } else if (v.getId() == R.id.texture_btn) {
            // Same flow as the frame branch, with the texture path, ShapeTexture.zip and index 1.
            boolean hasShapeTextures = ShapeAssets.hasShapeTexture(getContext().getApplicationContext());
            if (hasShapeTextures) {
                showTextureList();
            } else {
                boolean isNetWorkConnected = AppConfig.isNetworkAvailable(getContext().getApplicationContext());
                if (!isNetWorkConnected) {
                    Toast.makeText(getContext(), "No network", Toast.LENGTH_SHORT).show();
                } else {
                    if (!textureLoading.isStart()) {
                        FileDownloader.downloadAndUnzip(getContext().getApplicationContext(),
                                ShapeAssets.shapeUrls[1],
                                ShapeAssets.getShapeTexturePath(getContext().getApplicationContext()),
                                "ShapeTexture.zip",
                                ShapeAssets.shapeNames[1],
                                new DownloadCallback() {

                                    private long[] ls = new long[2];

                                    @Override
                                    public void onStart() {
                                        ls[0] = System.currentTimeMillis();
                                        textureLoading.start();
                                        textureDownloadIcon.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        ls[1] = System.currentTimeMillis();
                                        if (getContext() != null) {
                                            DownloadTimeReporter.reportDownloadTime(getContext(), ls[1] - ls[0]);
                                        }
                                        textureLoading.stop();
                                        if (isAdded()) {
                                            showTextureList();
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        if (PhotoEditApplication.getInstance() != null) {
                                            Toast.makeText(PhotoEditApplication.getInstance(), "error!", Toast.LENGTH_SHORT).show();
                                        }
                                        textureLoading.stop();
                                        textureDownloadIcon.setVisibility(View.VISIBLE);
                                    }
                                });
                    }
                }
            }
        }
    }


    /**
     * Lists and adapters are created on the first opening by showFrameList and showTextureList and
     * reused after that.
     */
    private RecyclerView frameList;
    private RecyclerView textureList;
    private FrameShapeAdapter frameAdapter;
    private TextureShapeAdapter textureAdapter;

    /**
     * Scrolls the visible list one step toward position i and applies frame i to frameView. The
     * list is picked by whether frameLayout is shown, so the frame layout must already be visible
     * when the frame list is meant; otherwise textureList is scrolled.
     */
    public final void selectOptimizedFrame(final int i) {
        if (frameLayout.isShown()) {
            PageScroller.scrollOneStepToward(frameList, i);
        } else {
            PageScroller.scrollOneStepToward(textureList, i);
        }
        frameView.setOptimizationFrame(i);
    }

    final void showFrameList() {
        // The list, layout manager and adapter are set up only on the first call; later calls keep
        // the adapter and its selectedIndex.
        if (frameAdapter == null) {
            frameList = (RecyclerView) rootView.findViewById(R.id.frame_list);
            SpeedLinearLayoutManager layoutManager = new SpeedLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            frameList.setLayoutManager(layoutManager);
            if (frameAdapter == null) {
                frameAdapter = new FrameShapeAdapter(ShapeEditFragment.this);
            }
            frameList.setAdapter(frameAdapter);
        }
        // The frame layout is made visible before selectOptimizedFrame runs, because that method
        // uses its visibility to choose frameList.
        buttonLayout.setVisibility(View.GONE);
        frameLayout.setVisibility(View.VISIBLE);
        // Frames use the FrameHelper.storageDir category, while textures use externalDir.
        frameView.setCategory(FrameHelper.storageDir);
        // Reapplies the adapter's remembered selection, so reopening the list shows the last
        // chosen frame again.
        selectOptimizedFrame(frameAdapter.selectedIndex);
        editActivity.topRightIcon.setVisibility(View.VISIBLE);
    }

    final void showTextureList() {
        if (textureAdapter == null) {
            textureList = (RecyclerView) rootView.findViewById(R.id.texture_list);
            // The texture list uses a plain LinearLayoutManager, unlike the
            // SpeedLinearLayoutManager on the frame list.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            textureList.setLayoutManager(layoutManager);
            if (textureAdapter == null) {
                textureAdapter = new TextureShapeAdapter(ShapeEditFragment.this);
            }
            textureList.setAdapter(textureAdapter);
        }
        buttonLayout.setVisibility(View.GONE);
        textureLayout.setVisibility(View.VISIBLE);
        frameView.setCategory(FrameHelper.externalDir);
        // As long as frameLayout is not shown, selectOptimizedFrame scrolls textureList here.
        selectOptimizedFrame(textureAdapter.selectedIndex);
        editActivity.topRightIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Only one sub-list is closed, the frame list taking precedence, and the button row is shown
     * in either case.
     */
    private void hideSubMenus() {
        if (frameLayout.isShown()) {
            frameLayout.setVisibility(View.GONE);
        } else if (textureLayout.isShown()) {
            textureLayout.setVisibility(View.GONE);
        }
        buttonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Dereferenced without a check when a list opens and when a result arrives, so it must be set
     * first.
     */
    public EditImageActivity editActivity;

    /**
     * Not assigned in this class; onDestroy cancels it if it is set.
     */
    public ShapeEditTaskCallback bitmapTask;

    /**
     * Takes the overlay result: a non-null bitmap is shown in the activity, while null restores
     * the source bitmap and shows an error toast; both paths then reset the edit state.
     */
    public final class ShapeEditTaskCallback extends CanvasOverlay {
        @Override
        public final void onResult(Bitmap result) {
            if (null != result) {
                editActivity.showBitmap(result);
                resetEditState();
            } else {
                editActivity.showBitmap(editActivity.sourceBitmap);
                resetEditState();
                Toast.makeText(getContext(), "Edit error", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns panel and activity to the no-edit mode: frameView status 0, MODE_NONE, the first
     * pager page, frame view and banner hidden and the label cleared.
     */
    public final void resetEditState() {
        hideSubMenus();
        frameView.status = 0;
        editActivity.selectedIndex = EditImageActivity.MODE_NONE;
        editActivity.viewPager.setCurrentItem(0);
        frameView.setVisibility(View.GONE);
        editActivity.bannerLayout.setVisibility(View.GONE);
        editActivity.leftLabel.setText("");
        // The main image is shown again only if it was hidden, and its bitmap is reset only when
        // the source exists and is not recycled, so a recycled bitmap is never set on the view.
        if (editActivity.mainImageView.getVisibility() == View.GONE) {
            if (editActivity.sourceBitmap != null && !editActivity.sourceBitmap.isRecycled()) {
                editActivity.mainImageView.setImageBitmap(editActivity.sourceBitmap);
            }
            editActivity.mainImageView.setVisibility(View.VISIBLE);
        }
    }
}
