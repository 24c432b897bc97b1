/*
 * Lists sticker images for StickerFragment and, on a tap, builds a new StickerItem and adds it to
 * the fragment's StickerView. fromAssets decides whether Glide loads each path through the asset
 * URI root or as given, with disk caching off. The click handler sizes and centers the sticker,
 * sets up its matrix and its corner icon rectangles, and deselects the previous sticker. It then
 * stores the new sticker under the next index and marks the view dirty before redrawing.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment;
import com.brinelin.imageeditlibrary.editimage.view.StickerItem;
import com.brinelin.imageeditlibrary.editimage.view.StickerView;

import java.util.ArrayList;
import java.util.List;

public final class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One flag covers the whole list. When true, every path is prefixed with the asset URI root;
     * when false, each path is handed to Glide unchanged.
     */
    public boolean fromAssets;
    /**
     * The adapter reads this list but never modifies it, and its size is the item count.
     */
    public List<String> stickerPaths = new ArrayList<>();
    StickerFragment fragment;

    public StickerAdapter(StickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final int getItemCount() {
        return this.stickerPaths.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return 1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sticker_item, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerViewHolder viewHolder = (StickerViewHolder) holder;
        // Declared final so this bind's click listener captures the path. Each bind installs a
        // fresh listener, so a recycled holder never keeps an old path.
        final String path = this.stickerPaths.get(position);
        if (this.fromAssets) {
            Glide.with(this.fragment).load(Uri.parse("file:///android_asset/" + path)).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(viewHolder.imageView);
        } else {
            Glide.with(this.fragment).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(viewHolder.imageView);
        }
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                StickerFragment editFragment = StickerAdapter.this.fragment;
                if (editFragment.stickerView != null) {
                    StickerView stickerView = editFragment.stickerView;
                    Bitmap bitmap = editFragment.loadStickerBitmap(path);
                    stickerView.tempSticker = new StickerItem(stickerView.getContext());
                    StickerItem item = stickerView.tempSticker;
                    item.bitmap = bitmap;
                    item.srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    // Center the sticker in the view, at most half the view's width wide
                    int width = Math.min(bitmap.getWidth(), stickerView.getWidth() >> 1);
                    // Height keeps the bitmap's aspect ratio with integer maths. For example, a
                    // 400x200 bitmap in a 600-wide view gets width min(400, 300) = 300 and height
                    // 200*300/400 = 150.
                    int height = bitmap.getHeight() * width / bitmap.getWidth();
                    // Continuing the example with a 600x800 view: left = 300 - 150 = 150 and top =
                    // 400 - 75 = 325, so bodyRect is (150, 325, 450, 475).
                    int left = (stickerView.getWidth() >> 1) - (width >> 1);
                    int top = (stickerView.getHeight() >> 1) - (height >> 1);
                    item.bodyRect = new RectF(left, top, left + width, top + height);
                    item.matrix = new Matrix();
                    // The matrix translates first and then scales about bodyRect's top-left
                    // corner, so the bitmap's origin stays at that corner while its size shrinks
                    // to width by height. In the example both scale factors are 300/400 = 150/200
                    // = 0.75.
                    item.matrix.postTranslate(item.bodyRect.left, item.bodyRect.top);
                    item.matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight(), item.bodyRect.left,
                            item.bodyRect.top);
                    // Records the width shown at insertion, 300 in the example.
                    item.originalWidth = item.bodyRect.width();
                    item.selected = true;
                    item.borderRect = new RectF(item.bodyRect);
                    item.updateBounds();
                    item.iconX = new Rect(0, 0, StickerItem.deleteIcon.getWidth(),
                            StickerItem.deleteIcon.getHeight());
                    // The delete icon area is a 60-pixel square centred on the border's top-left
                    // corner, and the rotate area is centred on its bottom-right corner. The zoom
                    // and delete hit rectangles start as copies of these two.
                    item.deleteIconRect = new RectF(item.borderRect.left - 30.0F, item.borderRect.top - 30.0F, item.borderRect.left + 30.0F, item.borderRect.top + 30.0F);
                    item.rotateIconRect = new RectF(item.borderRect.right - 30.0F, item.borderRect.bottom - 30.0F, item.borderRect.right + 30.0F, item.borderRect.bottom + 30.0F);
                    item.zoomHitRect = new RectF(item.rotateIconRect);
                    item.deleteHitRect = new RectF(item.deleteIconRect);
                    // Only one sticker is shown as selected, so the previous selection is cleared
                    // before the new sticker takes over.
                    if (stickerView.selectedSticker != null) {
                        stickerView.selectedSticker.selected = false;
                    }
                    // Pre-incrementing gives each new sticker a key one past the last one used, so
                    // earlier stickers are not overwritten.
                    stickerView.stickers.put(++stickerView.currentIndex, stickerView.tempSticker);
                    stickerView.selectedSticker = stickerView.tempSticker;
                    stickerView.dirty = true;
                    stickerView.invalidate();
                }
                if (editFragment.activity.topRightIcon != null) {
                    // The apply control appears even when there is no
                    // sticker view.
                    editFragment.activity.topRightIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Holds only the thumbnail view, and the click listener is attached to it on each bind.
     */
    public final class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public StickerViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.img);
        }
    }
}
