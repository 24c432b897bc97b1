/*
 * Reuses the single selector's grid and result path, switching the adapter into select mode and
 * showing the confirm button. On each reported count change, the listener trims an over-limit pick
 * and rebuilds selectedIndices from the images list. It then rebinds the grid and relabels the
 * confirm button. Confirm copies the chosen paths into the static list and returns a copy of it.
 */
package com.gallery.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gallery.editimagesingleselector.ImageSingleSelectorActivity;
import com.image.singleselector.R;
import com.image.singleselector.adapter.ImageGridAdapter;
import com.image.singleselector.entry.Image;

import java.util.ArrayList;

/**
 * Picks 1 to MAX_COUNT photos: taps toggle them, confirm answers RESULT_OK with the string list
 * "select_result" = the chosen paths in the order they were tapped; selectedImages keeps them.
 */
public class ImageSelectorActivity extends ImageSingleSelectorActivity {

    public static final int MAX_COUNT = 9;

    public static ArrayList<String> selectedImages = new ArrayList<>();

    private TextView confirmButton;

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate builds the adapter and the grid first, so adapter is already set below.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_selector_title)).setText(getString(R.string.selector_multi_title, MAX_COUNT));
        confirmButton = (TextView) findViewById(R.id.btn_selector_confirm);
        confirmButton.setVisibility(View.VISIBLE);
        // Stays disabled until at least one photo is chosen.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh list each time, so paths from an earlier run do not carry over.
                selectedImages = new ArrayList<>();
                for (Image image : adapter.selectedImages) {
                    selectedImages.add(image.path);
                }
                // The result gets its own copy, so later changes to the static list do not reach
                // it.
                finishWithResult(new ArrayList<>(selectedImages));
            }
        });
        adapter.selectMode = true;
        adapter.countListener = new ImageGridAdapter.OnSelectCountListener() {
            @Override
            public void onCountChanged(int cnt) {
                // The code treats cnt as the new list size and removes index cnt - 1: with
                // MAX_COUNT 9, a tenth pick removes index 9.
                if (cnt > MAX_COUNT) {
                    // the tap that went over the limit is undone; the rebind clears its mark
                    adapter.selectedImages.remove(cnt - 1);
                    Toast.makeText(ImageSelectorActivity.this, getString(R.string.selector_max_tips, MAX_COUNT), Toast.LENGTH_SHORT).show();
                }
                adapter.selectedIndices = new ArrayList<>();
                for (int i = 0; i < adapter.images.size(); i++) {
                    // Only items of mediaType 1 are marked; selectedIndices holds their positions
                    // in images.
                    if (adapter.images.get(i).mediaType == 1 && adapter.selectedImages.contains(adapter.images.get(i))) {
                        adapter.selectedIndices.add(i);
                    }
                }
                adapter.notifyDataSetChanged();
                int count = adapter.selectedImages.size();
                confirmButton.setEnabled(count > 0);
                // With 3 chosen the label is the confirm text plus " (3)"; with none it is the
                // plain text.
                confirmButton.setText(count > 0 ? getString(R.string.selector_confirm) + " (" + count + ")" : getString(R.string.selector_confirm));
            }
        };
    }
}
