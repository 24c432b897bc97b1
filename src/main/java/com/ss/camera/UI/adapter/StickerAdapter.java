/*
 * Shows sticker thumbnails in a RecyclerView, loading each path from the app's assets or as a file
 * path depending on assetMode, and marks the last tapped row with a background. A tap decodes the
 * full sticker into a Bitmap from the same source and hands it to the listener with its position.
 * It then records that position and rebinds every row, so only that row keeps the highlight. paths
 * must be assigned before the adapter is attached, because the constructor leaves it null.
 */
package com.ss.camera.UI.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selfiecam.photoeditor.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class StickerAdapter extends RecyclerView.Adapter {

    private Context context;
    public List<String> paths;
    /**
     * Selects how entries in paths are read: true treats them as asset-relative names and false as
     * file system paths. It must match what paths holds.
     */
    public boolean assetMode;
    AssetManager assets;
    public OnStickerSelectedListener listener;
    /**
     * Index of the highlighted sticker. -1 matches no position, so nothing is highlighted until
     * the first tap.
     */
    int selectedPosition = -1;

    public StickerAdapter(Context context) {
        this.context = context;
        assets = context.getAssets();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof StickerViewHolder) {
            String path;
            if (assetMode) {
                path = paths.get(position);
                Glide
                        .with(context)
                        .load(Uri.parse("file:///android_asset/" + path))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .dontAnimate()
                        .placeholder(R.drawable.sticker_place_holder_icon)
                        .into(((StickerViewHolder) holder).imageView);
            } else {
                Glide
                        .with(context)
                        .load(paths.get(position))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .dontAnimate()
                        .placeholder(R.drawable.sticker_place_holder_icon)
                        .into(((StickerViewHolder) holder).imageView);
            }

            if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                if (position == selectedPosition) {
                    ((StickerViewHolder) holder).imageView.setBackgroundResource(R.drawable.camera2_item_sticker_sel);
                } else {
                    ((StickerViewHolder) holder).imageView.setBackgroundResource(0);
                }
            }
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bitmap stays null when the asset cannot be opened, and the listener
                        // is still called with null. BitmapFactory also returns null when a file
                        // cannot be decoded.
                        Bitmap bitmap = null;
                        if (assetMode) {
                            InputStream inputStream = null;
                            try {
                                inputStream = assets.open(paths.get(position));
                                bitmap = BitmapFactory.decodeStream(inputStream);
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            bitmap = BitmapFactory.decodeFile(paths.get(position));
                        }
                        listener.onStickerSelected(bitmap, position);
                        // The selection is stored after the listener runs, and
                        // notifyDataSetChanged then rebinds every row so the previous highlight is
                        // cleared.
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    final class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        StickerViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_sticker);
        }
    }

    public interface OnStickerSelectedListener {
        void onStickerSelected(Bitmap sticker, int stickerID);
    }
}
