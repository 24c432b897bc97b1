/*
 * Shows every file in the directory given by BackgroundAssets.getBgTypeFourPath as a Glide
 * thumbnail and marks the selected one with a check icon. The file list is not kept: counting,
 * binding and tapping each list the directory again and pick the name at the position. Tapping an
 * item below BackgroundData.textureCount sends a set_background_texture broadcast with the full
 * path and position. The tap then sets the selection and rebinds every item.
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

public final class TextureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * No position equals -1, so no texture is marked until one is tapped or a caller sets this
     * field.
     */
    public int selectedPosition = -1;
    public Context context;
    public Intent broadcastIntent;
    public String[] fileNames;

    public TextureAdapter(Context context) {
        this.context = context;
        fileNames = listTextures(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bg_texture, parent, false);
        return new TextureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TextureViewHolder viewHolder = (TextureViewHolder) holder;
        if (position == selectedPosition) {
            if (viewHolder.chooseIcon.getVisibility() == View.INVISIBLE) {
                viewHolder.chooseIcon.setVisibility(View.VISIBLE);
            }
        } else {
            if (viewHolder.chooseIcon.getVisibility() == View.VISIBLE) {
                viewHolder.chooseIcon.setVisibility(View.INVISIBLE);
            }
        }

        String texture = getTexturePath(context, position);
        // A tenth-size thumbnail appears first while the full image loads, and
        // DiskCacheStrategy.ALL keeps source and resized copies on disk for later binds.
        Glide.with(context)
                .load(texture)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .thumbnail(0.1f)
                .into(viewHolder.textureView);

        viewHolder.textureView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Files at or past textureCount are displayed but ignore taps; for example, with a
                // count of 8 and 9 files, only position 8 does nothing.
                if (position < BackgroundData.textureCount) {
                    if (broadcastIntent == null) {
                        broadcastIntent = new Intent("set_background_texture");
                    }
                    // The path is looked up again at tap time, which depends on the listing order
                    // matching the order used when the item was bound.
                    broadcastIntent.putExtra("texture", getTexturePath(context, position));
                    broadcastIntent.putExtra("position", position);
                    context.sendBroadcast(broadcastIntent);
                    if (selectedPosition != position) {
                        selectedPosition = position;
                    }
                    // Rebinding all items is what clears the icon on the texture chosen before.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Each call reads the directory, and the count is zero when hasBgTypeFour says the assets
        // are absent.
        return listTextures(context).length;
    }

    /**
     * Gives an empty array when hasBgTypeFour is false, so a missing directory leaves the list
     * empty; otherwise the names come from File.list in an order the platform does not define.
     */
    private static String[] listTextures(Context context) {
        String path = BackgroundAssets.getBgTypeFourPath(context);
        String[] files = new String[0];
        if (BackgroundAssets.hasBgTypeFour(context)) {
            File dir = new File(path);
            files = dir.list();
        }
        return files;
    }

    /**
     * Builds directory path, separator and file name; for example, /a/tx and t.jpg give
     * /a/tx/t.jpg, and a position past the listing throws ArrayIndexOutOfBoundsException.
     */
    public static String getTexturePath(Context context, int position) {
        String[] files = listTextures(context);
        return BackgroundAssets.getBgTypeFourPath(context) + File.separator + files[position];
    }

    public final class TextureViewHolder extends RecyclerView.ViewHolder {
        ImageView textureView;
        View chooseIcon;

        public TextureViewHolder(View view) {
            super(view);
            textureView = (ImageView) view.findViewById(R.id.texture);
            chooseIcon = view.findViewById(R.id.iv_choose);
        }
    }
}
