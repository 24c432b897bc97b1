/*
 * Shows tag stickers as a RecyclerView of icons, each decoded from a bundled drawable, with a
 * download badge and a highlight for the chosen tag. One shared click listener finds the tapped
 * row through the holder stored in the image's tag. When TagLockUtils reports a tag as downloaded,
 * that tag becomes the selection and is reported through onOptionChanged. Any other tag goes to
 * onItemSelected together with its holder, so the callback owner decides what happens next.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.tag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.assets.TagLockUtils;
import com.brinelin.imageeditlibrary.editimage.fragment.EditFragmentCallback;
import com.progress.loading.rotate.RotateLoading;

public final class TagAdapter extends RecyclerView.Adapter {

    /**
     * Row positions index this array directly, and the same position goes to TagLockUtils and the
     * callback, so reordering entries changes which tag each position means.
     */
    public int[] tagIcons = {
            R.drawable.iv_tag_1,
            R.drawable.iv_tag_2,
            R.drawable.iv_tag_4,
            R.drawable.iv_tag_6,
            R.drawable.iv_tag_7,
            R.drawable.iv_tag_9,
            R.drawable.iv_tag_10,
            R.drawable.iv_tag_11,
            R.drawable.iv_tag_12,
            R.drawable.iv_tag_13,
            R.drawable.iv_tag_14,
            R.drawable.iv_tag_15,
            R.drawable.iv_tag_16,
            R.drawable.iv_tag_19,
            R.drawable.iv_tag_20
    };

    Context context;
    EditFragmentCallback listener;
    /**
     * -1 means no row is highlighted until a downloaded tag is tapped.
     */
    public int selectedPosition = -1;

    /**
     * One instance serves every row; it depends on onBindViewHolder storing the holder as the
     * image's tag.
     */
    private TagClickListener clickListener = new TagClickListener();

    private final class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            TagViewHolder tagViewHolder = (TagViewHolder) v.getTag();
            // getAdapterPosition reads the holder's current position, so a recycled view reports
            // the row it now shows rather than the row it was created for.
            int position = tagViewHolder.getAdapterPosition();
            if (TagLockUtils.isTagDownloaded(context.getApplicationContext(), position)) {
                TagAdapter.this.selectedPosition = position;
                TagAdapter.this.notifyDataSetChanged();
                if (listener != null) {
                    listener.onOptionChanged(position);
                }
            } else {
                if (listener != null) {
                    listener.onItemSelected(tagViewHolder, position);
                }
            }
        }
    }

    public TagAdapter(Context context, EditFragmentCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_tag_item, parent, false);
        TagViewHolder tagViewHolder = new TagViewHolder(view);
        return tagViewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TagViewHolder tagViewHolder = (TagViewHolder) holder;
        // Stored here so the shared click listener can recover this holder from the clicked view.
        tagViewHolder.image.setTag(tagViewHolder);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 decodes at half width and half height, a quarter of the pixels, which
        // keeps the icon bitmaps small.
        options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                tagIcons[position], options);
        tagViewHolder.image.setImageBitmap(bitmap);

        // The first four tags never show the download badge
        if (position < 4) {
            tagViewHolder.downloadIcon.setVisibility(View.GONE);
        } else {
            if (TagLockUtils.isTagDownloaded(context.getApplicationContext(), position)) {
                tagViewHolder.downloadIcon.setVisibility(View.GONE);
            } else {
                tagViewHolder.downloadIcon.setVisibility(View.VISIBLE);
            }
        }
        tagViewHolder.image.setOnClickListener(clickListener);

        if (selectedPosition == position) {
            tagViewHolder.itemLayout.setBackgroundResource(R.drawable.shape_fliter_item_bg);
        } else {
            // Cleared explicitly because a recycled holder may keep an earlier row's highlight.
            tagViewHolder.itemLayout.setBackgroundResource(0);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Every row uses the same layout, so one constant view type is enough.
        return 1;
    }

    @Override
    public final int getItemCount() {
        return tagIcons.length;
    }

    public final class TagViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView downloadIcon;
        public RotateLoading loadingView;
        public FrameLayout itemLayout;

        public TagViewHolder(View root) {
            super(root);
            image = root.findViewById(R.id.img);
            itemLayout = root.findViewById(R.id.tag_item_layout);
            downloadIcon = root.findViewById(R.id.download);
            loadingView = root.findViewById(R.id.loading_tag);
        }
    }
}
