/*
 * Shows sticker thumbnails for the strings in paths, loads them with Glide and reports a tapped
 * sticker's path to the StickerFragment. assetMode chooses how each path is read: as a name under
 * the app's assets folder, or as a location Glide loads as given. The caller fills paths and sets
 * assetMode, and the adapter only reads them when rows are counted or bound.
 */
package com.telvivo.photolib.collage.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.edit.StickerFragment;

import java.util.ArrayList;
import java.util.List;

public final class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read at bind time for every row, so all entries in paths are treated the same way.
     */
    public boolean assetMode;
    /**
     * getItemCount reads this list's size on each call, so changes show only after the adapter is
     * notified.
     */
    public List<String> paths = new ArrayList<>();

    StickerFragment listener;

    public StickerAdapter(StickerFragment listener) {
        this.listener = listener;
    }


    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.view_sticker_item, viewGroup, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        StickerViewHolder holder = (StickerViewHolder) viewHolder;
        final String path = paths.get(position);
        if (this.assetMode) {
            Glide.with(listener).load(Uri.parse("file:///android_asset/" + path)).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(holder.thumbnail);
        } else {
            Glide.with(listener).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(holder.thumbnail);
        }

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the string exactly as stored in paths, without the asset prefix added for
                // loading.
                listener.addSticker(path);
            }
        });
    }

    public final class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public StickerViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.img);
        }
    }
}
