/*
 * Shows the app's saved media in a two-page pager: page 0 is a four-column grid of one folder's
 * items and page 1 is a list of folders. ImageFolderLoader scans storage, and LoadImagesTask fills
 * ImageGridAdapter with the chosen folder's images. The grid is set to alpha 0 before each load
 * and becomes visible again only when a "show_folder_image" broadcast arrives. In select mode the
 * share, delete and favorite buttons act on ImageGridAdapter.selectedImages. Favorites live in the
 * static AlbumLauncher.favorites list and are written to a SQLite table in onStop. Storage
 * permission must be granted before any folder is loaded, and the back button, the back key and
 * the folder-selection listener switch pages and toggle the flags isFolderOpened and
 * needsFolderReload.
 */
package com.image.singleselector;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.helper.AppReceivers;
import com.image.singleselector.adapter.FolderAdapter;
import com.image.singleselector.adapter.ImageGridAdapter;
import com.image.singleselector.adapter.LoadImagesTask;
import com.image.singleselector.db.DatabaseHelper;
import com.image.singleselector.entry.Image;
import com.image.singleselector.entry.ImageFolder;
import com.ss.camera.media.ImageRepository;
import com.image.singleselector.loader.ImageFolderLoader;
import com.image.singleselector.util.AlbumLauncher;
import com.image.singleselector.util.CommonHelper;
import com.image.singleselector.util.DensityUtil;
import com.image.singleselector.util.PackageChecker;
import com.image.singleselector.view.CustomViewPager;
import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps the state shared by both pager pages: the current folder list, the grid adapter and its
 * selection, and flags that decide what back does and whether the grid must be reset when page 0
 * is shown again.
 */
public class ImageProductionActivity extends AppCompatActivity {

    private boolean isLoading;

    LinearLayout backButton;
    LinearLayout closeButton;
    TextView folderNameText;
    FrameLayout scrollToTopButton;
    RecyclerView imageRecyclerView;
    ImageView shareButton;
    ImageView deleteButton;
    ImageView favoriteButton;
    TextView selectCountText;
    GridLayoutManager gridLayoutManager;
    AdvancedPagerSlidingTabStrip tabStrip;

    CustomViewPager viewPager;

    private RecyclerView folderRecyclerView;
    private ArrayList<RecyclerView> pages = new ArrayList<>();

    /**
     * Set by reloadImages when a folder's name matches AlbumLauncher.albumName, and cleared in
     * onPause. It is passed to FolderAdapter together with selectedAlbumIndex when the folder list
     * is rebuilt.
     */
    private boolean albumSelected = false; // 在gallery也选择了具体文件的相册
    private int selectedAlbumIndex = 0; // 已选择的相册的位置

    /**
     * Set when the user leaves an opened folder. The next time page 0 is selected, the grid is
     * reset to folders[1] and the flag is cleared.
     */
    boolean needsFolderReload;
    /**
     * True while a folder picked from the list is shown on page 0. While it is set, paging is
     * locked once scrolling stops, and back returns to the folder list instead of leaving the
     * activity.
     */
    boolean isFolderOpened;
    /**
     * Set when the user is sent to the app settings after denying storage permission, so that
     * onStart runs the permission check again on return.
     */
    boolean reloadOnStart;

    /**
     * Replaced wholesale by each loader callback. Index 1 is the folder shown by default after
     * every load.
     */
    ArrayList<ImageFolder> folders;
    ImageFolder currentFolder;

    ImageGridAdapter imageAdapter;

    String lastPath = null;

    private String packageName;

    private int pendingCount;

    /**
     * Computed by the delete handler and reset to false on both of its paths, so it carries no
     * value from one delete to the next.
     */
    boolean hasRemainingImages = false;

    /**
     * checkPermissionAndPackage passes these three encoded pieces through CommonHelper.decrypt and
     * joins them with dots in the order one, two, three, two.
     */
    private String encodedPartOne = "wnCdLBZ0w1E=";
    private String encodedPartTwo = "3LfOHtjzVvY=";
    private String encodedPartThree = "Q2Pz2idwS78=";

    /**
     * Starts this screen from another activity. onCreate reads none of these three extras; the
     * only extra it reads is "notification".
     */
    public static void launch(Activity activity, String folderPath) {
        Intent intent = new Intent(activity, ImageProductionActivity.class);
        intent.putExtra("max_select_count", 0);
        intent.putExtra("is_single", true);
        intent.putExtra("folder_path", folderPath);

        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.production_activity_image_select);

        // Stores in default preferences whether this launch came from a notification tap. The back
        // button and back key read this flag later. commit writes it synchronously, so it is in
        // place before any back press.
        Intent intent = getIntent();
        if (intent != null) {
            String push = intent.getStringExtra("notification");
            if (push != null && push.equals("notification")) { // 点击通知栏跳转
                MobclickAgent.onEvent(this, "main_click_push");
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("notification", true).commit();
            } else {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("notification", false).commit();
            }
        }

        packageName = getPackageName();

        pendingCount = 0;
        isLoading = false;

        backButton = (LinearLayout) findViewById(R.id.btn_back);
        closeButton = (LinearLayout) findViewById(R.id.btn_close);
        // Both pages are plain RecyclerViews built in code. Their order in pages defines the page
        // indices: 0 is the image grid and 1 is the folder list.
        imageRecyclerView = new RecyclerView(this);
        folderRecyclerView = new RecyclerView(this);
        imageRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        folderRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pages.add(imageRecyclerView);
        pages.add(folderRecyclerView);
        folderNameText = (TextView) findViewById(R.id.tv_folder_name);
        scrollToTopButton = (FrameLayout) findViewById(R.id.smooth_to_top);
        shareButton = (ImageView) findViewById(R.id.share_image);
        deleteButton = (ImageView) findViewById(R.id.delete_image);
        favoriteButton = (ImageView) findViewById(R.id.favorite_image);
        selectCountText = (TextView) findViewById(R.id.select_count_text);

        // The tab strip is bound after the adapter is set so it can take the page icons from
        // FolderPagerAdapter.
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FolderPagerAdapter());
        tabStrip = (AdvancedPagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setViewPager(viewPager);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is the idle scroll state. Once a swipe settles while a folder is open,
                // horizontal paging is disabled so the user cannot swipe back to the folder list.
                if (state == 0 && isFolderOpened) {
                    viewPager.setIsCanScroll(false);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is the grid. When returning from an opened folder, the grid is hidden and
                // refilled with folders[1], the same default that loadFolders and reloadImages
                // use.
                if (position == 0) {
                    if (needsFolderReload) {
                        if (folders != null && folders.size() > 0) {

                            if (imageRecyclerView != null) {
                                imageRecyclerView.setAlpha(0);
                            }
                            ImageFolder last = folders.get(1);
                            if (last != null && imageAdapter != null) {
                                currentFolder = last;
                                imageRecyclerView.scrollToPosition(0);
                                new LoadImagesTask(imageAdapter, last.images).execute();
                            }
                            needsFolderReload = false;

                        }

                    }

                    // Remembers the visible title in AlbumLauncher.albumName, so a later
                    // reloadImages can find the same folder by name. An empty title leaves the
                    // previous name in place.
                    if (folderNameText != null) {
                        String s = folderNameText.getText().toString();
                        if (!TextUtils.isEmpty(s)) AlbumLauncher.albumName = s;
                    }

                } else {
                    // Page 1 is the folder list, where the scroll-to-top button has no purpose.
                    if (scrollToTopButton != null) {
                        scrollToTopButton.setVisibility(View.GONE);
                    }

                    // The back handlers set the tab strip's alpha to 0 before switching to page 1.
                    // Restoring it 150 ms after the page is selected keeps the tabs from showing
                    // mid-transition.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            tabStrip.setAlpha(1);
                        }

                    }, 150);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // From an opened folder, back returns to the folder list and re-enables paging.
                // needsFolderReload makes the next visit to page 0 reset the grid to the default
                // folder.
                if (isFolderOpened) {
                    tabStrip.setVisibility(View.VISIBLE);
                    tabStrip.setAlpha(0);
                    viewPager.setCurrentItem(1);
                    isFolderOpened = false;
                    viewPager.setIsCanScroll(true);
                    folderNameText.setText(getResources().getString(R.string.image));

                    needsFolderReload = true;
                } else {
                    // When the screen was opened from a notification, back only broadcasts
                    // "start_main_activity" and does not finish here. Otherwise it broadcasts
                    // "finish_production_activity", finishes, and plays the exit animation.
                    if (PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).
                            getBoolean("notification", false)) {
                        sendBroadcast(new Intent("start_main_activity"));
                    } else {
                        sendBroadcast(new Intent("finish_production_activity"));
                        finish();
                        overridePendingTransition(0, R.anim.activity_out);
                    }
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves select mode: the action buttons are hidden and back is shown again.
                backButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                favoriteButton.setVisibility(View.GONE);

                // selectedIndices is cleared before the redraw so the cells render unselected, and
                // clearSelection then empties the adapter's own selection state.
                imageAdapter.selectMode = false;
                imageAdapter.selectedIndices = null;
                imageAdapter.notifyDataSetChanged();
                imageAdapter.clearSelection();
            }

        });

        imageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The first and last visible positions are read once per state change. They drive
                // the scroll-to-top button: it is hidden at the top and shown otherwise.
                int firstPos = gridLayoutManager.findFirstVisibleItemPosition();
                int lastPos = gridLayoutManager.findLastVisibleItemPosition();
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if (firstPos == 0) {
                            scrollToTopButton.setVisibility(View.GONE);
                        } else {
                            scrollToTopButton.setVisibility(View.VISIBLE);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (firstPos == 0) {
                            scrollToTopButton.setVisibility(View.GONE);
                        } else if (lastPos > 10) {
                            scrollToTopButton.setVisibility(View.VISIBLE);
                            scrollToTopButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollToTopButton.setVisibility(View.GONE);
                                }
                            }, 3500);
                        }

                        // After each scroll, selectedIndices is rebuilt from selectedImages by
                        // matching paths against the current list. For example, paths [a,b,c,d]
                        // with selection [c,a] give [2,0]. The order follows the selection, and a
                        // path that appears twice adds both indices.
                        ArrayList<Integer> selectedInices = new ArrayList<Integer>();
                        ArrayList<String> pathList = new ArrayList<String>();
                        ArrayList<Image> images = imageAdapter.images;
                        if (images != null && images.size() > 0) {
                            for (Image image : images) {
                                pathList.add(image.path);
                            }
                            int size = pathList.size();
                            ArrayList<Image> selectedImages = imageAdapter.selectedImages;
                            if (selectedImages != null && selectedImages.size() > 0) {
                                int sSize = selectedImages.size();
                                for (int i = 0; i < sSize; i++) {
                                    String path = selectedImages.get(i).path;
                                    for (int j = 0; j < size; j++) {
                                        if (pathList.get(j).equals(path)) selectedInices.add(j);
                                    }
                                }
                            }
                            imageAdapter.selectedIndices = selectedInices;
                        }

                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        if (firstPos == 0) {
                            scrollToTopButton.setVisibility(View.GONE);
                        } else {
                            scrollToTopButton.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any vertical movement shows the button. The state callbacks above decide when it
                // is hidden.
                if (dy != 0) {
                    if (Math.abs(dy) > 0) {
                        scrollToTopButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds one URI per selected file that still exists on disk; missing files are
                // skipped.
                ArrayList<Image> selectedImages = imageAdapter.selectedImages;
                ArrayList<Uri> uris = new ArrayList<Uri>();
                if (selectedImages != null && selectedImages.size() > 0) {
                    int size = selectedImages.size();
                    for (int i = 0; i < size; i++) {
                        String path = selectedImages.get(i).path;
                        // Items are classed as video by a ".mp4" substring anywhere in the path.
                        // Videos are always shared as file URIs.
                        if (path.contains(".mp4")) {
                            File uriFile = new File(path);
                            if (uriFile.exists() && uriFile.isFile()) {
                                Uri uri = Uri.fromFile(uriFile);
                                uris.add(uri);
                            }
                        } else {
                            File uriFile = new File(path);
                            if (uriFile.exists() && uriFile.isFile()) {
                                Uri uri = null;
                                // From API 24 on, images are shared by content URI. The MediaStore
                                // row whose DATA column equals the absolute path supplies the ID,
                                // which is appended to the external images base URI.
                                if (android.os.Build.VERSION.SDK_INT >= 24) {
                                    String filePath = uriFile.getAbsolutePath();
                                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            new String[]{MediaStore.Images.Media._ID},
                                            MediaStore.Images.Media.DATA + "=? ",
                                            new String[]{filePath}, null);

                                    if (cursor != null && cursor.moveToFirst()) {
                                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                                        Uri baseUri = Uri.parse("content://media/external/images/media");
                                        uri = Uri.withAppendedPath(baseUri, "" + id);
                                        cursor.close();
                                    } else {
                                        // When MediaStore has no row for the file, one is inserted
                                        // with just its path, and the URI returned by insert is
                                        // shared.
                                        if (uriFile.exists()) {
                                            ContentValues values = new ContentValues();
                                            values.put(MediaStore.Images.Media.DATA, filePath);
                                            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                        }
                                    }
                                } else {
                                    uri = Uri.fromFile(uriFile);
                                }
                                uris.add(uri);
                            }
                        }
                    }
                }
                if (uris.size() > 0) {
                    try {
                        Intent shareImagesIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        shareImagesIntent.setType("image/*");
                        shareImagesIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                        shareImagesIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        shareImagesIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        startActivity(Intent.createChooser(shareImagesIntent,
                                getResources().getString(R.string.image_share)));
                    } catch (Resources.NotFoundException ex) {
                        ex.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog cannot be dismissed by tapping outside it; only Delete or Cancel
                // closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(ImageProductionActivity.this);
                builder.setMessage(R.string.delete_tips)
                        .setCancelable(false)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                try {
                                    ArrayList<Image> selectedImages = imageAdapter.selectedImages;
                                    if (selectedImages != null && selectedImages.size() > 0) {
                                        int size = selectedImages.size();
                                        for (int i = 0; i < size; i++) {
                                            String path = selectedImages.get(i).path;
                                            // For a video, every row of the video table is scanned
                                            // until its DATA equals the file path. Only that row
                                            // is deleted by _id, and then the file itself is
                                            // removed.
                                            if (path.contains(".mp4")) {
                                                File file = new File(path);
                                                if (file.exists()) {
                                                    String[] projection = new String[]{
                                                            MediaStore.Video.VideoColumns._ID,
                                                            MediaStore.Video.VideoColumns.DATA};
                                                    Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                            projection, null, null, null);
                                                    if (cursor != null) {
                                                        while (cursor.moveToNext()) {
                                                            String data = cursor.getString(cursor
                                                                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                                                            if (data.equals(file.getPath())) {
                                                                String _id = cursor.getString(cursor
                                                                        .getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID));
                                                                getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                                        "_id=" + _id, null);
                                                                break;
                                                            }
                                                        }
                                                        cursor.close();
                                                    }
                                                    file.delete();
                                                    // Asks the media scanner to rescan the now-missing
                                                    // path, so the media index drops any entry for it.
                                                    new MediaScanner(getApplicationContext(), file.getPath());

                                                    // 移除收藏中的文件
                                                    if (AlbumLauncher.favorites.size() > 0) {
                                                        // Walks the favorites backwards so that removing
                                                        // index j does not shift the entries still to be
                                                        // visited. Every favorite with this path is removed.
                                                        int favSize = AlbumLauncher.favorites.size();
                                                        for (int j = favSize - 1; j >= 0; j--) {
                                                            String pa = AlbumLauncher.favorites.get(j).path;
                                                            if (pa.equals(path)) AlbumLauncher.favorites.remove(j);
                                                        }
                                                    }

                                                }
                                            } else {
                                                File file = new File(path);
                                                if (file.exists()) {
                                                    String[] projection = new String[]{
                                                            MediaStore.Images.ImageColumns._ID,
                                                            MediaStore.Images.ImageColumns.DATA};
                                                    // Image branch: same lookup as the video branch, but
                                                    // against the images table.
                                                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                            projection, null, null, null);
                                                    if (cursor != null) {
                                                        while (cursor.moveToNext()) {
                                                            String data = cursor.getString(cursor
                                                                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                                                            if (data.equals(file.getPath())) {
                                                                String _id = cursor.getString(cursor
                                                                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
                                                                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                                        "_id=" + _id, null);
                                                                break;
                                                            }
                                                        }
                                                        cursor.close();
                                                    }
                                                    file.delete();
                                                    new MediaScanner(getApplicationContext(), file.getPath());

                                                    // A preference whose key is the file path is removed
                                                    // when a string value is stored under it.
                                                    String fBoolean = PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getString(path, null);
                                                    if (fBoolean != null)
                                                        PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().remove(path).commit();

                                                    // 移除收藏中的文件
                                                    if (AlbumLauncher.favorites.size() > 0) {
                                                        int favSize = AlbumLauncher.favorites.size();
                                                        for (int j = favSize - 1; j >= 0; j--) {
                                                            String pa = AlbumLauncher.favorites.get(j).path;
                                                            if (pa.equals(path)) AlbumLauncher.favorites.remove(j);
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }

                                    // Counts the items in the adapter list whose mediaType is 0.
                                    // These are kept out of the count of real items left after the
                                    // delete.
                                    ArrayList<Image> images = imageAdapter.images;
                                    int size = images.size();
                                    int count = 0;
                                    if (size > 0) {
                                        for (int i = 0; i < size; i++) {
                                            if (images.get(i).mediaType == 0) {
                                                count++;
                                            }
                                        }
                                    }
                                    // Items remain when the total minus the deleted ones is more
                                    // than the mediaType 0 count. For example, 30 items with 3 of
                                    // type 0 and 27 deleted gives 3 > 3, which is false, so the
                                    // folder is treated as empty.
                                    if (size - selectedImages.size() > count) {
                                        hasRemainingImages = true;
                                    } else {
                                        hasRemainingImages = false;
                                    }
                                    // Once the folder is emptied, the "finish_activity" broadcast
                                    // closes this screen through actionReceiver, and
                                    // AlbumLauncher.open starts album selection again.
                                    if (!hasRemainingImages) { // 当前目录已被删除完毕
                                        hasRemainingImages = false;
                                        sendBroadcast(new Intent("finish_activity")); // 销毁此Activity
                                        AlbumLauncher.open(ImageProductionActivity.this, lastPath); // 选择相册
                                        AlbumLauncher.albumName = null;
                                    } else {
                                        // Items remain: the grid is hidden, select mode ends, the
                                        // title is restored, and reloadImages rescans storage so
                                        // the deleted files disappear.
                                        if (imageRecyclerView != null) imageRecyclerView.setAlpha(0);
                                        backButton.setVisibility(View.VISIBLE);
                                        closeButton.setVisibility(View.GONE);
                                        shareButton.setVisibility(View.GONE);
                                        deleteButton.setVisibility(View.GONE);
                                        favoriteButton.setVisibility(View.GONE);

                                        imageAdapter.selectMode = false;
                                        imageAdapter.selectedIndices = null;
                                        imageAdapter.notifyDataSetChanged();
                                        if (AlbumLauncher.albumName != null) {
                                            folderNameText.setText(AlbumLauncher.albumName);
                                        } else {
                                            folderNameText.setText(getResources().getString(R.string.image));
                                        }
                                        hasRemainingImages = false;
                                        reloadImages();
                                    }
                                    // The selection is emptied on both paths, after the counts
                                    // above have used its size.
                                    imageAdapter.selectedImages.clear();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }

        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each selected path becomes a new Image holding the path, the date added and, for
                // videos, the duration. These are appended to AlbumLauncher.favorites.
                ArrayList<Image> selectedImages = imageAdapter.selectedImages;
                if (selectedImages != null && selectedImages.size() > 0) {
                    int size = selectedImages.size();
                    for (int i = 0; i < size; i++) {
                        Image mImage = new Image();
                        String path = selectedImages.get(i).path;
                        mImage.path = path;
                        if (path.contains(".mp4")) {
                            String[] projection = new String[]{
                                    MediaStore.Video.VideoColumns.DATA,
                                    MediaStore.Video.VideoColumns.DURATION,
                                    MediaStore.Video.VideoColumns.DATE_ADDED};
                            // The whole video table is scanned; if several rows match, the last
                            // one wins. A path with no row keeps 0 for both the date and the
                            // duration.
                            Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    projection, null, null, null);
                            long duration = 0;
                            long date_added = 0;
                            File file = new File(path);
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    String data = cursor.getString(cursor
                                            .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                                    if (data.equals(file.getPath())) {
                                        date_added = cursor.getLong(cursor
                                                .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_ADDED));
                                        duration = cursor.getLong(cursor
                                                .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                                    }
                                }
                                cursor.close();
                            }
                            mImage.dateAdded = date_added;
                            mImage.duration = duration;
                            AlbumLauncher.favorites.add(mImage);
                        } else {
                            String[] projection = new String[]{
                                    MediaStore.Images.ImageColumns.DATA,
                                    MediaStore.Images.ImageColumns.DATE_ADDED};
                            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    projection, null, null, null);
                            long date_added = 0;
                            File file = new File(path);
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    String data = cursor.getString(cursor
                                            .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                                    if (data.equals(file.getPath())) {
                                        date_added = cursor.getLong(cursor
                                                .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED));
                                    }
                                }
                                cursor.close();
                            }
                            mImage.dateAdded = date_added;
                            mImage.duration = 0;
                            AlbumLauncher.favorites.add(mImage);
                        }
                    }
                    // Leaves select mode and reloads, so a favorites folder built by the loader
                    // can include the new entries.
                    backButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.GONE);
                    shareButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    favoriteButton.setVisibility(View.GONE);
                    imageAdapter.selectMode = false;
                    imageAdapter.selectedIndices = null;
                    imageAdapter.notifyDataSetChanged();
                    imageAdapter.selectedImages.clear();
                    reloadImages();

                    // 除去重复的收藏
                    ArrayList<Image> images = new ArrayList<Image>();
                    for (Image image : AlbumLauncher.favorites) {
                        if (!images.contains(image)) images.add(image);
                    }
                    AlbumLauncher.favorites = images;
                }
            }

        });

        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageAdapter != null) {
                    // With more than 10 items, the grid first jumps to index 10 and then animates
                    // to 0. For example, from item 400 the animation covers only 10 rows' worth of
                    // items instead of 400.
                    int count = imageAdapter.images.size();
                    if (count > 10) {
                        if (imageRecyclerView != null) {
                            imageRecyclerView.scrollToPosition(10);
                            imageRecyclerView.smoothScrollToPosition(0);
                        }
                    } else {
                        if (imageRecyclerView != null) imageRecyclerView.smoothScrollToPosition(0);
                    }
                }
            }

        });

        CommonHelper.verifySignature(PackageChecker.isExpectedPackage(getPackageName()), this);

        // Items whose view type is 0 take all 4 spans and fill a row; all other items take 1 span,
        // so four thumbnails fit per row.
        gridLayoutManager = new GridLayoutManager(this, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return imageAdapter.getItemViewType(i) == 0 ? 4 : 1;
            }
        });
        // Change animations are turned off below so that notifyDataSetChanged after a selection
        // change redraws without cross-fades.
        imageRecyclerView.setHasFixedSize(true);
        imageRecyclerView.setLayoutManager(gridLayoutManager);
        imageAdapter = new ImageGridAdapter(this);
        imageRecyclerView.setAdapter(imageAdapter);
        ((SimpleItemAnimator) imageRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Opens the full-screen viewer for the tapped item. The viewer gets only the mediaType 1
        // items, so the tapped position is remapped into that filtered list.
        imageAdapter.itemClickListener = new ImageGridAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                if (imageAdapter != null && position != -1) {
                    ArrayList<Image> current = imageAdapter.images;
                    String path = current.get(position).path;

                    ArrayList<Image> imageList = new ArrayList<>();
                    for (Image image : current) {
                        if (image.mediaType == 1) {
                            imageList.add(image);
                        }
                    }
                    ArrayList<String> pathList = new ArrayList<>();
                    for (Image image : imageList) {
                        pathList.add(image.path);
                    }
                    // realPos is the index of the tapped path among mediaType 1 items. For
                    // example, tapping position 5 with two non-type-1 items before it gives 3.
                    // With duplicate paths, the last match wins.
                    int realPos = 0;
                    int size = imageList.size();
                    for (int i = 0; i < size; i++) {
                        String pa = imageList.get(i).path;
                        if (pa == null) realPos = 0;
                        else if (pa.equals(path)) realPos = i;
                    }

                    if (folderNameText != null) {
                        String s = folderNameText.getText().toString();
                        if (!TextUtils.isEmpty(s)) AlbumLauncher.albumName = s;
                    }

                    // The path list is handed over through the static ImageRepository before the
                    // activity starts, because the intent only carries the start index.
                    ImageRepository.setPaths(pathList);
                    Intent intent = new Intent(ImageProductionActivity.this, ShowProductionImageActivity.class);
                    intent.putExtra("select_image_from_where", "select_image_from_gallery");
                    intent.putExtra("select_position", realPos);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, 0);
                }
            }
        };

        // A positive count enters select mode: the action buttons are shown and close replaces
        // back. A count of 0 only updates the label, and the buttons stay as they are.
        imageAdapter.countListener = new ImageGridAdapter.OnSelectCountListener() {

            @Override
            public void onCountChanged(int count) {
                if (count > 0) {
                    shareButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    favoriteButton.setVisibility(View.VISIBLE);
                    selectCountText.setText(count + " " +
                            getResources().getString(R.string.image_selected));
                    closeButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                } else {
                    selectCountText.setText("0" + " " +
                            getResources().getString(R.string.image_selected));
                }

            }
        };

        // Runs after the adapter and listeners exist, because loadFolders writes into imageAdapter
        // and builds the folder list.
        checkPermissionAndPackage();

        // Fullscreen hides the status bar. A null window background avoids drawing a background
        // under the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(null);

        // The receiver closes the screen, rescans storage, or reveals the hidden grid, depending
        // on which of these actions arrives.
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish_activity");
        filter.addAction("reload_image_from_sdcard");
        filter.addAction("show_folder_image");
        AppReceivers.register(this, actionReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (reloadOnStart) { // 为了检测一开始没有授予权限, 有则重新刷新加载
            reloadOnStart = false;
            checkPermissionAndPackage();
        }

        // Another component can ask for a rescan by setting this preference flag. It is cleared
        // after the reload so the rescan happens only once.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isReload = preferences.getBoolean("is_reload_image_from_sdcard", false);
        if (isReload) {
            reloadImages();
            preferences.edit().putBoolean("is_reload_image_from_sdcard", false).commit();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Hides the grid, then loads folders at once if storage access is already available. Otherwise
     * it asks for WRITE_EXTERNAL_STORAGE with request code 17, and onRequestPermissionsResult
     * continues from there.
     */
    private void checkPermissionAndPackage() {
        if (imageRecyclerView != null) {
            imageRecyclerView.setAlpha(0);
        }
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            int check = android.support.v4.content.ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (check != PackageManager.PERMISSION_GRANTED) {
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        17);
            } else {
                loadFolders();
            }
        } else {
            loadFolders();
        }
        // When PackageChecker rejects the package name, the name is compared with the string
        // joined from the decrypted pieces, and the process is killed if the two differ.
        if (!PackageChecker.isExpectedPackage(getPackageName())) {
            StringBuilder sb = new StringBuilder();
            sb.append(CommonHelper.decrypt(encodedPartOne))
                .append(".")
                .append(CommonHelper.decrypt(encodedPartTwo))
                .append(".")
                .append(CommonHelper.decrypt(encodedPartThree))
                .append(".")
                .append(CommonHelper.decrypt(encodedPartTwo));
            if (!sb.toString().equals(getPackageName())) {
                Process.killProcess(Process.myPid());
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 17, the storage request made in checkPermissionAndPackage, is handled.
        // An empty result array counts as a denial.
        switch (requestCode) {
            case 17: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadFolders();
                } else {
                    // The dialog cannot be dismissed outside its buttons. Cancel closes the
                    // screen; Ok opens this app's system settings page.
                    new AlertDialog.Builder(this)
                            .setCancelable(false).setTitle("Tip")
                            .setMessage("Storage read/write permission is required to save photos")
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    finish();
                                }
                            })
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.parse("package:" + getPackageName());
                                    intent.setData(uri);
                                    startActivity(intent);
                                    // Set after leaving for settings, so that onStart, which runs
                                    // when the user comes back, checks the permission again and
                                    // loads the folders if it was granted.
                                    reloadOnStart = true;
                                }
                            })
                            .show();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Scans storage through ImageFolderLoader. The callback posts to the UI thread, where it shows
     * folders[1] in the grid and rebuilds the folder list.
     */
    private void loadFolders() {
        ImageFolderLoader.loadImages(this, new ImageFolderLoader.OnFoldersLoadedListener() {

            @Override
            public void onLoaded(final ArrayList<ImageFolder> imageFolders) {
                // folders is assigned in the callback, before the UI work is posted, so the
                // runnable reads the new list.
                folders = imageFolders;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (folders != null && !folders.isEmpty()) {
                            ImageFolder last = folders.get(1);
                            if (last != null && imageAdapter != null) {
                                currentFolder = last;
                                imageRecyclerView.scrollToPosition(0);
                                new LoadImagesTask(imageAdapter, last.images).execute();
                            }
                        }

                        if (folders != null && !folders.isEmpty()) {
                            // 设置 layout manager
                            folderRecyclerView.setLayoutManager(new LinearLayoutManager(ImageProductionActivity.this));
                            // 设置 adapter
                            FolderAdapter adapter = new FolderAdapter(ImageProductionActivity.this,
                                    folders, albumSelected, selectedAlbumIndex);
                            // Picking a folder clears any selection, hides the action buttons and
                            // the tab strip, and sets the title and AlbumLauncher.albumName to the
                            // folder's name. It then switches to page 0 and loads that folder's
                            // images.
                            adapter.listener = new FolderAdapter.OnFolderSelectedListener() {
                                @Override
                                public void onSelected(ImageFolder folder) {
                                    imageRecyclerView.setAlpha(0);
                                    // Marking the folder as open ensures paging gets locked once
                                    // page 0 settles, and that back returns to the folder list.
                                    isFolderOpened = true;
                                    needsFolderReload = false;
                                    imageAdapter.selectMode = false;
                                    imageAdapter.selectedIndices = null;
                                    imageAdapter.clearSelection();
                                    imageAdapter.notifyDataSetChanged();

                                    shareButton.setVisibility(View.GONE);
                                    deleteButton.setVisibility(View.GONE);
                                    favoriteButton.setVisibility(View.GONE);
                                    closeButton.setVisibility(View.GONE);
                                    backButton.setVisibility(View.VISIBLE);

                                    AlbumLauncher.albumName = folder.name;

                                    tabStrip.setVisibility(View.GONE);
                                    folderNameText.setText(AlbumLauncher.albumName);
                                    // A folder whose name equals the my_favorite string also sends
                                    // an analytics event.
                                    if (folder.name.equals(getResources().getString(R.string.my_favorite))) {
                                        MobclickAgent.onEvent(ImageProductionActivity.this, "album_click_favourite");
                                    }
                                    viewPager.setCurrentItem(0);
                                    currentFolder = folder;
                                    imageRecyclerView.scrollToPosition(0);
                                    new LoadImagesTask(imageAdapter, folder.images).execute();
                                }
                            };
                            folderRecyclerView.setAdapter(adapter);
                        }
                    }
                });
            }
        });
    }

    /**
     * Like loadFolders, but it first tries to reopen the folder named by AlbumLauncher.albumName.
     * It is used after deletes, after favoriting, on the reload broadcast and on the preference
     * flag.
     */
    final void reloadImages() {
        if (imageRecyclerView != null) {
            imageRecyclerView.setAlpha(0);
        }
        ImageFolderLoader.loadImages(this, new ImageFolderLoader.OnFoldersLoadedListener() {

            @Override
            public void onLoaded(final ArrayList<ImageFolder> imageFolders) {
                folders = imageFolders;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (folders != null && !folders.isEmpty()) {
                            int size = folders.size();
                            for (int i = 0; i < size; i++) {
                                String n = folders.get(i).name;
                                if (n != null) {
                                    // Reopening by name happens only when this app's package name
                                    // is one of three fixed names. Every matching folder starts
                                    // its own LoadImagesTask, and the last match sets
                                    // selectedAlbumIndex.
                                    if (n.equals(AlbumLauncher.albumName) && packageName.equals("com.nice.camera")) {
                                        albumSelected = true;
                                        selectedAlbumIndex = i;

                                        ImageFolder last = folders.get(i);
                                        if (last != null && imageAdapter != null) {
                                            currentFolder = last;
                                            imageRecyclerView.scrollToPosition(0);
                                            new LoadImagesTask(imageAdapter, last.images).execute();
                                        }

                                    } else if (n.equals(AlbumLauncher.albumName) && packageName.equals("com.camera.hd.photo")) {
                                        albumSelected = true;
                                        selectedAlbumIndex = i;

                                        ImageFolder last = folders.get(i);
                                        if (last != null && imageAdapter != null) {
                                            currentFolder = last;
                                            imageRecyclerView.scrollToPosition(0);
                                            new LoadImagesTask(imageAdapter, last.images).execute();
                                        }

                                    } else if (n.equals(AlbumLauncher.albumName) && packageName.equals("com.selfiecam.photoeditor")) {
                                        albumSelected = true;
                                        selectedAlbumIndex = i;

                                        ImageFolder last = folders.get(i);
                                        if (last != null && imageAdapter != null) {
                                            currentFolder = last;
                                            imageRecyclerView.scrollToPosition(0);
                                            new LoadImagesTask(imageAdapter, last.images).execute();
                                        }

                                    }
                                }
                            }

                            // The fallback uses index 1, the same default as loadFolders.
                            if (!albumSelected) { // 默认选择gallery
                                ImageFolder last = folders.get(1);
                                if (last != null && imageAdapter != null) {
                                    currentFolder = last;
                                    imageRecyclerView.scrollToPosition(0);
                                    new LoadImagesTask(imageAdapter, last.images).execute();
                                }
                            }
                        }

                        // The folder list is rebuilt with albumSelected and selectedAlbumIndex
                        // from the loop above, so the adapter can mark the reopened folder.
                        if (folders != null && !folders.isEmpty()) {
                            // 设置 layout manager
                            folderRecyclerView.setLayoutManager(new LinearLayoutManager(ImageProductionActivity.this));
                            // 设置 adapter
                            FolderAdapter adapter = new FolderAdapter(ImageProductionActivity.this,
                                    folders, albumSelected, selectedAlbumIndex);
                            adapter.listener = new FolderAdapter.OnFolderSelectedListener() {
                                @Override
                                public void onSelected(ImageFolder folder) {
                                    imageRecyclerView.setAlpha(0);
                                    isFolderOpened = true;
                                    needsFolderReload = false;
                                    imageAdapter.selectMode = false;
                                    imageAdapter.selectedIndices = null;
                                    imageAdapter.clearSelection();
                                    imageAdapter.notifyDataSetChanged();

                                    shareButton.setVisibility(View.GONE);
                                    deleteButton.setVisibility(View.GONE);
                                    favoriteButton.setVisibility(View.GONE);
                                    closeButton.setVisibility(View.GONE);
                                    backButton.setVisibility(View.VISIBLE);

                                    AlbumLauncher.albumName = folder.name;

                                    tabStrip.setVisibility(View.GONE);
                                    folderNameText.setText(AlbumLauncher.albumName);
                                    if (folder.name.equals(getResources().getString(R.string.my_favorite))) {
                                        MobclickAgent.onEvent(ImageProductionActivity.this, "album_click_favourite");
                                    }
                                    viewPager.setCurrentItem(0);
                                    currentFolder = folder;
                                    imageRecyclerView.scrollToPosition(0);
                                    new LoadImagesTask(imageAdapter, folder.images).execute();
                                }
                            };
                            folderRecyclerView.setAdapter(adapter);
                        }
                    }
                });
            }
        });
    }

    /**
     * Handles the three actions registered in onCreate. Each check is separate, but a broadcast
     * carries one action, so only one branch applies.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // 关闭Activity
                if (action.equals("finish_activity")) {
                    finish();
                }
                if (action.equals("reload_image_from_sdcard")) {
                    reloadImages();
                }
                if (action.equals("show_folder_image")) {
                    // The grid is hidden before every load, so this broadcast is what makes it
                    // visible again.
                    if (imageRecyclerView != null) {
                        imageRecyclerView.setAlpha(1);
                    }
                }
            }
        }
    };

    /**
     * Save the reference to media scanner and broadcast the new file to media
     * scanner
     *
     * @param filePath  : File path that need broadcasting to the media scanner
     */
    static final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private String filePath;
        private MediaScannerConnection scanner;

        /**
         * Connects as soon as it is built. The scan starts only after the connection is up, and
         * the connection closes once the scan completes, so callers need not keep the object.
         */
        public MediaScanner(Context context, String filePath) {
            this.filePath = filePath;
            this.scanner = new MediaScannerConnection(context, this);
            scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner infer the type from the file.
            scanner.scanFile(filePath, null);
        }

        @Override
        public void onScanCompleted(String filePath, Uri uri) {
            scanner.disconnect();
        }

    }

    /**
     * The back key uses a fixed priority: leave select mode first, then close an open folder, then
     * follow the notification or finish rules also used by the back button. Any other key goes to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Leaving select mode is checked first, so a back press during selection never leaves
            // the folder or the screen.
            if (imageAdapter.selectMode) {
                backButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                favoriteButton.setVisibility(View.GONE);

                imageAdapter.selectMode = false;
                imageAdapter.selectedIndices = null;
                imageAdapter.notifyDataSetChanged();
                imageAdapter.clearSelection();
            } else if (isFolderOpened) {
                tabStrip.setVisibility(View.VISIBLE);
                tabStrip.setAlpha(0);
                viewPager.setCurrentItem(1);
                isFolderOpened = false;
                viewPager.setIsCanScroll(true);
                folderNameText.setText(getResources().getString(R.string.image));
                needsFolderReload = true;
            } else if (PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).
                    getBoolean("notification", false)) { // 点击通知栏跳转时, 点击回退, 直接返回首页
                sendBroadcast(new Intent("start_main_activity"));
            } else {
                sendBroadcast(new Intent("finish_production_activity"));
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }

            // Every back key-down is consumed here, so the default back behaviour never runs.
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing for analytics is paired with onPause, which ends the page and session
        // timing.
        MobclickAgent.onPageStart("ImageProductionActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ImageProductionActivity");
        MobclickAgent.onPause(this);
        // Cleared on every pause, so the next reloadImages decides afresh whether a named folder
        // was found.
        albumSelected = false;
    }

    /**
     * Writes the in-memory favorites to SQLite each time the screen stops. If the list is empty,
     * the table is left as it was.
     */
    @Override
    protected void onStop() {
        super.onStop();

        try {
            // 插入favorite到缓存中
            if (AlbumLauncher.favorites != null && AlbumLauncher.favorites.size() > 0) {
                SQLiteDatabase db = DatabaseHelper.getInstance(this).getWritableDatabase();
                // The table is dropped and recreated, so the stored rows are replaced by exactly
                // the current list.
                db.execSQL("DROP TABLE IF EXISTS favorite_table");
                db.execSQL("CREATE TABLE favorite_table (favorite_path varchar(20) primary key, favorite_time integer, favorite_duration integer);");
                int size = AlbumLauncher.favorites.size();
                for (int i = 0; i < size; i++) {
                    ContentValues values = new ContentValues();
                    values.put("favorite_path", AlbumLauncher.favorites.get(i).path);
                    values.put("favorite_time", AlbumLauncher.favorites.get(i).dateAdded);
                    values.put("favorite_duration", AlbumLauncher.favorites.get(i).duration);
                    // favorite_path is the primary key, so inserting a path twice fails for that
                    // row; SQLiteDatabase.insert returns -1 in that case rather than throwing.
                    db.insert("favorite_table", null, values);
                }
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Clearing the shared album name stops a later screen from reopening the folder this one
        // last showed.
        super.onDestroy();

        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }

        AlbumLauncher.albumName = null;
    }

    /**
     * Serves the two RecyclerViews stored in pages. The same view instances are added and removed
     * each time, and the tab strip draws an icon for each page instead of a title.
     */
    private final class FolderPagerAdapter extends PagerAdapter implements AdvancedPagerSlidingTabStrip.IconTabProvider {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view itself, since instantiateItem returns the view it added.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            container.removeView(pages.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A single space serves as the title, because the tabs show icons.
            return " ";
        }

        @Override
        public Object getPageSelectIcon(int position) {
            // Position 0 is the grid page and gets the photo icon; any other position is the
            // folder list and gets the album icon.
            return position == 0
                    ? R.drawable.ic_gallery_photo_select
                    : R.drawable.ic_gallery_album_select;
        }

        @Override
        public Object getPageIcon(int position) {
            return position == 0
                    ? R.drawable.ic_gallery_photo
                    : R.drawable.ic_gallery_album;
        }

        @Override
        public Rect getPageIconBounds() {
            // Every tab icon is drawn in a 32 dp square, converted to pixels for the current
            // screen density.
            return new Rect(0, 0, (int) DensityUtil.dpToPx(ImageProductionActivity.this, 32),
                    (int) DensityUtil.dpToPx(ImageProductionActivity.this, 32));
        }

    }

}
