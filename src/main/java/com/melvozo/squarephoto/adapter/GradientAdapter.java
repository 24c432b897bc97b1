/*
 * Shows every file in the directory given by BackgroundAssets.getBgTypeThreePath as a Glide
 * thumbnail and marks the selected one with a check icon. Counting, binding and tapping each list
 * that directory again and index the result by position. A tap on an item below
 * BackgroundData.gradientCount broadcasts a set_background_gradient Intent with the file's full
 * path and its position. The tap then records the selection and rebinds all items.
 */
package com.melvozo.squarephoto.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinelin.imageeditlibrary.editimage.assets.BackgroundAssets;
import com.melvozo.squarephoto.BackgroundData;
import com.melvozo.squarephoto.R;

import java.io.File;

public final class GradientAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * -1 matches no position, so nothing is marked until an item is tapped or this field is set.
     */
    public int selectedPosition = -1;
    public Context context;
    public Intent broadcastIntent;
    public String[] fileNames;

    public GradientAdapter(Context context) {
        this.context = context;
        fileNames = listImages(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bg_gradient, parent, false);
        return new GradientViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        GradientViewHolder viewHolder = (GradientViewHolder) holder;

        if (position == selectedPosition) {
            //This `position` is selected.
            if (viewHolder.chooseIcon.getVisibility() == View.INVISIBLE) {
                viewHolder.chooseIcon.setVisibility(View.VISIBLE);
            }
        } else {
            //Not `selected`.
            if (viewHolder.chooseIcon.getVisibility() == View.VISIBLE) {
                viewHolder.chooseIcon.setVisibility(View.INVISIBLE);
            }
        }

        String gradient = getImagePath(context, position);
        // thumbnail(0.1f) first shows a copy at a tenth of full size, and DiskCacheStrategy.ALL
        // keeps both the source and the resized image on disk, so scrolling back does not decode
        // the file again.
        Glide
                .with(context)
                .load(gradient)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .thumbnail(0.1f)
                .into(viewHolder.gradientView);

        viewHolder.gradientView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Items at or past gradientCount still show but ignore taps; for example, with a
                // count of 10 and 12 files, positions 10 and 11 do nothing.
                if (position < BackgroundData.gradientCount) {
                    if (broadcastIntent == null) {
                        broadcastIntent = new Intent("set_background_gradient");
                    }
                    // The path is worked out again when the item is tapped, so this relies on the
                    // directory listing keeping the order it had when the item was bound.
                    broadcastIntent.putExtra("gradient", getImagePath(context, position));
                    broadcastIntent.putExtra("position", position);
                    context.sendBroadcast(broadcastIntent);
                    if (selectedPosition != position) {
                        selectedPosition = position;
                    }
                    // The rebind moves the check icon, because visibility changes only in
                    // onBindViewHolder.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Lists the directory on each call, and the result is zero when hasBgTypeThree reports no
        // background assets.
        return listImages(context).length;
    }

    /**
     * Returns an empty array when hasBgTypeThree is false, so a missing directory gives an empty
     * list rather than a failure; otherwise the names come from File.list, whose order the
     * platform does not define.
     */
    private static String[] listImages(Context context) {
        String path = BackgroundAssets.getBgTypeThreePath(context);
        String[] files = new String[0];
        if (BackgroundAssets.hasBgTypeThree(context)) {
            File dir = new File(path);
            files = dir.list();
        }
        return files;
    }

    /**
     * Joins the directory path and the name at position with the platform separator; for example,
     * directory /a/bg and name g.png give /a/bg/g.png, and a position past the listing throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getImagePath(Context context, int position) {
        String[] files = listImages(context);
        return BackgroundAssets.getBgTypeThreePath(context) + File.separator + files[position];
    }

    public final class GradientViewHolder extends RecyclerView.ViewHolder {
        ImageView gradientView;
        View chooseIcon;

        public GradientViewHolder(View view) {
            super(view);
            gradientView = (ImageView) view.findViewById(R.id.gradient);
            chooseIcon = view.findViewById(R.id.iv_choose);
        }
    }
}
