/*
 * Binds a list of image folders to RecyclerView rows, each showing a cover thumbnail, the folder
 * name and a picture count, and reports taps to a listener. Row 0 is special: its count and cover
 * come from the shared AlbumLauncher.favorites list, and it shows the album label and favorite
 * tag, while every other row uses its folder's own images. Tapping a row stores its position in
 * selectedIndex, redraws all rows and then passes that folder to listener. The constructor takes
 * the starting selectedIndex from itemClickedIndex only when selectable is true, otherwise it
 * starts at 0.
 */
package com.image.singleselector.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.image.singleselector.R;
import com.image.singleselector.util.AlbumLauncher;
import com.image.singleselector.entry.Image;
import com.image.singleselector.entry.ImageFolder;

import java.io.File;
import java.util.ArrayList;

public final class FolderAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ImageFolder> folders;
    private boolean selectable;

    /**
     * The folder list is held as given rather than copied, so changes to it appear after the next
     * notify; a null list just gives zero rows through getItemCount.
     */
    public FolderAdapter(Context context, ArrayList<ImageFolder> folders, boolean selectable, int itemClickedIndex) {
        this.context = context;
        this.folders = folders;
        inflater = LayoutInflater.from(context);
        this.selectable = selectable;
        if (this.selectable) {
            selectedIndex = itemClickedIndex;
        } else {
            selectedIndex = 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.single_adapter_folder, parent, false);
        return new FolderHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FolderHolder holder = (FolderHolder) viewHolder;
        final ImageFolder folder = folders.get(position);

        // the first entry shows every image rather than the folder's own list
        ArrayList<Image> images;
        // Both branches set the label and tag visibility because holders are recycled, and a row
        // reused from position 0 would otherwise keep showing them.
        if (position == 0) {
            images = AlbumLauncher.favorites;
            holder.albumText.setVisibility(View.VISIBLE);
            holder.favoriteTag.setVisibility(View.VISIBLE);
        } else {
            images = folder.images;
            holder.albumText.setVisibility(View.GONE);
            holder.favoriteTag.setVisibility(View.GONE);
        }

        holder.folderName.setText(folder.name);

        // The count line takes one of three forms: null or empty gives the none_picture text, one
        // image gives "1 " plus the single_picture text, and five images give "5 " plus the
        // more_picture text; the cover is always the first image's file, loaded with Glide's disk
        // cache turned off.
        if (images == null || images.isEmpty()) {
            holder.folderSize.setText(context.getResources()
                    .getString(R.string.none_picture));
            // Clearing the bitmap keeps a recycled holder from showing the previous folder's cover
            // on an empty folder.
            holder.cover.setImageBitmap(null);
        } else if (images.size() == 1) {
            holder.folderSize.setText(images.size() + " " + context.getResources()
                    .getString(R.string.single_picture));
            Glide.with(context).load(new File(images.get(0).path))
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.cover);

        } else {
            holder.folderSize.setText(images.size() + " " + context.getResources()
                    .getString(R.string.more_picture));
            Glide.with(context).load(new File(images.get(0).path))
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.cover);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens rather than captured at bind time,
                // so it stays correct if rows shift after binding.
                selectedIndex = holder.getAdapterPosition();
                // A full refresh lets every row redraw against the new selectedIndex, not just the
                // tapped one.
                notifyDataSetChanged();
                if (listener != null) listener.onSelected(folder);
            }
        });


    }

    @Override
    public int getItemCount() {
        return folders == null ? 0 : folders.size();
    }

    int selectedIndex = 0;

    public interface OnFolderSelectedListener {
        void onSelected(ImageFolder folder);
    }

    /**
     * Assigned by the caller after construction; it may stay null, in which case a tap only
     * updates the selection.
     */
    public OnFolderSelectedListener listener;


    /**
     * Looks up the row's views once when the holder is created, so binding only sets their
     * contents.
     */
    static final class FolderHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView folderName;
        TextView folderSize;
        LinearLayout albumText;
        ImageView favoriteTag;

        public FolderHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.iv_image);
            folderName = (TextView) view.findViewById(R.id.tv_folder_name);
            folderSize = (TextView) view.findViewById(R.id.tv_folder_size);
            albumText = (LinearLayout) view.findViewById(R.id.album_text);
            favoriteTag = (ImageView) view.findViewById(R.id.favorite_tag);
        }
    }


}
