/*
 * Creates the grid adapter with an empty list. A worker thread then queries the media store for
 * image paths, names and add times, newest first, and passes the list to LoadImagesTask on the UI
 * thread. A tap wraps one path in a list and leaves through finishWithResult, which the
 * multi-select subclass also uses. The adapter and its click listener exist before setupGrid runs,
 * since the span lookup and the loader both read the adapter.
 */
package com.gallery.editimagesingleselector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.image.singleselector.R;
import com.image.singleselector.adapter.ImageGridAdapter;
import com.image.singleselector.adapter.LoadImagesTask;
import com.image.singleselector.entry.Image;

import java.util.ArrayList;

/**
 * Picks one photo of the device; answers RESULT_OK with the string list "select_result" = [path],
 * or RESULT_CANCELED on back.
 */
public class ImageSingleSelectorActivity extends AppCompatActivity {

    public static final String SELECT_RESULT = "select_result";

    protected ImageGridAdapter adapter;

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImageSingleSelectorActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_single_selector);
        findViewById(R.id.btn_selector_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        adapter = new ImageGridAdapter(this);
        adapter.images = new ArrayList<>();
        adapter.itemClickListener = new ImageGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Even a single pick is answered as a list, so both selectors fill the same extra
                // the same way.
                ArrayList<String> result = new ArrayList<>();
                result.add(adapter.images.get(pos).path);
                finishWithResult(result);
            }
        };
        setupGrid((RecyclerView) findViewById(R.id.rv_selector_images));
    }

    /**
     * A 4-column grid whose day headers span the row, filled with the device's photos, newest first.
     */
    private void setupGrid(RecyclerView recyclerView) {
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 is a header and takes all 4 spans; each photo takes 1 span, so four
                // photos fill a row under it.
                return adapter.getItemViewType(position) == 0 ? 4 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Image> photos = new ArrayList<>();
                // Columns are read by index in projection order: 0 is the file path, 1 the display
                // name, 2 DATE_ADDED (seconds since the epoch).
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED},
                        null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                // The query may return null; the loader then runs with an empty list.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        // Rows without a file path are skipped.
                        if (path != null) {
                            photos.add(new Image(path, cursor.getLong(2), cursor.getString(1), 0));
                        }
                    }
                    cursor.close();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have finished during the query; the list is then
                        // dropped.
                        if (!isFinishing()) {
                            new LoadImagesTask(adapter, photos).execute();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Used both by the tap here and by the subclass's confirm button.
     */
    protected void finishWithResult(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(SELECT_RESULT, paths);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back always cancels, even when photos are already marked in multi-select mode.
        setResult(RESULT_CANCELED);
        finish();
    }
}
