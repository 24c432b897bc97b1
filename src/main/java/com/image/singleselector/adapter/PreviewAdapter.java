/*
 * Pages through a list of media paths as full-screen zoomable images, one card per path. A path
 * containing ".mp4" counts as a video: a video icon is shown, tapping it broadcasts "play_video",
 * and touches on the image are consumed so it can't be zoomed. Images are fitted to the screen,
 * with a thumbnail at 10% of full size loaded first.
 */
package com.image.singleselector.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.image.singleselector.R;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

/**
 * 预览照片界面的适配器
 */
public final class PreviewAdapter extends RecyclerView.Adapter {
    /**
     * Overwritten on every bind, so it holds the most recently bound path, which need not be the
     * page on screen.
     */
    String currentPath;
    public ArrayList<String> paths = new ArrayList<>();
    Context context;

    public PreviewAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getItemCount() {
        // The constructor replaces the default list, so a null paths argument makes this call
        // throw.
        return this.paths.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_card_item, viewGroup, false);
        return new PreviewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        PreviewHolder holder = (PreviewHolder) viewHolder;
        currentPath = paths.get(i);

        // A null path skips binding, leaving whatever the recycled holder last showed.
        if (currentPath != null) {

            if (currentPath.contains(".mp4")) {
                holder.videoIcon.setVisibility(View.VISIBLE);
                holder.videoIcon.setBackgroundResource(R.drawable.video_icon);
            } else {
                holder.videoIcon.setVisibility(View.GONE);
                // A resource id of 0 removes the background set for videos, so a reused holder
                // shows no icon.
                holder.videoIcon.setBackgroundResource(0);
            }

            try {
                // thumbnail(0.1f) shows a 10% preview until the full image arrives; an
                // IllegalArgumentException from the load is printed and the card stays without an
                // image.
                Glide.with(context).load(currentPath).fitCenter().diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate().thumbnail(0.1f).into(holder.image);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // videos are not zoomable, so their touches are consumed here
            final boolean isVideo = currentPath.contains(".mp4");
            // Returning true swallows every touch so the zoom view never sees a gesture; returning
            // false lets normal images pan and zoom.
            holder.image.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // This uses the path bound to this holder, captured at bind time.
                    return isVideo;
                }
            });

            holder.videoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The broadcast carries no path, so the receiver has to work out which video
                    // to play.
                    context.sendBroadcast(new Intent("play_video"));
                }
            });

        }
    }

    public final class PreviewHolder extends RecyclerView.ViewHolder {
        public ImageViewTouch image;
        public ImageView videoIcon;

        public PreviewHolder(View view) {
            super(view);
            this.image = (ImageViewTouch) view.findViewById(R.id.imageView);
            // FIT_TO_SCREEN scales each image to fit the view before any zoom.
            this.image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            this.image.setScaleType(ImageView.ScaleType.CENTER);
            this.videoIcon = (ImageView) view.findViewById(R.id.video_icon);
        }
    }


}
