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
import com.brinelin.imageeditlibrary.editimage.d.BitmapEditTask;
import com.brinelin.imageeditlibrary.editimage.view.FrameHelper;
import com.brinelin.imageeditlibrary.editimage.view.FrameView;
import com.progress.loading.rotate.RotateLoading;

/**
 * Fragment for the shape tool: a button row opens either the frame list or the texture list,
 * downloading each asset pack on first use, and a BitmapEditTask callback applies or rolls back
 * the result.
 */
public class ShapeEditFragment extends BaseEditFragment2 implements View.OnClickListener{
    public static final String TAG = ShapeEditFragment.class.getName();
    private View rootView;
    private ImageView frameButton, textureButton;
    public static ShapeEditFragment newInstance() {
        ShapeEditFragment fragment = new ShapeEditFragment();
        return fragment;
    }

    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.a(inflater, container, savedInstanceState);
        // The inflated view is kept and reused, so a second call returns the same tree instead of
        // building a new one; r() clears it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_shape, container, false);
        }
        return rootView;
    }

    @Override
    public final void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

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
        // Asset presence is checked once here only to hide the download icons; the click handler
        // checks again because a download may finish later.
        boolean hasShapeFrames = ShapeAssets.hasShapeFrame(b().getApplicationContext());
        boolean hasShapeTextures = ShapeAssets.hasShapeTexture(b().getApplicationContext());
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
    public final void o() {
        super.o();
        if (frameView != null) {
            frameView.invalidate();
        }
    }

    @Override
    public final void r() {
        super.r();
        if (frameView != null) {
            // release the bitmaps and drawing objects held by the frame view
            FrameView view = frameView;
            FrameView.recycleBitmap(view.frameBitmap);
            FrameView.recycleBitmap(view.sourceBitmap);
            FrameView.recycleBitmap(view.maskedBitmap);
            view.shapePath = null;
            if (view.frameHelper != null) {
                FrameHelper helper = view.frameHelper;
                FrameHelper.recycleBitmap(helper.frameBitmap);
                FrameHelper.recycleBitmap(helper.maskBitmap);
                FrameHelper.recycleBitmap(helper.borderBitmap);
                FrameHelper.recycleBitmap(helper.shadowBitmap);
                FrameHelper.recycleBitmap(helper.highlightBitmap);
                FrameHelper.recycleBitmap(helper.sourceBitmap);
                view.frameHelper = null;
            }
            view.frameInfo = null;
            if (view.drawCanvas != null) {
                view.drawCanvas.setBitmap(null);
                view.drawCanvas = null;
            }
            view.drawMatrix = null;
            view.srcRect = null;
            view.dstRect = null;
            view.clipRect = null;
            view.bitmapPaint = null;
            view.maskPaint = null;
            view.borderPaint = null;
            view.shadowPaint = null;
            view.xfermode = null;
            frameView = null;
        }
        if (frameAdapter != null) {
            // The adapters keep a back reference to this fragment; clearing it stops them from
            // holding the fragment after teardown.
            frameAdapter.host=null;
            frameAdapter=null;
        }
        if (textureAdapter != null) {
            textureAdapter.host=null;
            textureAdapter=null;
        }
        if (bitmapTask != null) {
            // A running edit task is cancelled so its result callback does not reach views that
            // have already been released.
            bitmapTask.cancel(true);
            bitmapTask = null;
        }
        rootView=null;
    }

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

    RotateLoading frameLoading, textureLoading;
    ImageView frameDownloadIcon, textureDownloadIcon;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.frame_btn) {
            boolean hasShapeFrames = ShapeAssets.hasShapeFrame(b().getApplicationContext());
            if (hasShapeFrames) {
                showFrameList();
            } else {
                boolean isNetWorkConnected = AppConfig.isNetworkAvailable(b().getApplicationContext());
                if (!isNetWorkConnected) {
                    Toast.makeText(b(), "No network", Toast.LENGTH_SHORT).show();
                } else {
                    // The loading flag blocks a second download while one is running, so repeated
                    // taps start only one request.
                    if (!frameLoading.a) {
                        FileDownloader.downloadAndUnzip(b().getApplicationContext(),
                                ShapeAssets.shapeUrls[0],
                                ShapeAssets.getShapeFramePath(b().getApplicationContext()), "ShapeFrame.zip",
                                ShapeAssets.shapeNames[0],
                                new DownloadCallback() {

                                    // Slot 0 holds the start time and slot 1 the end time; for
                                    // example 1200 and 4700 report a 3500 ms download.
                                    private long[] ls = new long[2];

                                    @Override
                                    public void onStart() {
                                        ls[0] = System.currentTimeMillis();
                                        frameLoading.a();
                                        frameDownloadIcon.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        ls[1] = System.currentTimeMillis();
                                        // The host may be gone by the time the download ends, so
                                        // the report is skipped when b() is null.
                                        if (b() != null) {
                                            DownloadTimeReporter.reportDownloadTime(b(), ls[1] - ls[0]);
                                        }
                                        frameLoading.b();
                                        // The list opens only when g() is true, so a finished
                                        // download does not change the layout otherwise.
                                        if (g()) {
                                            showFrameList();
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        // The application instance is used for the toast because
                                        // the fragment's host may already be gone.
                                        if (PhotoEditApplication.getInstance() != null) {
                                            Toast.makeText(PhotoEditApplication.getInstance(), "error!", Toast.LENGTH_SHORT).show();
                                        }
                                        frameLoading.b();
                                        // The icon is shown again so the user can retry after a
                                        // failed download.
                                        frameDownloadIcon.setVisibility(View.VISIBLE);
                                    }
                                });
                    }
                }
            }
        } else if (v.getId() == R.id.texture_btn) {
            boolean hasShapeTextures = ShapeAssets.hasShapeTexture(b().getApplicationContext());
            if (hasShapeTextures) {
                showTextureList();
            } else {
                boolean isNetWorkConnected = AppConfig.isNetworkAvailable(b().getApplicationContext());
                if (!isNetWorkConnected) {
                    Toast.makeText(b(), "No network", Toast.LENGTH_SHORT).show();
                } else {
                    // Same guard as the frame button: a texture download already in progress is
                    // not started twice.
                    if (!textureLoading.a) {
                        FileDownloader.downloadAndUnzip(b().getApplicationContext(),
                                ShapeAssets.shapeUrls[1],
                                ShapeAssets.getShapeTexturePath(b().getApplicationContext()),
                                "ShapeTexture.zip",
                                ShapeAssets.shapeNames[1],
                                new DownloadCallback() {

                                    private long[] ls = new long[2];

                                    @Override
                                    public void onStart() {
                                        ls[0] = System.currentTimeMillis();
                                        textureLoading.a();
                                        textureDownloadIcon.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        ls[1] = System.currentTimeMillis();
                                        if (b() != null) {
                                            DownloadTimeReporter.reportDownloadTime(b(), ls[1] - ls[0]);
                                        }
                                        textureLoading.b();
                                        if (g()) {
                                            showTextureList();
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        if (PhotoEditApplication.getInstance() != null) {
                                            Toast.makeText(PhotoEditApplication.getInstance(), "error!", Toast.LENGTH_SHORT).show();
                                        }
                                        textureLoading.b();
                                        textureDownloadIcon.setVisibility(View.VISIBLE);
                                    }
                                });
                    }
                }
            }
        }
    }


    private RecyclerView frameList;
    private RecyclerView textureList;
    private FrameShapeAdapter frameAdapter;
    private TextureShapeAdapter textureAdapter;

    /**
     * Whichever list is showing scrolls one step toward index i, then the frame view applies that
     * entry.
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
        // The list and its adapter are set up once; later calls only switch visibility and
        // reselect.
        if (frameAdapter == null) {
            frameList = (RecyclerView) rootView.findViewById(R.id.frame_list);
            SpeedLinearLayoutManager layoutManager = new SpeedLinearLayoutManager(b(), LinearLayoutManager.HORIZONTAL, false);
            frameList.setLayoutManager(layoutManager);
            if (frameAdapter == null) {
                frameAdapter = new FrameShapeAdapter(ShapeEditFragment.this);
            }
            frameList.setAdapter(frameAdapter);
        }
        buttonLayout.setVisibility(View.GONE);
        frameLayout.setVisibility(View.VISIBLE);
        // The category is set before the selection so the index is read against the frame set
        // rather than the textures.
        frameView.setCategory(FrameHelper.frameCategory);
        // The adapter's current choice is re-applied so the preview matches the highlighted item
        // when the list reopens.
        selectOptimizedFrame(frameAdapter.selectedIndex);
        editActivity.applyPanel.setVisibility(View.VISIBLE);
    }

    final void showTextureList() {
        if (textureAdapter == null) {
            textureList = (RecyclerView) rootView.findViewById(R.id.texture_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(b(), LinearLayoutManager.HORIZONTAL, false);
            textureList.setLayoutManager(layoutManager);
            if (textureAdapter == null) {
                textureAdapter = new TextureShapeAdapter(ShapeEditFragment.this);
            }
            textureList.setAdapter(textureAdapter);
        }
        buttonLayout.setVisibility(View.GONE);
        textureLayout.setVisibility(View.VISIBLE);
        // The texture category must be set before selectOptimizedFrame, which passes the index to
        // the frame view.
        frameView.setCategory(FrameHelper.textureCategory);
        selectOptimizedFrame(textureAdapter.selectedIndex);
        editActivity.applyPanel.setVisibility(View.VISIBLE);
    }

    private void hideSubMenus() {
        // Only one sub-list is visible at a time, so hiding the first shown one is enough before
        // the buttons come back.
        if (frameLayout.isShown()) {
            frameLayout.setVisibility(View.GONE);
        } else if (textureLayout.isShown()) {
            textureLayout.setVisibility(View.GONE);
        }
        buttonLayout.setVisibility(View.VISIBLE);
    }

    public EditImageActivity editActivity;

    public ShapeEditTaskCallback bitmapTask;

    public final class ShapeEditTaskCallback extends BitmapEditTask {
        @Override
        public final void onEditResult(Bitmap result) {
            // A null result means the edit failed; the current main bitmap is passed back so the
            // screen still leaves shape mode.
            if (null != result) {
                editActivity.changeMainBitmap(result);
                resetEditState();
            } else {
                editActivity.changeMainBitmap(editActivity.mainBitmap);
                resetEditState();
                Toast.makeText(b(), "Edit error", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns the editor to its main state: button row, first pager page, frame view hidden and
     * selection reset to 0.
     */
    public final void resetEditState() {
        hideSubMenus();
        frameView.selectedIndex = 0;
        editActivity.currentMode = 0;
        editActivity.bottomPager.setCurrentItem(0);
        frameView.setVisibility(View.GONE);
        editActivity.operationPanel.setVisibility(View.GONE);
        editActivity.titleText.setText("");
        // The main image may have been hidden during preview; it is shown again, and the bitmap is
        // set only when present and not recycled.
        if (editActivity.mainImage.getVisibility() == View.GONE) {
            if (editActivity.mainBitmap != null && !editActivity.mainBitmap.isRecycled()) {
                editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);
            }
            editActivity.mainImage.setVisibility(View.VISIBLE);
        }
    }
}
