/*
 * Shows a horizontal, one-item-at-a-time pager of photos and .mp4 videos taken from
 * ImageRepository, and lets the user favorite, share, delete, edit, beautify, inspect or rate the
 * item under the pager. Every action reads the current index from imagePager.position, which the
 * scroll listener recomputes whenever scrolling goes idle, and then resolves the path through
 * imagePaths. Favorites live in the shared AlbumLauncher.favorites list and are written to the
 * favorite_table database in onStop. Edits made in other activities come back through
 * onActivityResult, which puts the new file at the front of the list. Shared preferences and
 * broadcasts tell the gallery screens whether to reload from storage or close.
 */
package com.image.singleselector;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.UI.RateStar.RateStarHelper;
import com.base.common.helper.AppReceivers;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.image.singleselector.adapter.PreviewAdapter;
import com.image.singleselector.db.DatabaseHelper;
import com.image.singleselector.util.AlbumLauncher;
import com.image.singleselector.util.CommonHelper;
import com.image.singleselector.util.DensityUtil;
import com.image.singleselector.util.PackageChecker;
import com.image.singleselector.util.RateHelper;
import com.image.singleselector.entry.Image;
import com.ss.camera.media.ImageRepository;
import com.image.singleselector.view.ImagePager;
import com.image.singleselector.view.SpeedRecyclerView;
import com.umeng.analytics.MobclickAgent;

import image.beauty.com.imagebeauty.BeautyActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

/**
 * The action buttons and the broadcast receiver all share one piece of state: the path list, the
 * pager index and the currentPath field. Each handler re-reads imagePager.position and
 * bounds-checks it against imagePaths before indexing, so an out-of-range index produces a toast
 * or nothing rather than an exception.
 */
public class ShowProductionImageActivity extends Activity {
    SpeedRecyclerView recyclerView;
    PreviewAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Read from the preference_location_tags setting near the end of onCreate. The image detail
     * dialog shows the stored address row only when this is true.
     */
    boolean locationTagsEnabled;
    ImagePager imagePager;
    ProgressDialog loadingDialog;
    private Intent intent;
    private String sourceType = null;
    private int initialPosition = 0;
    /**
     * The list is owned by this activity and is a copy of the repository paths. Deletes remove
     * entries and finished edits insert at index 0, and the adapter is pointed back at this same
     * list after each change.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    String folderPath;

    File file;
    /**
     * Scratch field that many methods overwrite with the path at the pager position. Any code that
     * reads it later, such as the delete dialog's positive button, sees whatever value was stored
     * most recently.
     */
    String currentPath;

    String displayName;
    String dateTaken;
    /**
     * Formats DATE_TAKEN, which is parsed as epoch milliseconds, in the device's local time zone
     * for the detail dialog.
     */
    SimpleDateFormat dateFormat;

    long durationMillis;
    /**
     * Formats a video duration in milliseconds as minutes and seconds. Because the zone is UTC,
     * 125000 ms becomes "02:05" with no offset added. Hours are not part of the pattern.
     */
    SimpleDateFormat durationFormat;

    String filePath;
    String fileSize;
    String imageWidth;
    String imageHeight;

    /**
     * Reused bounds-decoding options for the image detail dialog, so the width and height can be
     * read without keeping a bitmap.
     */
    BitmapFactory.Options options;

    /**
     * These two flags record whether a delete or a favorite change happened since the last
     * onPause. The exit paths broadcast reload_image_from_sdcard only when one of them is set.
     */
    boolean deleted = false;
    boolean favoriteChanged = false;

    private Calendar calendar;
    /**
     * Read from the enter_production_activity_count preference. The rate prompt opens
     * automatically only when this value equals exactly 5 or 10.
     */
    private int enterCount;

    private ObjectAnimator rotateAnimator;

    private LinearLayout backUpGalleryButton;
    private LinearLayout backToMainButton;
    private LinearLayout favoriteButton;
    private LinearLayout albumButton;
    private LinearLayout shareButton;
    private LinearLayout deleteButton;
    private LinearLayout beautyButton;
    private LinearLayout editButton;
    private LinearLayout detailButton;
    private LinearLayout rateButton;
    private ImageView rateImage;
    ImageView favoriteIcon;
    private ImageView beautyIcon;
    private ImageView editIcon;

    /**
     * Three encoded parts that onCreate joins into a dotted name and compares with the running
     * package name.
     */
    private String packagePart1 = "wnCdLBZ0w1E=";
    private String packagePart2 = "3LfOHtjzVvY=";
    private String packagePart3 = "Q2Pz2idwS78=";

    /**
     * Output file reserved for the beauty or edit activity, which is started with request code 2.
     * onActivityResult looks for this file, or the same name ending in .png, to add the result to
     * the pager.
     */
    String pendingEditPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView. The package check then picks
        // one of two layouts, and only the second layout has the beauty button and icon that are
        // looked up further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!PackageChecker.isExpectedPackage(getPackageName())) {
            setContentView(R.layout.activity_show_production_image);
        } else {
            setContentView(R.layout.activity_show_production_image_camera_x);
        }

        // Shown while the pager is hidden during repositioning. It cannot be cancelled, so it goes
        // away only when the scroll listener reaches idle or a delayed runnable dismisses it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading ...");
        loadingDialog.setCancelable(false);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        durationFormat = new SimpleDateFormat("mm:ss");
        durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        intent = getIntent();
        // The caller must supply select_image_from_where, because sourceType.equals is called on
        // it below. A missing extra throws there.
        sourceType = intent.getStringExtra("select_image_from_where");
        initialPosition = intent.getIntExtra("select_position", 0);
        folderPath = intent.getStringExtra("select_image_folder_path");

        // Copied into a new list so that the removals and insertions made here do not change the
        // list returned by the repository.
        imagePaths = new ArrayList<>(ImageRepository.getPaths());

        recyclerView = (SpeedRecyclerView) findViewById(R.id.recyclerview);

        backUpGalleryButton = (LinearLayout) findViewById(R.id.back_up_gallery);
        backToMainButton = (LinearLayout) findViewById(R.id.back_to_main);
        favoriteButton = (LinearLayout) findViewById(R.id.favorite);
        albumButton = (LinearLayout) findViewById(R.id.album);
        shareButton = (LinearLayout) findViewById(R.id.share);
        deleteButton = (LinearLayout) findViewById(R.id.delete);

        editButton = (LinearLayout) findViewById(R.id.edit);
        detailButton = (LinearLayout) findViewById(R.id.detail);
        rateButton = (LinearLayout) findViewById(R.id.rate);
        rateImage = (ImageView) findViewById(R.id.rate_image);
        favoriteIcon = (ImageView) findViewById(R.id.favorite_icon);

        // The beauty views exist only in the layout used for the expected package. In the other
        // layout these fields stay null, so every use of them is guarded by the same check.
        if (PackageChecker.isExpectedPackage(getPackageName())) {
            beautyButton = (LinearLayout) findViewById(R.id.beauty);
            beautyIcon = (ImageView) findViewById(R.id.beauty_icon);
        }

        editIcon = (ImageView) findViewById(R.id.edit_icon);

        options = new BitmapFactory.Options();
        // When inJustDecodeBounds is true, BitmapFactory fills only outWidth and outHeight and
        // returns no pixels.
        options.inJustDecodeBounds = true;

        // Records where the viewer was opened from, which later decides how the back and album
        // buttons leave. For the main-screen source the list is reversed, so the item the
        // repository lists last is shown first.
        if (sourceType.equals("select_image_from_main")) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_select_image_from_gallery", false).apply();

            Collections.reverse(imagePaths);
        } else if (sourceType.equals("select_image_from_gallery")) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_select_image_from_gallery", true).apply();
        }

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // The pager is a horizontal LinearLayoutManager list. Item sizes do not depend on the
        // adapter contents, which is what setHasFixedSize tells the RecyclerView.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PreviewAdapter(this, imagePaths);
        recyclerView.setAdapter(adapter);

        // The starting index has to be set on the pager before attach so that the pager starts at
        // the item the caller selected.
        imagePager = new ImagePager();
        imagePager.position = initialPosition;
        imagePager.attach(recyclerView);

        // When starting at any index other than 0, the list is hidden and the loading dialog is
        // shown. The scroll-idle listener undoes both once the list settles on the target item.
        if (initialPosition != 0) {
            loadingDialog.show();
            recyclerView.setAlpha(0f);
        }

        // Kill the process when the decoded package name does not match the running one
        if (!PackageChecker.isExpectedPackage(getPackageName())) {
            // Builds a four-part dotted name from the three encoded parts, using the second part
            // in both the second and fourth place.
            StringBuilder sb = new StringBuilder();
            sb.append(CommonHelper.decrypt(packagePart1)).append(".")
                    .append(CommonHelper.decrypt(packagePart2)).append(".")
                    .append(CommonHelper.decrypt(packagePart3)).append(".")
                    .append(CommonHelper.decrypt(packagePart2));

            if (!sb.toString().equals(getPackageName())) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }

        // The only place where the pager index is updated after a user swipe. Every button handler
        // depends on it being current.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                switch (newState) {
                    // 0 is RecyclerView.SCROLL_STATE_IDLE. Only the settled state is handled,
                    // which is also where the hidden list is revealed and the loading dialog is
                    // closed.
                    case 0:
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        if (recyclerView != null) {
                            recyclerView.setAlpha(1f);
                        }

                        // Works out which item is centred from the first and last partly visible
                        // items. Examples: first 0 and last 0 gives 0; first 0 and last 1 gives 1;
                        // first 4 and last 4 gives 4; first 3 and last 5 gives 4, the middle one.
                        int firstPosition = layoutManager.findFirstVisibleItemPosition();
                        int lastPosition = layoutManager.findLastVisibleItemPosition();

                        if (firstPosition == 0 && lastPosition == 0) {
                            imagePager.position = 0;
                        } else if (firstPosition == 0 && lastPosition == 1) {
                            imagePager.position = 1;
                        } else if (firstPosition == lastPosition) {
                            imagePager.position = lastPosition;
                        } else {
                            imagePager.position = firstPosition + 1;
                        }

                        // The three toolbar icons depend on the item under the new index, so they
                        // are refreshed after each settle.
                        updateFavoriteIcon();
                        updateBeautyIcon();
                        updateEditIcon();

                        break;
                }
            }
        });

        // Leaves the viewer the way it was entered. If it came from the gallery, the activity
        // closes and a reload is requested only when something changed. Otherwise the album screen
        // for folderPath is opened before closing.
        backUpGalleryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_album");

                if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_select_image_from_gallery", false)) {
                    PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().putBoolean("is_reload_image_from_sdcard", true).apply();

                    // With no delete or favorite change since the last onPause, the gallery keeps
                    // its current data and no reload broadcast is sent.
                    if (deleted || favoriteChanged) {
                        sendBroadcast(new Intent("reload_image_from_sdcard"));
                    }

                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                } else {
                    PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().putBoolean("is_reload_image_from_sdcard", false).apply();

                    // When the viewer was opened from the main screen there is no gallery beneath
                    // it, so the album is launched explicitly and the slide-in animation is used
                    // instead.
                    AlbumLauncher.open(ShowProductionImageActivity.this, folderPath);
                    finish();
                    overridePendingTransition(R.anim.activity_in, 0);
                }
            }
        });

        // Closes the viewer and asks other screens to finish through the finish_activity
        // broadcast. When the notification preference is set, it also broadcasts
        // start_main_activity.
        backToMainButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("notification", false)) {
                    sendBroadcast(new Intent("finish_activity"));
                    sendBroadcast(new Intent("start_main_activity"));

                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                } else {
                    sendBroadcast(new Intent("finish_activity"));

                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
            }
        });

        // Same flow as the back-to-gallery button, including the analytics event name it sends.
        albumButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_album");

                if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_select_image_from_gallery", false)) {
                    PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().putBoolean("is_reload_image_from_sdcard", true).apply();

                    if (deleted || favoriteChanged) {
                        sendBroadcast(new Intent("reload_image_from_sdcard"));
                    }

                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                } else {
                    PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().putBoolean("is_reload_image_from_sdcard", false).apply();

                    AlbumLauncher.open(ShowProductionImageActivity.this, folderPath);
                    finish();
                    overridePendingTransition(R.anim.activity_in, 0);
                }
            }
        });

        // Toggles the current item in the shared favorites list. A path already present is
        // removed, and otherwise a new Image is added carrying the date added and, for videos, the
        // duration found in MediaStore. Any exception is only printed.
        favoriteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_clikc_collect");

                    int position;
                    long dateAdded;
                    long duration;
                    Cursor cursor;
                    String[] columns;
                    Image image = new Image();

                    position = imagePager.position;

                    if (position >= 0 && position < imagePaths.size()) {
                        currentPath = imagePaths.get(position);
                        image.path = currentPath;

                        // Videos are recognized by ".mp4" appearing anywhere in the path, not just
                        // at the end. The same test is used by every handler in this class.
                        if (currentPath.contains(".mp4")) {
                            columns = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED};
                            // Queries every external video and compares DATA with the path. If
                            // several rows match, the last one wins, and with no match the date
                            // and duration stay 0.
                            cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);

                            File file = new File(currentPath);
                            dateAdded = 0;
                            duration = 0;

                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    if (cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)).equals(file.getPath())) {
                                        dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
                                        duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                    }
                                }

                                cursor.close();
                            }

                            // Because the method returns straight after the removal, the cached
                            // size and index cannot go stale. Unfavoriting sets favoriteChanged
                            // back to false, so undoing a favorite in the same visit does not
                            // trigger a reload.
                            if (AlbumLauncher.favorites.size() > 0) {
                                int size = AlbumLauncher.favorites.size();

                                for (int i = 0; i < size; i++) {
                                    if (AlbumLauncher.favorites.get(i).path.equals(currentPath)) {
                                        AlbumLauncher.favorites.remove(i);

                                        favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                                        favoriteChanged = false;

                                        return;
                                    }
                                }
                            }

                            // Reached only when the path was not already a favorite, whether the
                            // list is empty or not.
                            image.dateAdded = dateAdded;
                            image.duration = duration;

                            AlbumLauncher.favorites.add(image);
                            favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                            favoriteChanged = true;

                            animateFavoriteIcon();
                        } else {
                            // The image branch reads only DATE_ADDED, so the duration stored for
                            // an image favorite is 0.
                            columns = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
                            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);

                            File file = new File(currentPath);
                            dateAdded = 0;
                            duration = 0;

                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    if (cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)).equals(file.getPath())) {
                                        dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                                    }
                                }

                                cursor.close();
                            }

                            // Same toggle as the video branch, written as two arms: one searches a
                            // non-empty list, and the other adds straight away when the list is
                            // empty.
                            if (AlbumLauncher.favorites.size() > 0) {
                                int size = AlbumLauncher.favorites.size();

                                for (int i = 0; i < size; i++) {
                                    if (AlbumLauncher.favorites.get(i).path.equals(currentPath)) {
                                        AlbumLauncher.favorites.remove(i);

                                        favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                                        favoriteChanged = false;

                                        return;
                                    }
                                }

                                image.dateAdded = dateAdded;
                                image.duration = duration;
                                AlbumLauncher.favorites.add(image);
                                favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                                favoriteChanged = true;

                                animateFavoriteIcon();
                            } else {
                                image.dateAdded = dateAdded;
                                image.duration = duration;
                                AlbumLauncher.favorites.add(image);
                                favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                                favoriteChanged = true;

                                animateFavoriteIcon();
                            }
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_share");

                int position = imagePager.position;

                if (position >= 0 && position < imagePaths.size()) {
                    try {
                        currentPath = imagePaths.get(position);

                        if (currentPath.contains(".mp4")) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            Uri uri;
                            File file = new File(currentPath);

                            // If the file no longer exists, no stream is attached, but the chooser
                            // still opens with only the subject and empty text.
                            if (file.exists() && file.isFile()) {
                                if (Build.VERSION.SDK_INT >= 24) {
                                    intent.setType("video/mp4");
                                    uri = FileProvider.getUriForFile(ShowProductionImageActivity.this, getPackageName() + ".fileprovider", file);
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                } else {
                                    intent.setType("video/mp4");
                                    uri = Uri.fromFile(file);
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                }
                            }

                            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                            intent.putExtra(Intent.EXTRA_TEXT, "");
                            // NEW_TASK lets the chooser and the chosen target start as their own
                            // task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(intent, getResources().getString(R.string.image_share)));
                        } else {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            Uri uri;
                            File file = new File(currentPath);

                            if (file.exists() && file.isFile()) {
                                if (Build.VERSION.SDK_INT >= 24) {
                                    intent.setType("image/*");
                                    uri = getImageContentUri(ShowProductionImageActivity.this, file.getAbsolutePath());
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                } else {
                                    intent.setType("image/*");
                                    uri = Uri.fromFile(file);
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                }
                            }

                            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                            intent.putExtra(Intent.EXTRA_TEXT, "");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(intent, getResources().getString(R.string.image_share)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ShowProductionImageActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Asks for confirmation, then removes the current file from MediaStore and from disk,
        // drops it from the pager and from favorites, and refreshes the icons. The file is deleted
        // only if it still exists when the button is pressed.
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_delete");

                // Declared final so the dialog callback and the delayed runnable below can capture
                // the index that was current when the dialog opened.
                final int position = imagePager.position;

                if (position >= 0 && position < imagePaths.size()) {
                    currentPath = imagePaths.get(position);

                    AlertDialog.Builder builder = new AlertDialog.Builder(ShowProductionImageActivity.this);
                    if (currentPath.contains(".mp4")) {
                        builder.setMessage(R.string.delete_video);
                    } else {
                        builder.setMessage(R.string.delete_photo);
                    }
                    builder.setCancelable(false).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            try {
                                if (currentPath.contains(".mp4")) {
                                    // Stored in the file field, which onActivityResult also writes
                                    // to.
                                    file = new File(currentPath);

                                    if (file.exists()) {
                                        String[] columns = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};
                                        // Scans every video row to find the one whose DATA equals
                                        // this path, then deletes that row by its _ID. The loop
                                        // stops at the first match.
                                        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);

                                        if (cursor != null) {
                                            while (cursor.moveToNext()) {
                                                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                                                if (filePath.equals(file.getPath())) {
                                                    String videoId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                                                    getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID + "=" + videoId, null);
                                                    break;
                                                }
                                            }

                                            cursor.close();
                                        }

                                        // Starts an asynchronous media scan of the path. The file
                                        // itself is deleted immediately afterwards on this thread.
                                        new MediaScanner(getApplicationContext(), file.getPath());
                                        file.delete();

                                        // With more than one item, the list shrinks in place. With
                                        // only one item left, the viewer closes and the album
                                        // opens, because there would be nothing left to page to.
                                        if (imagePaths != null && imagePaths.size() > 1) {
                                            // Deleting the last item leaves no item to its right.
                                            // The adapter is therefore re-attached and the list
                                            // hidden, and 100 ms later the pager is moved to
                                            // position - 1; for example, deleting index 4 of 5
                                            // moves to index 3. The scroll-idle listener then
                                            // shows the list again.
                                            if (position == imagePaths.size() - 1) {
                                                imagePaths.remove(position);
                                                adapter.paths = imagePaths;
                                                adapter.notifyDataSetChanged();
                                                recyclerView.setAdapter(adapter);
                                                loadingDialog.show();
                                                recyclerView.setAlpha(0f);

                                                recyclerView.postDelayed(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        imagePager.position = position - 1;
                                                        imagePager.attach(recyclerView);
                                                    }
                                                }, 100);
                                            } else {
                                                // For any other index, the next item slides into the
                                                // same index, so the pager position does not need to
                                                // change.
                                                imagePaths.remove(position);
                                                adapter.paths = imagePaths;
                                                adapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            sendBroadcast(new Intent("finish_activity"));
                                            finish();
                                            AlbumLauncher.open(ShowProductionImageActivity.this, folderPath);
                                        }

                                        // Marks the visit as changed, so that leaving toward the
                                        // gallery broadcasts a reload.
                                        deleted = true;
                                    } else {
                                        // The file was already gone, so nothing is deleted and the
                                        // flag is not set.
                                        dialog.dismiss();
                                    }
                                } else {
                                    file = new File(currentPath);

                                    if (file.exists()) {
                                        String[] columns = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
                                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);

                                        if (cursor != null) {
                                            while (cursor.moveToNext()) {
                                                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                                                if (filePath.equals(file.getPath())) {
                                                    String imageId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                                                    getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=" + imageId, null);
                                                    break;
                                                }
                                            }

                                            cursor.close();
                                        }

                                        new MediaScanner(getApplicationContext(), file.getPath());
                                        file.delete();

                                        // Location text is stored in the default preferences under
                                        // the image path as key. The entry is removed so that no
                                        // address is left behind for a deleted path.
                                        if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getString(currentPath, null) != null) {
                                            PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().remove(currentPath).apply();
                                        }

                                        if (imagePaths != null && imagePaths.size() > 1) {
                                            if (position == imagePaths.size() - 1) {
                                                imagePaths.remove(position);
                                                adapter.paths = imagePaths;
                                                adapter.notifyDataSetChanged();
                                                recyclerView.setAdapter(adapter);
                                                loadingDialog.show();
                                                recyclerView.setAlpha(0f);

                                                recyclerView.postDelayed(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        imagePager.position = position - 1;
                                                        imagePager.attach(recyclerView);
                                                    }
                                                }, 100);
                                            } else {
                                                imagePaths.remove(position);
                                                adapter.paths = imagePaths;
                                                adapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            sendBroadcast(new Intent("finish_activity"));
                                            finish();
                                            AlbumLauncher.open(ShowProductionImageActivity.this, folderPath);
                                        }

                                        deleted = true;
                                    } else {
                                        dialog.dismiss();
                                    }
                                }

                                // Removes the deleted path from favorites. It breaks right after
                                // the removal, so the cached size is not used past the change.
                                if (AlbumLauncher.favorites.size() > 0) {
                                    int size = AlbumLauncher.favorites.size();

                                    for (int i = 0; i < size; i++) {
                                        if (AlbumLauncher.favorites.get(i).path.equals(currentPath)) {
                                            AlbumLauncher.favorites.remove(i);
                                            break;
                                        }
                                    }
                                }

                                // Refreshes the icons for whatever item now sits at the pager
                                // index.
                                updateFavoriteIcon();
                                updateBeautyIcon();
                                updateEditIcon();
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling also clears deleted, so a delete from earlier in the same
                            // visit no longer triggers a reload on exit.
                            deleted = false;
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    Toast.makeText(ShowProductionImageActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        CommonHelper.verifySignature(PackageChecker.isExpectedPackage(getPackageName()), this);

        if (PackageChecker.isExpectedPackage(getPackageName())) {
            // Attached only for the expected package, because only that layout has the beauty
            // button.
            beautyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = imagePager.position;

                    if (position >= 0 && position < imagePaths.size()) {
                        currentPath = imagePaths.get(position);

                        // Detects an image by a known extension, in either all-lowercase or
                        // all-uppercase, appearing anywhere in the path. Other paths, including
                        // .mp4 videos, are ignored without any message.
                        boolean isImage = false;
                        String[] imageFormatTypes = new String[]{".jpg", ".png", ".bmp", ".gif", ".JPG", ".PNG", ".BMP", ".GIF"};

                        for (int i = 0; i < imageFormatTypes.length; i++) {
                            if (currentPath.contains(imageFormatTypes[i])) {
                                isImage = true;
                                break;
                            }
                        }

                        if (isImage) {
                            MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_cilck_beauty");

                            String appFolderName = null;

                            // The output folder is a DCIM subfolder chosen by package name, and it
                            // is created if it is missing.
                            if ("com.camera.hd.photo".equals(getPackageName())) {
                                appFolderName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "s9 camera";
                            } else if ("com.selfiecam.photoeditor".equals(getPackageName())) {
                                appFolderName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "SelfieCam";
                            }

                            File appFolder = new File(appFolderName);

                            if (!appFolder.exists()) {
                                appFolder.mkdirs();
                            }

                            // The output name is the current time in milliseconds plus ".jpg". The
                            // path is kept in pendingEditPath so that onActivityResult can find
                            // the result.
                            File file = new File(appFolder, System.currentTimeMillis() + ".jpg");
                            pendingEditPath = file.getAbsolutePath();

                            // Request code 2 is the one onActivityResult handles.
                            BeautyActivity.start(ShowProductionImageActivity.this, currentPath, pendingEditPath, 2, "single_image_to_beauty");
                        }
                    }
                }
            });
        }

        // Same flow as the beauty button: an extension check, a DCIM output folder and a
        // timestamped file name. The only difference is that it starts the image editor, also with
        // request code 2.
        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = imagePager.position;

                if (position >= 0 && position < imagePaths.size()) {
                    currentPath = imagePaths.get(position);

                    boolean isImage = false;
                    String[] imageFormatTypes = new String[]{".jpg", ".png", ".bmp", ".gif", ".JPG", ".PNG", ".BMP", ".GIF"};

                    for (int i = 0; i < imageFormatTypes.length; i++) {
                        if (currentPath.contains(imageFormatTypes[i])) {
                            isImage = true;
                            break;
                        }
                    }

                    if (isImage) {
                        MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_cilck_edit");

                        String appFolderName = null;

                        if ("com.camera.hd.photo".equals(getPackageName())) {
                            appFolderName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "s9 camera";
                        } else if ("com.selfiecam.photoeditor".equals(getPackageName())) {
                            appFolderName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "SelfieCam";
                        }

                        File appFolder = new File(appFolderName);

                        if (!appFolder.exists()) {
                            appFolder.mkdirs();
                        }

                        File file = new File(appFolder, System.currentTimeMillis() + ".jpg");
                        pendingEditPath = file.getAbsolutePath();

                        EditImageActivity.start(ShowProductionImageActivity.this, currentPath, pendingEditPath, 2, "single_image_to_edit");
                    }
                }
            }
        });

        // Shows a details dialog for the current item. For videos, every field comes from the
        // MediaStore row. For images, the width and height are decoded from the file and the other
        // fields come from MediaStore.
        detailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_info");

                int position = imagePager.position;

                if (position >= 0 && position < imagePaths.size()) {
                    currentPath = imagePaths.get(position);

                    Cursor cursor;

                    if (currentPath.contains(".mp4")) {
                        String[] columns = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_TAKEN};
                        // This finds the video's metadata by scanning all rows for a DATA match.
                        // The fields are cleared first, so they stay empty if nothing matches.
                        cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);

                        File file = new File(currentPath);
                        displayName = null;
                        dateTaken = null;
                        fileSize = null;
                        imageWidth = null;
                        imageHeight = null;
                        durationMillis = 0L;
                        filePath = null;

                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String dataPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                                if (dataPath.equals(file.getPath())) {
                                    displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                                    dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                                    fileSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                    imageWidth = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
                                    imageHeight = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));
                                    durationMillis = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                    filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                }
                            }

                            cursor.close();
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(ShowProductionImageActivity.this);
                        View view = View.inflate(ShowProductionImageActivity.this, R.layout.dialog_image_detail, null);
                        builder.setView(view);
                        TextView title = (TextView) view.findViewById(R.id.title);
                        TextView address = (TextView) view.findViewById(R.id.address);
                        address.setVisibility(View.GONE);
                        TextView time = (TextView) view.findViewById(R.id.time);
                        TextView width = (TextView) view.findViewById(R.id.width);
                        TextView height = (TextView) view.findViewById(R.id.height);
                        TextView duration = (TextView) view.findViewById(R.id.duration);
                        duration.setVisibility(View.VISIBLE);
                        TextView size = (TextView) view.findViewById(R.id.size);
                        TextView path = (TextView) view.findViewById(R.id.path);
                        final LinearLayout ok = (LinearLayout) view.findViewById(R.id.ok);

                        // Removes the extension from the display name, for example "IMG_01.jpg"
                        // becomes "IMG_01". If no row matched, the title shows "null".
                        if (displayName != null && displayName.contains(".")) {
                            displayName = displayName.substring(0, displayName.lastIndexOf("."));
                        }
                        title.setText(getResources().getString(R.string.image_title) + ": " + displayName);

                        // DATE_TAKEN is parsed as epoch milliseconds. A null or non-numeric value
                        // throws NumberFormatException, and the row then shows "failure".
                        try {
                            time.setText(getResources().getString(R.string.image_time) + ": " + dateFormat.format(Long.valueOf(dateTaken)));
                        } catch (Resources.NotFoundException | NumberFormatException e) {
                            time.setText(getResources().getString(R.string.image_time) + ": failure");
                        }

                        width.setText(getResources().getString(R.string.image_width) + ": " + imageWidth);
                        height.setText(getResources().getString(R.string.image_height) + ": " + imageHeight);
                        duration.setText(getResources().getString(R.string.video_duration) + ": " + durationFormat.format(new Date(durationMillis)));

                        if (fileSize != null) {
                            // Uses integer division, with megabytes shown only above 1024 KB. For
                            // example, 3,500,000 bytes is 3417 KB, which is more than 1024, so it
                            // shows "3 MB". 900,000 bytes shows "878 KB".
                            if (Long.valueOf(fileSize) / 1024 > 1024) {
                                size.setText(getResources().getString(R.string.image_size) + ": " + Long.valueOf(fileSize) / 1024 / 1024 + " MB");
                            } else {
                                size.setText(getResources().getString(R.string.image_size) + ": " + Long.valueOf(fileSize) / 1024 + " KB");
                            }
                        } else {
                            size.setText(getResources().getString(R.string.image_size) + ": failure");
                        }

                        path.setText(getResources().getString(R.string.image_path) + ": " + filePath);

                        final Dialog dialog = builder.create();

                        ok.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        builder.setCancelable(true);
                        dialog.show();
                    } else {
                        // Fills options.outWidth and options.outHeight from the file header. A
                        // file that cannot be decoded leaves the values the decoder reports, often
                        // -1.
                        BitmapFactory.decodeFile(currentPath, options);
                        imageWidth = String.valueOf(options.outWidth);
                        imageHeight = String.valueOf(options.outHeight);

                        options.inJustDecodeBounds = false;
                        String[] columns = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_TAKEN};
                        cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);

                        File file = new File(currentPath);
                        displayName = null;
                        dateTaken = null;
                        fileSize = null;
                        filePath = null;

                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String dataPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                                if (dataPath.equals(file.getPath())) {
                                    displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                                    dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                                    fileSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                                    filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                }
                            }

                            cursor.close();
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(ShowProductionImageActivity.this);
                        View view = View.inflate(ShowProductionImageActivity.this, R.layout.dialog_image_detail, null);
                        builder.setView(view);
                        TextView title = (TextView) view.findViewById(R.id.title);
                        TextView time = (TextView) view.findViewById(R.id.time);
                        TextView address = (TextView) view.findViewById(R.id.address);
                        TextView width = (TextView) view.findViewById(R.id.width);
                        TextView height = (TextView) view.findViewById(R.id.height);
                        TextView duration = (TextView) view.findViewById(R.id.duration);
                        duration.setVisibility(View.GONE);
                        TextView size = (TextView) view.findViewById(R.id.size);
                        TextView path = (TextView) view.findViewById(R.id.path);
                        final LinearLayout ok = (LinearLayout) view.findViewById(R.id.ok);

                        if (displayName != null && displayName.contains(".")) {
                            displayName = displayName.substring(0, displayName.lastIndexOf("."));
                        }
                        title.setText(getResources().getString(R.string.image_title) + ": " + displayName);

                        try {
                            time.setText(getResources().getString(R.string.image_time) + ": " + dateFormat.format(Long.valueOf(dateTaken)));
                        } catch (Resources.NotFoundException | NumberFormatException e) {
                            time.setText(getResources().getString(R.string.image_time) + ": failure");
                        }

                        // The address row appears only when location tags are enabled. Its text
                        // comes from the preference keyed by the image path, with a default
                        // message when no value is stored.
                        if (locationTagsEnabled) {
                            address.setVisibility(View.VISIBLE);
                            address.setText(getResources().getString(R.string.image_address) + ": "
                                    + PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getString(currentPath, getResources().getString(R.string.image_no_address)));
                        } else {
                            address.setVisibility(View.GONE);
                        }

                        width.setText(getResources().getString(R.string.image_width) + ": " + imageWidth);
                        height.setText(getResources().getString(R.string.image_height) + ": " + imageHeight);

                        if (fileSize != null) {
                            if (Long.valueOf(fileSize) / 1024 > 1024) {
                                size.setText(getResources().getString(R.string.image_size) + ": " + Long.valueOf(fileSize) / 1024 / 1024 + " MB");
                            } else {
                                size.setText(getResources().getString(R.string.image_size) + ": " + Long.valueOf(fileSize) / 1024 + " KB");
                            }
                        } else {
                            size.setText(getResources().getString(R.string.image_size) + ": failure");
                        }

                        path.setText(getResources().getString(R.string.image_path) + ": " + filePath);

                        final Dialog dialog = builder.create();

                        ok.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        builder.setCancelable(true);
                        dialog.show();
                    }
                } else {
                    Toast.makeText(ShowProductionImageActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        CommonHelper.checkUpdate(this);

        rateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRateDialog(false);
            }
        });

        // Hides the status bar. Clearing the window background avoids drawing under the
        // full-screen pager.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(null);

        // The receiver lets other screens close this activity, turn double-tap on the pager on or
        // off, and start playback of the current video.
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish_production_activity");
        filter.addAction("image_double_tab_enable");
        filter.addAction("image_double_tab_disable");
        filter.addAction("play_video");
        filter.addAction("receiver_finish");
        AppReceivers.register(this, actionReceiver, filter);

        // Read after the detail handler is attached but before any click can happen, so the dialog
        // always sees the stored setting.
        locationTagsEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preference_location_tags", false);

        // The automatic rate prompt runs only for the non-expected package. It uses the stored
        // day-of-year and year of the last prompt, and defaults to today when nothing is stored
        // yet, so the first run sees a gap of 0 days.
        if (!PackageChecker.isExpectedPackage(getPackageName())) {
            calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_YEAR);
            int year = calendar.get(Calendar.YEAR);

            int lastDay = PreferenceManager.getDefaultSharedPreferences(this).getInt("show_rate_dialog_day", day);
            int lastYear = PreferenceManager.getDefaultSharedPreferences(this).getInt("show_rate_dialog_year", year);
            boolean hadShowRateDialog = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("had_show_rate_dialog", false);
            boolean hadGoGooglePlayRate = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("had_goto_google_play_rate", false);

            // In a new year, the flags and the stored day and year are reset. lastDay keeps the
            // value read earlier, so for example a stored day of 360 and a current day of 2 give a
            // negative gap, and the 5-entry branch applies.
            if (year > lastYear) {
                sendBroadcast(new Intent("reset_enter_production_activity_count"));
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_show_rate_dialog", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_goto_google_play_rate", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_day", calendar.get(Calendar.DAY_OF_YEAR)).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_year", calendar.get(Calendar.YEAR)).apply();
            }

            // Once the user has gone to the store from an automatic prompt, no further automatic
            // prompts are shown.
            if (!hadGoGooglePlayRate) {
                enterCount = PreferenceManager.getDefaultSharedPreferences(this).getInt("enter_production_activity_count", 0);

                // If at least two days have passed since the stored day (for example stored 100,
                // today 103), the entry count is reset by broadcast and the shown flag is cleared.
                // The prompt then opens only if the count read before the reset is exactly 10 and
                // hadShowRateDialog was false when read.
                if (day - lastDay >= 2) {
                    sendBroadcast(new Intent("reset_enter_production_activity_count"));
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_show_rate_dialog", false).apply();

                    if (enterCount == 10 && !hadShowRateDialog) {
                        showRateDialog(true);
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_show_rate_dialog", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_day", calendar.get(Calendar.DAY_OF_YEAR)).apply();
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_year", calendar.get(Calendar.YEAR)).apply();
                    }
                } else {
                    // Within two days of the stored day, the prompt opens at exactly 5 entries if
                    // it has not been shown. Showing it stores today as the new reference day.
                    if (enterCount == 5 && !hadShowRateDialog) {
                        showRateDialog(true);
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_show_rate_dialog", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_day", calendar.get(Calendar.DAY_OF_YEAR)).apply();
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_year", calendar.get(Calendar.YEAR)).apply();
                    }
                }
            }
        }
    }

    // Looks up the MediaStore content URI of an image file, inserting a new entry when none exists
    static Uri getImageContentUri(Context context, String absolutePath) {
        // Selects by exact DATA match, so the path has to match the stored column exactly.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            cursor.close();
            return Uri.withAppendedPath(baseUri, String.valueOf(id));
        } else if (new File(absolutePath).exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, absolutePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }

    /**
     * Shows the rate dialog for the running package. autoRate is true when it comes from the
     * automatic prompt in onCreate and false when it comes from the rate button, and it decides
     * which analytics event is sent and whether the store visit is remembered.
     */
    final void showRateDialog(final boolean autoRate) {
        View view = null;

        // Two package names use their own dialog layouts, and the third hands off to
        // RateStarHelper and returns before any dialog is built here.
        if (getPackageName().equals("com.camera.hd.photo")) {
            view = View.inflate(ShowProductionImageActivity.this, R.layout.dialog_rate, null);
        } else if (getPackageName().equals("com.nice.camera")) {
            view = View.inflate(ShowProductionImageActivity.this, R.layout.nice_dialog_rate, null);
        } else if (getPackageName().equals("com.selfiecam.photoeditor")) {
            MobclickAgent.onEvent(this, "gallery_click_like");
            RateStarHelper.show(this);
            return;
        }

        final Button rate = (Button) view.findViewById(R.id.rate);
        final TextView later = (TextView) view.findViewById(R.id.later);

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // Looks up the framework title divider by name and makes it transparent when the dialog
        // has one, so no line shows above the custom layout.
        int titleDividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(titleDividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }

        later.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the store page for this package.
                RateHelper.openMarket(ShowProductionImageActivity.this, ShowProductionImageActivity.this.getPackageName());

                // Only a store visit from the automatic prompt sets the flag that onCreate checks,
                // which stops further automatic prompts.
                if(autoRate) {
                    PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().putBoolean("had_goto_google_play_rate", true).apply();
                    MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_auto_rate");
                } else {
                    MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_rate");
                }

                dialog.dismiss();
            }
        });

        dialog.show();

        // The width is fixed at 306 dp converted to pixels, and the height follows the content.
        // Tapping outside the dialog does not close it.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = Math.round(DensityUtil.dpToPx(ShowProductionImageActivity.this, 306));
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setAttributes(layoutParams);

        MobclickAgent.onEvent(this, "gallery_click_like");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Spins the rate icon once around its Y axis over two seconds on each resume, and refreshes
     * the icons in case favorites changed in another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ShowProductionImageActivity");
        MobclickAgent.onResume(this);

        rotateAnimator = ObjectAnimator.ofFloat(rateImage, "rotationY", 0f, 60f, 120f, 180f, 240f, 300f, 360f);
        rotateAnimator.setDuration(2000);
        rotateAnimator.setRepeatCount(0);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnimator.start();

        updateFavoriteIcon();
        updateBeautyIcon();
        updateEditIcon();
    }

    /**
     * Handles the broadcast actions registered in onCreate. Actions are compared with equals, so
     * one with a null action would throw here.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();

                if (action.equals("finish_production_activity")) {
                    finish();
                } else if (action.equals("image_double_tab_enable")) {
                    // Turns double-tap handling on the pager view on or off, as other screens
                    // request.
                    recyclerView.doubleTapEnabled = true;
                } else if (action.equals("image_double_tab_disable")) {
                    recyclerView.doubleTapEnabled = false;
                } else if (action.equals("play_video")) {
                    try {
                        int position = imagePager.position;

                        if (position >= 0 && position < imagePaths.size()) {
                            currentPath = imagePaths.get(position);

                            if (currentPath.contains(".mp4")) {
                                Intent videoIntent = new Intent(ShowProductionImageActivity.this, VideoActivity.class);
                                videoIntent.putExtra("saved_media_file", currentPath);
                                videoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(videoIntent);
                                overridePendingTransition(R.anim.activity_in, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("receiver_finish")) {
                    finish();
                    sendBroadcast(new Intent("finish_activity"));
                }
            }
        }
    };

    /**
     * Shows the selected heart if the current path appears anywhere in the favorites list, and the
     * default heart otherwise. If the pager index is out of range, the icon is left as it is.
     */
    public final void updateFavoriteIcon() {
        int position = imagePager.position;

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
     * Only the expected package has a beauty icon. It is greyed out for .mp4 items because the
     * beauty button accepts only image extensions.
     */
    public final void updateBeautyIcon() {
        if (PackageChecker.isExpectedPackage(getPackageName())) {
            int position = imagePager.position;

            if (position >= 0 && position < imagePaths.size()) {
                currentPath = imagePaths.get(position);

                if (currentPath.contains(".mp4")) {
                    beautyIcon.setImageResource(R.drawable.beauty_icon_disabled);
                } else {
                    beautyIcon.setImageResource(R.drawable.beauty_icon);
                }
            }
        }
    }

    /**
     * Videos get the disabled edit icon. Images get the icon variant that matches the layout
     * chosen in onCreate.
     */
    public final void updateEditIcon() {
        int position = imagePager.position;

        if (position >= 0 && position < imagePaths.size()) {
            currentPath = imagePaths.get(position);

            if (currentPath.contains(".mp4")) {
                editIcon.setImageResource(R.drawable.unedit_icon);
            } else {
                if (!PackageChecker.isExpectedPackage(getPackageName())) {
                    editIcon.setImageResource(R.drawable.edit_icon);
                } else {
                    editIcon.setImageResource(R.drawable.camera_x_edit_icon);
                }
            }
        }
    }

    /**
     * A short pop effect: the heart scales up to 1.5 times and back in both axes over 500 ms.
     */
    public final void animateFavoriteIcon() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(favoriteIcon, "scaleX", 1.0F, 1.5F, 1.0F);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(favoriteIcon, "scaleY", 1.0F, 1.5F, 1.0F);
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    /**
     * The change flags are cleared here, so a reload broadcast on exit reflects only changes made
     * since the last resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShowProductionImageActivity");
        MobclickAgent.onPause(this);

        deleted = false;
        favoriteChanged = false;
    }

    /**
     * Saves the shared favorites list to the database when the activity stops. When the list is
     * empty, the stored table is left untouched.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (AlbumLauncher.favorites != null && AlbumLauncher.favorites.size() > 0) {
                SQLiteDatabase db = DatabaseHelper.getInstance(this).getWritableDatabase();
                // The table is dropped and recreated on each save, then refilled with one row per
                // favorite, so the database ends up mirroring the in-memory list.
                db.execSQL("DROP TABLE IF EXISTS favorite_table");
                db.execSQL("CREATE TABLE favorite_table (favorite_path varchar(20) primary key, favorite_time integer, favorite_duration integer);");

                int size = AlbumLauncher.favorites.size();

                for (int i = 0; i < size; i++) {
                    ContentValues values = new ContentValues();
                    values.put("favorite_path", AlbumLauncher.favorites.get(i).path);
                    values.put("favorite_time", AlbumLauncher.favorites.get(i).dateAdded);
                    values.put("favorite_duration", AlbumLauncher.favorites.get(i).duration);
                    db.insert("favorite_table", null, values);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the receiver that onCreate registered, and stops the rate-icon animation if it
     * is still running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }

        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    /**
     * Back follows the same rule as the back-to-gallery button, except that the main-screen case
     * only closes the viewer without opening the album. Returning true consumes the key, and every
     * other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_select_image_from_gallery", false)) {
                PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().putBoolean("is_reload_image_from_sdcard", true).apply();

                if (deleted || favoriteChanged) {
                    sendBroadcast(new Intent("reload_image_from_sdcard"));
                }

                finish();
                overridePendingTransition(0, R.anim.activity_out);
            } else {
                PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().putBoolean("is_reload_image_from_sdcard", false).apply();

                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }

            isKeyDown = true;
        } else {
            isKeyDown = super.onKeyDown(keyCode, event);
        }

        return isKeyDown;
    }

    /**
     * Picks up the output of the beauty or edit activity. If the file exists, it is inserted at
     * index 0 and the pager jumps to it after 100 ms while the list is hidden.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 is the code the beauty and edit buttons use when they start those
        // activities.
        if (2 == requestCode) {
            if (pendingEditPath != null) {
                file = new File(pendingEditPath);

                if (file.exists()) {
                    imagePaths.add(0, pendingEditPath);
                    adapter.paths = imagePaths;
                    adapter.notifyDataSetChanged();
                    recyclerView.setAdapter(adapter);
                    loadingDialog.show();
                    recyclerView.setAlpha(0f);

                    recyclerView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            imagePager.position = 0;
                            imagePager.attach(recyclerView);
                            loadingDialog.dismiss();
                            recyclerView.setAlpha(1f);
                        }
                    }, 100);
                } else {
                    // The editor may have saved a PNG instead, so the same name is tried with
                    // ".png", for example "<millis>.jpg" becomes "<millis>.png". If neither
                    // exists, the list is left unchanged.
                    pendingEditPath = pendingEditPath.replace(".jpg", ".png");

                    file = new File(pendingEditPath);
                    if (file.exists()) {
                        imagePaths.add(0, pendingEditPath);
                        adapter.paths = imagePaths;
                        adapter.notifyDataSetChanged();
                        recyclerView.setAdapter(adapter);
                        loadingDialog.show();
                        recyclerView.setAlpha(0f);

                        recyclerView.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                imagePager.position = 0;
                                imagePager.attach(recyclerView);
                                loadingDialog.dismiss();
                                recyclerView.setAlpha(1f);
                            }
                        }, 100);
                    }
                }

                // Sent whenever an edit was launched from here, even if no output file was found.
                sendBroadcast(new Intent("reload_image_from_sdcard"));
            }

            // Any result code other than 17 broadcasts requests for this viewer and the other
            // listening screens to finish.
            if (resultCode != 17) {
                sendBroadcast(new Intent("finish_production_activity"));
                sendBroadcast(new Intent("finish_activity"));
            }
        }
    }

    /**
     * Asks the system media scanner to rescan one path. Each instance connects, scans once and
     * disconnects.
     */
    static final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection scanner;
        private String path;

        public MediaScanner(Context context, String result) {
            path = result;
            scanner = new MediaScannerConnection(context, this);
            // connect returns immediately. The scan itself starts in onMediaScannerConnected, once
            // the connection is up.
            scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner infer the type from the file extension.
            scanner.scanFile(path, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Disconnects after the single scan finishes, which releases the connection to the
            // scanner service.
            scanner.disconnect();
        }
    }
}
