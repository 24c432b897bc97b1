/*
 * Runs the background tool of the image editor. The user picks one of four background categories,
 * and the chosen fill (white, a solid color or a texture image) is drawn around a scaled copy of
 * the source image in the activity's BackgroundView. Categories one, three and four need asset
 * packs that are downloaded and unzipped on first use, while category two is a list of colors.
 * onShow snapshots the source bitmap, each show/apply pair builds a category list on first use and
 * lays the scaled image into the view, and the selection callbacks set the fill.
 * applyComposedBackground keeps the composed result, while clearBackground alone restores the
 * snapshot; both paths recycle the view's bitmaps and drop the adapters so they are rebuilt next
 * time.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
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
import com.base.common.image.AppConfig;
import com.base.common.image.DownloadTimeReporter;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.helper.PageScroller;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.collage.adapter.BackgroundTypeTwoAdapter;
import com.brinelin.imageeditlibrary.editimage.collage.adapter.PrimaryStorageAdapter;
import com.brinelin.imageeditlibrary.editimage.collage.adapter.SecondaryStorageAdapter;
import com.brinelin.imageeditlibrary.editimage.collage.adapter.TertiaryStorageAdapter;
import com.brinelin.imageeditlibrary.editimage.assets.BackgroundAssets;
import com.brinelin.imageeditlibrary.editimage.assets.DownloadCallback;
import com.brinelin.imageeditlibrary.editimage.assets.FileDownloader;
import com.brinelin.imageeditlibrary.editimage.view.BackgroundView;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import com.progress.loading.rotate.RotateLoading;

/**
 * Serves as the click listener for the four category buttons and the four back buttons, and each
 * category adapter is constructed with this fragment as its second argument so selections come
 * back through onImageSelected or onColorSelected.
 */
public class BackgroundFragment extends BaseEditFragment implements View.OnClickListener,BackgroundSelectListener {
    public static BackgroundFragment newInstance() {
        BackgroundFragment fragment = new BackgroundFragment();
        return fragment;
    }

    private View rootView;
    private ImageView typeOneView;

    private ImageView typeTwoView;

    private ImageView typeThreeView;

    private ImageView typeFourView;

    /**
     * Besides showing progress, each spinner's isStart state is what onClick checks to avoid
     * starting a second download for the same category.
     */
    RotateLoading loadingOne;
    RotateLoading loadingThree;
    RotateLoading loadingFour;
    ImageView downloadOne;
    ImageView downloadThree;
    ImageView downloadFour;

    /**
     * Category codes stored in selectedType; scrollListToPosition uses them to pick which list to
     * move, and typeNone (set by every back button) means no list is open.
     */
    private final int typeNone=0,typeOne=1,typeTwo=2,typeThree=3,typeFour=4;
    private int selectedType=typeNone;

    public BackgroundFragment() {
        // Required empty public constructor
    }


    private LinearLayout typeOneLayout;

    private ImageView typeOneBackView;

    private RecyclerView typeOneList;
    private LinearLayoutManager typeOneLayoutManager;
    private SecondaryStorageAdapter typeOneAdapter;


    private LinearLayout typeTwoLayout;

    private ImageView typeTwoBackView;

    private RecyclerView typeTwoList;
    private LinearLayoutManager typeTwoLayoutManager;
    private BackgroundTypeTwoAdapter typeTwoAdapter;


    private LinearLayout typeThreeLayout;

    private ImageView typeThreeBackView;

    private RecyclerView typeThreeList;
    private LinearLayoutManager typeThreeLayoutManager;
    private TertiaryStorageAdapter typeThreeAdapter;


    private LinearLayout typeFourLayout;

    private ImageView typeFourBackView;

    private RecyclerView typeFourList;
    private LinearLayoutManager typeFourLayoutManager;
    private PrimaryStorageAdapter typeFourAdapter;

    private BackgroundView backgroundView;
    /**
     * Mutable copy of the source bitmap taken in prepareBackgroundMode; resetBackgroundState shows
     * it again unless bitmapSaved says the composed result was kept.
     */
    private Bitmap savedBitmap;
    private boolean bitmapSaved;
    /**
     * Shared decode settings for texture files, filled in once in onActivityCreated and reused for
     * every onImageSelected decode.
     */
    private BitmapFactory.Options decodeOptions;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated tree is cached, so a second onCreateView call returns the same views and
        // every reference found by id stays valid.
        if(rootView==null) {
            rootView =inflater.inflate(R.layout.fragment_edit_image_background, null);
        }
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // super.onActivityCreated must run first, because the base class assigns activity there
        // and the line below dereferences it.
        backgroundView=activity.backgroundView;
        typeOneView=(ImageView)rootView.findViewById(R.id.bg_type_one);
        typeTwoView=(ImageView)rootView.findViewById(R.id.bg_type_two);
        typeThreeView=(ImageView)rootView.findViewById(R.id.bg_type_three);
        typeFourView=(ImageView)rootView.findViewById(R.id.bg_type_four);

        loadingOne=(RotateLoading)rootView.findViewById(R.id.loading_one);
        loadingThree=(RotateLoading)rootView.findViewById(R.id.loading_three);
        loadingFour=(RotateLoading)rootView.findViewById(R.id.loading_four);
        downloadOne=(ImageView)rootView.findViewById(R.id.download_one);
        downloadThree=(ImageView)rootView.findViewById(R.id.download_three);
        downloadFour=(ImageView)rootView.findViewById(R.id.download_four);

        decodeOptions=new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution, and RGB_565 stores 2 bytes per pixel
        // instead of 4 for ARGB_8888, so a 1000x1000 texture takes about 2 MB rather than 4 MB,
        // with no alpha channel.
        decodeOptions.inSampleSize=1;
        decodeOptions.inPreferredConfig= Bitmap.Config.RGB_565;

        typeOneView.setOnClickListener(this);
        typeTwoView.setOnClickListener(this);
        typeThreeView.setOnClickListener(this);
        typeFourView.setOnClickListener(this);

        // The application singleton may be absent, so the cleanup runs only when it exists; it
        // runs before the presence checks below, which therefore see the assets as left after it.
        if(PhotoEditApplication.getInstance() != null){
            BackgroundAssets.clearBackgrounds(PhotoEditApplication.getInstance());
        }
        // A category whose assets are already present needs no download badge; categories left
        // with a visible badge get downloaded on their first tap.
        if(BackgroundAssets.hasBgTypeOne(getContext().getApplicationContext())){
            downloadOne.setVisibility(View.GONE);
        }
        if(BackgroundAssets.hasBgTypeThree(getContext().getApplicationContext())){
            downloadThree.setVisibility(View.GONE);
        }
        if(BackgroundAssets.hasBgTypeFour(getContext().getApplicationContext())){
            downloadFour.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view) {
        // Categories one, three and four follow the same path: open the list if the assets exist,
        // otherwise download them when the network is up and no download for that category is
        // running, or toast that there is no network.
        if(view==typeOneView) {
            selectedType=typeOne;
            if(BackgroundAssets.hasBgTypeOne(getContext().getApplicationContext())){
                showTypeOneLayout();
            }else{
                if (AppConfig.isNetworkAvailable(getContext().getApplicationContext())) {
                    if (!loadingOne.isStart()) {
                        // A two-slot array lets the anonymous callback write start and end times
                        // into a local that must stay effectively final.
                        final long[] times=new long[2];
                        // Category one uses slot 0 of BackgroundAssets.downloadUrls and
                        // downloadedNames, category three slot 1, and category four slot 2.
                        FileDownloader.downloadAndUnzip(getContext().getApplicationContext(), BackgroundAssets.downloadUrls[0],
                                BackgroundAssets.getBgTypeOnePath(getContext().getApplicationContext()), "ByTypeOne.zip",
                                BackgroundAssets.downloadedNames[0], new DownloadCallback() {
                                    @Override
                                    public void onStart() {
                                        times[0]=System.currentTimeMillis();
                                        loadingOne.start();
                                        downloadOne.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        // The elapsed time reported is end minus start in
                                        // milliseconds, so a start at 1000 and success at 4500
                                        // reports 3500.
                                        times[1]=System.currentTimeMillis();
                                        if(getContext()!=null){
                                            DownloadTimeReporter.reportDownloadTime(getContext(),times[1]-times[0]);
                                        }
                                        loadingOne.stop();
                                        // The download may finish after the fragment has left its
                                        // activity, in which case the list is not shown and only
                                        // the spinner stops.
                                        if (isAdded()) {
                                            showTypeOneLayout();
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        // On failure the download badge comes back, so the user
                                        // can tap the category again to retry.
                                        if(PhotoEditApplication.getInstance() != null){
                                            Toast.makeText(PhotoEditApplication.getInstance(), "error!", Toast.LENGTH_SHORT).show();
                                        }
                                        loadingOne.stop();
                                        downloadOne.setVisibility(View.VISIBLE);

                                    }
                                });
                    }
                }else{
                    Toast.makeText(getContext(),"No network",Toast.LENGTH_SHORT).show();
                }
            }
        }else if(view==typeTwoView){
            selectedType=typeTwo;
            // Category two has no assets to fetch, so its list is built on the first tap, or again
            // after releaseTypeLayouts has dropped the adapter, and then shown directly.
            if(typeTwoAdapter==null) {
                typeTwoLayout = (LinearLayout)rootView.findViewById(R.id.bg_type_two_layout);
                typeTwoBackView = (ImageView)rootView.findViewById(R.id.bg_type_two_back_to_type);
                typeTwoList = (RecyclerView)rootView.findViewById(R.id.bg_type_two_list);
                typeTwoLayoutManager = new SpeedLinearLayoutManager(getContext());
                typeTwoLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                typeTwoList.setLayoutManager(typeTwoLayoutManager);
                typeTwoAdapter = new BackgroundTypeTwoAdapter(getContext(), this);
                typeTwoList.setAdapter(typeTwoAdapter);
                typeTwoBackView.setOnClickListener(this);
            }
            // The fill is applied before the panel becomes visible, so the preview already shows
            // the scaled image and first color when the list appears.
            applyTypeTwoFill();
            typeTwoLayout.setVisibility(View.VISIBLE);
        }else if(view==typeThreeView){
            selectedType=typeThree;
            if(BackgroundAssets.hasBgTypeThree(getContext().getApplicationContext())){
                showTypeThreeLayout();
            }else{
                if (AppConfig.isNetworkAvailable(getContext().getApplicationContext())) {
                    // Same download flow as category one, using slot 1 of the asset tables and the
                    // category-three spinner and badge.
                    if (!loadingThree.isStart()) {
                        final long[] times=new long[2];
                        FileDownloader.downloadAndUnzip(getContext().getApplicationContext(), BackgroundAssets.downloadUrls[1],
                                BackgroundAssets.getBgTypeThreePath(getContext().getApplicationContext()), "ByTypeThree.zip",
                                BackgroundAssets.downloadedNames[1], new DownloadCallback() {
                                    @Override
                                    public void onStart() {
                                        times[0]=System.currentTimeMillis();
                                        loadingThree.start();
                                        downloadThree.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        times[1]=System.currentTimeMillis();
                                        if(getContext()!=null){
                                            DownloadTimeReporter.reportDownloadTime(getContext(),times[1]-times[0]);
                                        }
                                        loadingThree.stop();
                                        if (isAdded()) {
                                            showTypeThreeLayout();
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        if(PhotoEditApplication.getInstance() != null){
                                            Toast.makeText(PhotoEditApplication.getInstance(), "error!", Toast.LENGTH_SHORT).show();
                                        }
                                        loadingThree.stop();
                                        downloadThree.setVisibility(View.VISIBLE);

                                    }
                                });
                    }
                }else{
                    Toast.makeText(getContext(),"No network",Toast.LENGTH_SHORT).show();
                }
            }
        }else if(view==typeFourView){
            selectedType=typeFour;
            if(BackgroundAssets.hasBgTypeFour(getContext().getApplicationContext())){
                showTypeFourLayout();
            }else{
                if (AppConfig.isNetworkAvailable(getContext().getApplicationContext())) {
                    // Same download flow as category one, using slot 2 of the asset tables and the
                    // category-four spinner and badge.
                    if (!loadingFour.isStart()) {
                        final long[] times=new long[2];
                        FileDownloader.downloadAndUnzip(getContext().getApplicationContext(), BackgroundAssets.downloadUrls[2],
                                BackgroundAssets.getBgTypeFourPath(getContext().getApplicationContext()), "ByTypeFour.zip",
                                BackgroundAssets.downloadedNames[2], new DownloadCallback() {
                                    @Override
                                    public void onStart() {
                                        times[0]=System.currentTimeMillis();
                                        loadingFour.start();
                                        downloadFour.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        times[1]=System.currentTimeMillis();
                                        if(getContext()!=null){
                                            DownloadTimeReporter.reportDownloadTime(getContext(),times[1]-times[0]);
                                        }
                                        loadingFour.stop();
                                        if (isAdded()) {
                                            showTypeFourLayout();
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        if(PhotoEditApplication.getInstance() != null){
                                            Toast.makeText(PhotoEditApplication.getInstance(), "error!", Toast.LENGTH_SHORT).show();
                                        }
                                        loadingFour.stop();
                                        downloadFour.setVisibility(View.VISIBLE);

                                    }
                                });
                    }
                }else{
                    Toast.makeText(getContext(),"No network",Toast.LENGTH_SHORT).show();
                }
            }
        }else if(view==typeOneBackView){
            // Each back button hides its list, clears the adapter's selection and resets
            // selectedType so no list is scrolled by later callbacks; the preview itself stays as
            // it is.
            selectedType=typeNone;
            typeOneLayout.setVisibility(View.GONE);
            typeOneAdapter.clearSelection();
        }else if(view==typeTwoBackView){
            selectedType=typeNone;
            typeTwoLayout.setVisibility(View.GONE);
            typeTwoAdapter.clearSelection();
        }else if(view==typeThreeBackView){
            selectedType=typeNone;
            typeThreeLayout.setVisibility(View.GONE);
            typeThreeAdapter.clearSelection();
        }else if(view==typeFourBackView){
            selectedType=typeNone;
            typeFourLayout.setVisibility(View.GONE);
            typeFourAdapter.clearSelection();
        }
    }

    /**
     * Builds the category-one list on first use, or after releaseTypeLayouts has set the adapter
     * to null, then applies its fill and shows it; onClick and the download success callback both
     * call it.
     */
    final void showTypeOneLayout(){
        if(typeOneAdapter==null) {
            typeOneLayout = (LinearLayout)rootView.findViewById(R.id.bg_type_one_layout);
            typeOneBackView = (ImageView)rootView.findViewById(R.id.bg_type_one_back_to_type);
            typeOneList = (RecyclerView)rootView.findViewById(R.id.bg_type_one_list);
            typeOneLayoutManager = new SpeedLinearLayoutManager(getContext());
            typeOneLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            typeOneList.setLayoutManager(typeOneLayoutManager);
            typeOneAdapter = new SecondaryStorageAdapter(getContext(), this);
            typeOneList.setAdapter(typeOneAdapter);
            typeOneBackView.setOnClickListener(this);
        }
        applyTypeOneFill();
        typeOneLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The fill type is set first, then applyBitmapRect lays out the scaled image, and only then
     * does the adapter select its first item, so the selection works on a view that already has
     * its bounds.
     */
    public void applyTypeOneFill(){
        backgroundView.setFillBitmapType("type_one");
        applyBitmapRect();
        typeOneAdapter.selectFirstItem();
    }

    /**
     * Position 0 of the color list stands for plain white in onColorSelected, so position 1 is the
     * first real color; whichever listener the adapter holds gets onColorSelected(1, colors[1]),
     * which is how the fill reaches backgroundView when that listener is this fragment.
     */
    public void applyTypeTwoFill(){
        backgroundView.setFillBitmapType("type_two");
        applyBitmapRect();
        // select the first color and apply it
        typeTwoAdapter.selectedPosition=1;
        typeTwoAdapter.notifyDataSetChanged();
        if(typeTwoAdapter.listener!=null){
            typeTwoAdapter.listener.onColorSelected(1,typeTwoAdapter.colors[1]);
        }
    }

    /**
     * Same lazy build as showTypeOneLayout, for category three.
     */
    final void showTypeThreeLayout(){
        if(typeThreeAdapter==null) {
            typeThreeLayout = (LinearLayout)rootView.findViewById(R.id.bg_type_three_layout);
            typeThreeBackView = (ImageView)rootView.findViewById(R.id.bg_type_three_back_to_type);
            typeThreeList = (RecyclerView)rootView.findViewById(R.id.bg_type_three_list);
            typeThreeLayoutManager = new SpeedLinearLayoutManager(getContext());
            typeThreeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            typeThreeList.setLayoutManager(typeThreeLayoutManager);
            typeThreeAdapter = new TertiaryStorageAdapter(getContext(), this);
            typeThreeList.setAdapter(typeThreeAdapter);
            typeThreeBackView.setOnClickListener(this);
        }
        applyTypeThreeFill();
        typeThreeLayout.setVisibility(View.VISIBLE);
    }

    public void applyTypeThreeFill(){
        backgroundView.setFillBitmapType("type_three");
        applyBitmapRect();
        typeThreeAdapter.selectFirstItem();
    }

    /**
     * Same lazy build as showTypeOneLayout, for category four.
     */
    final void showTypeFourLayout(){
        if(typeFourAdapter==null) {
            typeFourLayout = (LinearLayout)rootView.findViewById(R.id.bg_type_four_layout);
            typeFourBackView = (ImageView)rootView.findViewById(R.id.bg_type_four_back_to_type);
            typeFourList = (RecyclerView)rootView.findViewById(R.id.bg_type_four_list);
            typeFourLayoutManager = new SpeedLinearLayoutManager(getContext());
            typeFourLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            typeFourList.setLayoutManager(typeFourLayoutManager);
            typeFourAdapter = new PrimaryStorageAdapter(getContext(), this);
            typeFourList.setAdapter(typeFourAdapter);
            typeFourBackView.setOnClickListener(this);
        }
        applyTypeFourFill();
        typeFourLayout.setVisibility(View.VISIBLE);
    }

    public void applyTypeFourFill(){
        backgroundView.setFillBitmapType("type_four");
        applyBitmapRect();
        typeFourAdapter.selectFirstItem();
    }

    /**
     * Copies the rectangle in which the main image view draws its bitmap into backgroundView,
     * hiding the main view so only the background preview shows; with no rectangle, the main view
     * is made visible again because there is nothing to place.
     */
    private void applyBitmapRect() {
        RectF bitmapRect = activity.mainImageView.getBitmapRect();
        activity.mainImageView.setVisibility(View.GONE);
        if(bitmapRect!=null) {
            backgroundView.bounds=bitmapRect;
            // The clip edges start equal to the full bounds, so the first preview shows the whole
            // scaled image.
            backgroundView.clipLeft=backgroundView.bounds.left;
            backgroundView.clipTop=backgroundView.bounds.top;
            backgroundView.clipRight=backgroundView.bounds.right;
            backgroundView.clipBottom=backgroundView.bounds.bottom;

            // The source is scaled to the on-screen rectangle rounded to whole pixels, so a
            // rectangle 719.6 wide and 540.4 high gives a 720x540 bitmap, with filtering on.
            backgroundView.scaledBitmap = Bitmap.createScaledBitmap(activity.sourceBitmap,
                    Math.round(backgroundView.bounds.width()), Math.round(backgroundView.bounds.height()), true);
            backgroundView.bitmapWidth=backgroundView.scaledBitmap.getWidth();
            backgroundView.bitmapHeight=backgroundView.scaledBitmap.getHeight();
            backgroundView.setVisibility(View.VISIBLE);
            backgroundView.rescaleBitmap();
            // Every layout pass starts from a plain white fill until a selection callback replaces
            // it.
            backgroundView.setIsFillColor(true);
            backgroundView.setFillColor(Color.WHITE);
        }else{
            activity.mainImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 重置view显示
     */
    @Override
    public void onShow() {
        prepareBackgroundMode();
    }

    /**
     * Called through onShow when the tool opens: it switches the activity into background mode,
     * keeps a mutable copy of the source for undo, shows the source fitted to the screen, and
     * hides the top-right icon until a background is picked; any exception is printed and
     * swallowed.
     */
    public void prepareBackgroundMode() {
        try {
            if (activity != null) {
                activity.selectedIndex = EditImageActivity.MODE_BACKGROUND;
                if(activity.sourceBitmap!=null){
                    // The copy is taken only when a source exists, so savedBitmap keeps its
                    // previous value otherwise.
                    savedBitmap=activity.sourceBitmap.copy(activity.sourceBitmap.getConfig(),true);
                }
                activity.mainImageView.setImageBitmap(activity.sourceBitmap);
                activity.mainImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                activity.topRightIcon.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Brings back the top-right icon hidden in prepareBackgroundMode; the selection callbacks call
     * it once a non-white fill is chosen.
     */
    private void showEditorOverlay() {
        activity.topRightIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the activity and preview first, then releases the lists, so the next show call
     * rebuilds every adapter from scratch.
     */
    public final void clearBackground(){
        resetBackgroundState();
        releaseTypeLayouts();
    }

    /**
     * Returns the activity to no mode on page 0 of its pager with the banner hidden and the left
     * label emptied, then frees the preview bitmaps and decides which image the main view shows.
     */
    public void resetBackgroundState(){
        activity.selectedIndex=EditImageActivity.MODE_NONE;
        activity.viewPager.setCurrentItem(0);
        activity.bannerLayout.setVisibility(View.GONE);
        activity.leftLabel.setText("");
        if(backgroundView!=null){
            // Both bitmaps are recycled and set to null, so the view holds no reference to a
            // recycled bitmap.
            if(backgroundView.scaledBitmap!=null){
                backgroundView.scaledBitmap.recycle();
                backgroundView.scaledBitmap=null;
            }
            if(backgroundView.fillBitmap!=null){
                backgroundView.fillBitmap.recycle();
                backgroundView.fillBitmap=null;
            }
            backgroundView.setVisibility(View.GONE);
        }
        // When the composed image was just applied, the main view already shows it; otherwise the
        // snapshot from prepareBackgroundMode is shown again, undoing the preview.
        if(bitmapSaved){
            activity.mainImageView.setVisibility(View.VISIBLE);
        }else{
            activity.showBitmap(savedBitmap);
            activity.mainImageView.setVisibility(View.VISIBLE);
        }
        // Cleared so the next session falls back to the snapshot unless applyComposedBackground
        // runs again.
        bitmapSaved=false;
    }

    /**
     * Hides any panel that was ever found and drops every adapter; the showTypeXLayout methods and
     * the category-two branch of onClick treat a null adapter as the signal to rebuild.
     */
    public final void releaseTypeLayouts(){
        if(typeOneLayout!=null){
            typeOneLayout.setVisibility(View.GONE);
        }
        if(typeTwoLayout!=null){
            typeTwoLayout.setVisibility(View.GONE);
        }
        if(typeThreeLayout!=null){
            typeThreeLayout.setVisibility(View.GONE);
        }
        if(typeFourLayout!=null){
            typeFourLayout.setVisibility(View.GONE);
        }

        if(typeOneAdapter!=null){
            typeOneAdapter.release();
            typeOneAdapter=null;
        }
        // The color adapter has no release method here, so its selection, context, listener and
        // color array are cleared field by field.
        if(typeTwoAdapter!=null){
            typeTwoAdapter.clearSelection();
            typeTwoAdapter.context=null;
            typeTwoAdapter.listener=null;
            typeTwoAdapter.colors=null;
            typeTwoAdapter=null;
        }
        if(typeThreeAdapter!=null){
            typeThreeAdapter.release();
            typeThreeAdapter=null;
        }
        if(typeFourAdapter!=null){
            typeFourAdapter.release();
            typeFourAdapter=null;
        }
    }

    /**
     * The composed bitmap is handed to the activity before the flag is set and clearBackground
     * runs, so the reset keeps this result instead of restoring the snapshot.
     */
    public final void applyComposedBackground(){
        Bitmap backgroundBitmap=backgroundView.getCompoundBitmap();
        activity.showBitmap(backgroundBitmap);
        bitmapSaved=true;
        clearBackground();
    }

    @Override
    public void onImageSelected(int selectIndex, String paths) {
        // Item 0 of a texture list means plain white; any other item is decoded from the file at
        // paths with the shared RGB_565 options and becomes the fill bitmap.
        if(selectIndex==0){
            backgroundView.setIsFillColor(true);
            backgroundView.setFillColor(Color.WHITE);
        }else{
            scrollListToPosition(selectIndex);
            try{
                Bitmap bitmap=BitmapFactory.decodeFile(paths,decodeOptions);
                backgroundView.setIsFillColor(false);
                backgroundView.setFillBitmap(bitmap);
                backgroundView.rescaleBitmap();
                showEditorOverlay();
            }catch (Exception | OutOfMemoryError e){
                e.printStackTrace();
                if(PhotoEditApplication.getInstance() != null){
                    Toast.makeText(PhotoEditApplication.getInstance(), R.string.edit_error, Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Picks the list of the open category from selectedType and passes it with the position to
     * PageScroller; with typeNone or an unknown code nothing scrolls.
     */
    protected final void scrollListToPosition(int position){
        RecyclerView recyclerView;
        switch (selectedType){
            case typeOne:
                recyclerView=typeOneList;
                break;
            case typeTwo:
                recyclerView=typeTwoList;
                break;
            case typeThree:
                recyclerView=typeThreeList;
                break;
            case typeFour:
                recyclerView=typeFourList;
                break;
            default:
                recyclerView=null;
                break;
        }

        if(recyclerView!=null){
            PageScroller.scrollOneStepToward(recyclerView,position);
        }
    }

    @Override
    public void onColorSelected(int selectIndex, String color) {
        // Item 0 means plain white and needs no scroll or overlay.
        if(selectIndex==0){
            backgroundView.setIsFillColor(true);
            backgroundView.setFillColor(Color.WHITE);
        }else{
            scrollListToPosition(selectIndex);
            backgroundView.setIsFillColor(true);
            // The color arrives as hex digits without a leading '#', so "FF8800" becomes "#FF8800"
            // and parses to opaque orange; the string must be six or eight hex digits for
            // Color.parseColor to accept it.
            int rgbColor=Color.parseColor("#"+color);
            backgroundView.setFillColor(rgbColor);
            backgroundView.rescaleBitmap();
            showEditorOverlay();

        }

    }


}
