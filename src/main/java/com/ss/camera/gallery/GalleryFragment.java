/*
 * Horizontal pager over the saved photo and video paths, shown newest first. The button listeners
 * in this package read and write the fragment's package-level state: imagePaths (the list the
 * adapter renders), imagePager.position (the page on screen) and currentPath. Calls must run in
 * this order: onCreate registers the broadcast receiver, onCreateView inflates rootView once, then
 * init binds the views and posts ReloadRunnable. That runnable reloads media and, on its first
 * success, broadcasts "Image_loaded", whose handler builds the adapter, pager and scroll listener.
 * Later broadcasts reload the list, toggle double-tap or start the video player.
 */
package com.ss.camera.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.base.common.helper.AppReceivers;
import com.base.common.image.AppConfig;
import com.image.singleselector.VideoActivity;
import com.image.singleselector.adapter.PreviewAdapter;
import com.image.singleselector.util.AlbumLauncher;
import com.image.singleselector.view.ImagePager;
import com.image.singleselector.view.SpeedRecyclerView;
import com.progress.loading.LoadingDialog;
import com.selfiecam.photoeditor.R;
import com.ss.camera.BitmapHolder;
import com.ss.camera.MainActivity;
import com.ss.camera.media.ImageRepository;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;

public final class GalleryFragment extends Fragment{
    /**
     * Created anew on each "Image_loaded"; the scroll listener reads the visible range from it.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Null until the first "Image_loaded". Listeners reassign adapter.paths whenever they replace
     * or shrink imagePaths.
     */
    PreviewAdapter adapter;

    public SpeedRecyclerView recyclerView;

    public LinearLayout beautyButtonLayout;
    public ImageView beautyIcon;

    public LinearLayout editButtonLayout;
    public ImageView editIcon;

    public LinearLayout likeButtonLayout;

    public LinearLayout infoButtonLayout;

    public LinearLayout shareButtonLayout;

    public LinearLayout deleteButtonLayout;

    public LinearLayout likeButton;

    public LinearLayout infoButton;

    public LinearLayout shareButton;

    public LinearLayout deleteButton;

    public ImageView favoriteIcon;

    public ImageView backIcon;

    public LinearLayout emptyView;

    public ImageView emptyImageView;
    public LoadingDialog loadingDialog;

    /**
     * The app's save folder path, set in init and opened by the album buttons.
     */
    public String folderPath;
    /**
     * These detail fields are filled by InfoClickListener from MediaStore before it builds its
     * dialog.
     */
    String path;
    /**
     * Read once in init from the "preference_location_tags" preference; it controls the address
     * line in the photo details.
     */
    boolean showAddress;
    String displayName;
    String dateTaken;
    String size;
    String width;
    String height;
    long duration;
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat durationFormat;
    public BitmapFactory.Options bitmapOptions;
    /**
     * Set by DeleteClickListener to the file being removed.
     */
    File deletedFile;
    /**
     * True until init runs; showImageAt does nothing while it is true.
     */
    public boolean ready = true;
    /**
     * Output path handed to the editors by the edit and beauty listeners.
     */
    String editedPath;
    public Intent shareIntent;

    /**
     * Replaced with ImageRepository's list on "Image_loaded" and in showImageAt; shrunk in place
     * by DeleteClickListener.
     */
    public ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * Null until the first "Image_loaded"; its position is the index of the page on screen.
     */
    ImagePager imagePager = null;
    public String title = null;
    /**
     * Page the pager starts on when "Image_loaded" arrives; any value other than 0 also hides the
     * list until scrolling settles.
     */
    public int initialPosition = 0;
    String currentPath;
    boolean favorited;
    /**
     * Set after a successful delete.
     */
    boolean reloaded = false;
    public boolean loading = false;
    /**
     * Becomes true the first time ReloadRunnable finds media, so "Image_loaded" is sent only once.
     */
    boolean imagesLoaded = false;

    public static GalleryFragment newInstance() {
        return new GalleryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered for the fragment's whole life and unregistered in onDestroy.
        IntentFilter filter  = new IntentFilter();
        filter.addAction("finish_production_activity");
        filter.addAction("image_double_tab_enable");
        filter.addAction("image_double_tab_disable");
        filter.addAction("play_video");
        filter.addAction("image_path_from_other_activity");
        filter.addAction("finish_activity");
        filter.addAction("Image_loaded");
        filter.addAction("finish_editor_item_activity");
        filter.addAction("receiver_finish");


        // Registered through AppReceivers with the activity; onDestroy unregisters it from the
        // activity directly.
        AppReceivers.register(getActivity(), actionReceiver, filter);
    }

    private BroadcastReceiver actionReceiver  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();

                // The index comes from the "select_position" extra and defaults to page 0.
                if (action.equals("image_path_from_other_activity")) {
                    int selectPosition =    intent.getIntExtra("select_position", 0);
                    showImageAt(selectPosition);

                } else if (action.equals("receiver_finish")) {


                	 // Acts only while page 2 is current: it moves to page 0 when
                	 // AppConfig.reverseOrder is set and to page 1 otherwise.
                	 if(AppConfig.reverseOrder) {
                     	if(((MainActivity)getActivity()).uiManager.getCurrentPage() == 2) {
                     		((MainActivity)getActivity()).uiManager.setCurrentPage(0);
                         }
                     }else {
                     	if(((MainActivity)getActivity()).uiManager.getCurrentPage()==2) {
                         	((MainActivity)getActivity()).uiManager.setCurrentPage(1);
                             }
                     }
                }else if (action.equals("finish_production_activity")) {
                    ((MainActivity) getActivity()).loadGalleryImages();
                    // Same reload-then-reverse step that follows a delete, then a redraw once the
                    // adapter exists.
                    Collections.reverse(imagePaths);
                    // adapter is null until the first "Image_loaded".
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                }else if (action.equals("finish_editor_item_activity")) {
                    ((MainActivity) getActivity()).loadGalleryImages();
                    Collections.reverse(imagePaths);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } else if (action.equals("image_double_tab_enable")) {
                    // Null-checked because these broadcasts can arrive before init has bound the
                    // views.
                    if (recyclerView != null) {
                        recyclerView.doubleTapEnabled = true;
                    }
                } else if (action.equals("image_double_tab_disable")) {
                    if (recyclerView != null) {
                        recyclerView.doubleTapEnabled = false;
                    }
                }else if(action.equals("play_video")) {
                    try {
                        // Only a ".mp4" path at the current page starts the player; failures such
                        // as a null imagePager are logged and dropped.
                        int position = imagePager.position;

                        if (position >= 0 && position < imagePaths.size()) {
                            currentPath = imagePaths.get(position);
                            if (currentPath.contains(".mp4")) {
                                Intent videoIntent = new Intent(getContext(), VideoActivity.class);
                                videoIntent.putExtra("saved_media_file",currentPath);
                                videoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(videoIntent);
                                getActivity().overridePendingTransition(R.anim.activity_in, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (action.equals("Image_loaded")) {

                    // Ignored until init has bound recyclerView.
                    if (recyclerView != null) {
                        // From here on, imagePaths is the list the adapter renders, and the
                        // listeners that index it rely on that.
                        imagePaths = ImageRepository.getPaths();
                        Collections.reverse(imagePaths);
                        layoutManager = new LinearLayoutManager(getContext());
                        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        recyclerView.setLayoutManager(layoutManager);

                        adapter = new PreviewAdapter(getContext(), imagePaths);
                        recyclerView.setAdapter(adapter);

                        // Clears any fling listener left on the view before the pager is attached.
                        recyclerView.setOnFlingListener(null);

                        // A new pager is created each time, starting at initialPosition.
                        imagePager = new ImagePager();
                        imagePager.position = initialPosition;
                        imagePager.attach(recyclerView);

                        // At a non-zero start page the list is hidden and the dialog shown until
                        // the first idle scroll state. At page 0 no scroll is expected, so nothing
                        // is hidden.
                        if (initialPosition != 0) {
                            loadingDialog.show();
                            recyclerView.setAlpha(0);
                        }

                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(RecyclerView view, int newState) {
                                super.onScrollStateChanged(view, newState);
                                // Only the idle state is handled; dragging and settling are
                                // ignored.
                                switch (newState) {
                                    case RecyclerView.SCROLL_STATE_IDLE:

                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }

                                        if (recyclerView != null) {
                                            recyclerView.setAlpha(1);
                                        }

                                        // Maps the visible range to a page index: 0..0 gives 0,
                                        // 0..1 gives 1, 3..3 gives 3, and 3..5 gives 4, the middle
                                        // of three.
                                        int firstVisible = layoutManager.findFirstVisibleItemPosition();
                                        int lastVisible = layoutManager.findLastVisibleItemPosition();

                                        if (firstVisible == 0 && lastVisible == 0) {
                                            imagePager.position = 0;
                                        } else if (firstVisible == 0 && lastVisible == 1) {
                                            imagePager.position = 1;
                                        } else {
                                            if (firstVisible == lastVisible) {
                                                imagePager.position = lastVisible;
                                            } else {
                                                imagePager.position = firstVisible + 1;
                                            }
                                        }

                                        // The icons follow the new page: the favorite state, and
                                        // the disabled beauty and edit icons for videos.
                                        updateFavoriteIcon();
                                        updateBeautyIcon();
                                        updateEditIcon();

                                        break;
                                    case RecyclerView.SCROLL_STATE_DRAGGING:
                                        break;
                                    case RecyclerView.SCROLL_STATE_SETTLING:
                                        break;
                                }
                            }
                        });

                        // Runs right after the show above, so the dialog closes here while the
                        // list stays transparent until an idle scroll restores alpha.
                        if (loadingDialog!= null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused, so the views bound in init stay attached to the view this
        // method returns.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_show_production_image_camera_x, null);
        }
        return rootView;
    }

    public View rootView;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the receiver registered in onCreate.
        if (actionReceiver != null) {
            getActivity().unregisterReceiver(actionReceiver);
        }
    }

    /**
     * Binds the views and button listeners once, as ShowProductionImageActivity does with the same
     * layout, then loads the media paths (ReloadRunnable announces "Image_loaded").
     */
    public void init() {
        // Needs rootView, so it must run after onCreateView. The binding block runs only on the
        // first call, because it sets recyclerView; later calls only post another reload.
        if (recyclerView == null) {
            recyclerView = (SpeedRecyclerView) rootView.findViewById(R.id.recyclerview);
            beautyButtonLayout = (LinearLayout) rootView.findViewById(R.id.beauty);
            beautyIcon = (ImageView) rootView.findViewById(R.id.beauty_icon);
            editButtonLayout = (LinearLayout) rootView.findViewById(R.id.edit);
            editIcon = (ImageView) rootView.findViewById(R.id.edit_icon);
            // Each button field and its layout field point at the same view.
            likeButtonLayout = likeButton = (LinearLayout) rootView.findViewById(R.id.rate);
            infoButtonLayout = infoButton = (LinearLayout) rootView.findViewById(R.id.detail);
            shareButtonLayout = shareButton = (LinearLayout) rootView.findViewById(R.id.share);
            deleteButtonLayout = deleteButton = (LinearLayout) rootView.findViewById(R.id.delete);
            favoriteIcon = (ImageView) rootView.findViewById(R.id.favorite_icon);
            emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
            emptyImageView = (ImageView) rootView.findViewById(R.id.empty_image);

            loadingDialog = new LoadingDialog(getContext());
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            durationFormat = new SimpleDateFormat("mm:ss");
            // UTC, so a millisecond duration formatted as a Date shows mm:ss without the local
            // zone offset; for example, 75000 ms gives 01:15.
            durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            bitmapOptions = new BitmapFactory.Options();
            // Bounds-only decoding, so InfoClickListener can read a photo's width and height
            // without loading its pixels.
            bitmapOptions.inJustDecodeBounds = true;
            folderPath = new BitmapHolder(getContext()).getSaveFolder().getPath();
            showAddress = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("preference_location_tags", false);

            rootView.findViewById(R.id.favorite).setOnClickListener(new FavoriteClickListener(this));
            shareButton.setOnClickListener(new ShareClickListener(this));
            deleteButton.setOnClickListener(new DeleteClickListener(this));
            editButtonLayout.setOnClickListener(new EditClickListener(this));
            beautyButtonLayout.setOnClickListener(new BeautyClickListener(this));
            infoButton.setOnClickListener(new InfoClickListener(this));
            likeButton.setOnClickListener(new LikeClickListener(this));
            rootView.findViewById(R.id.back_up_gallery).setOnClickListener(new AlbumClickListener(this));
            rootView.findViewById(R.id.album).setOnClickListener(new OpenAlbumClickListener(this));
            rootView.findViewById(R.id.back_to_main).setOnClickListener(new BackClickListener(this));
            emptyView.setOnClickListener(new PageSwitchClickListener(this));
        }
        // Lets showImageAt act from now on; the reload is posted so it runs on the UI thread after
        // the current work.
        ready = false;
        rootView.post(new ReloadRunnable(this));
    }

    /**
     * The beauty and edit icons use a disabled drawable when the current path contains ".mp4"; a
     * position out of range leaves the icon unchanged.
     */
    public void updateBeautyIcon() {
        if (imagePager != null) {
            int position = imagePager.position;
            if (position >= 0 && position < imagePaths.size()) {
                currentPath = imagePaths.get(position);
                if(currentPath.contains(".mp4")){
                    beautyIcon.setImageResource(R.drawable.beauty_icon_disabled);
                }else{
                    beautyIcon.setImageResource(R.drawable.beauty_icon);
                }
            }
        }
    }

    public void updateEditIcon() {
        if (imagePager != null) {
            int position = imagePager.position;
            if (position >= 0 && position < imagePaths.size()) {
                currentPath = imagePaths.get(position);

                if(currentPath.contains(".mp4")){
                    editIcon.setImageResource(R.drawable.unedit_icon);
                }else{
                    editIcon.setImageResource(R.drawable.camera_x_edit_icon);
                }

            }
        }
    }

    /**
     * Reloads the repository list into the adapter, toggles the empty view by the list size, then
     * scrolls to the index and sets the pager to it. It does nothing before init, while ready is
     * still true.
     */
    public void showImageAt(int index) {
        if (!ready) {
            if (adapter != null && imagePaths != null) {
                imagePaths = ImageRepository.getPaths();
                adapter.paths = imagePaths;
                adapter.notifyDataSetChanged();

                // An empty list shows the empty view, whose click goes to page 1 through
                // PageSwitchClickListener.
                if(imagePaths.size()<=0){
                    emptyView.setVisibility(View.VISIBLE);
                }else{
                    emptyView.setVisibility(View.GONE);
                }
            }

            if (recyclerView != null) {
                recyclerView.getLayoutManager().scrollToPosition(index);
            }

            if (imagePager != null) {
                imagePager.position = index;
            }

            updateBeautyIcon();
            updateEditIcon();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than 17 sends both finish broadcasts; the receiver above reloads
        // the list on the first one.
        MainActivity activity   = ((MainActivity) getActivity());

        if (activity != null && resultCode != 17) {
            activity.sendBroadcast(new Intent("finish_production_activity"));
            activity.sendBroadcast(new Intent("finish_activity"));
        }
    }


    /**
     * Shows the selected icon when any favorite has this path and the default icon otherwise,
     * including when the favorites list is empty. imagePager must already be set.
     */
    public void updateFavoriteIcon() {
        int position = imagePager.position;

        // A position outside the list leaves the icon unchanged.
        if (position >= 0 && position < imagePaths.size()) {
            currentPath = imagePaths.get(position);

            if (AlbumLauncher.favorites.size() > 0) {
                int size = AlbumLauncher.favorites.size();

                for (int i = 0; i < size; i++) {
                    if (AlbumLauncher.favorites.get(i).path.equals(currentPath)) {
                        favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                        return;
                    }
                }

                favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
            } else {
                favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
            }
        }
    }

    /**
     * One-shot scan of a single path: it connects on construction, requests the scan once
     * connected and disconnects when the scan completes.
     */
    static final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private String path;
        private MediaScannerConnection connection;

        public MediaScanner(Context context, String path) {
            this.path       =   path;
            this.connection =   new MediaScannerConnection(context, this);
            this.connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner infer the type from the file.
            this.connection.scanFile(this.path, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            this.connection.disconnect();
        }
    }
}
