/*
 * Shows a list of background thumbnails and tracks one highlighted entry. Subclasses supply the
 * path array through loadPaths, which the constructor calls once, and turn a position into a full
 * path through getPath. The item count follows that array. Position 0 always shows a fixed border
 * drawable, and every other position is loaded with Glide. A tap stores the position, redraws
 * every row so that only the selected frame is highlighted, and reports the position and path to
 * the listener. After release the list reports zero items.
 */
package com.brinelin.imageeditlibrary.editimage.collage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fragment.BackgroundSelectListener;

/**
 * Adapter基类
 */
public abstract class BaseCollageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	BackgroundSelectListener listener;
	Context context;
	private String[] paths;

	/**
	 * Index of the highlighted row. It starts at 0, which is the placeholder entry.
	 */
	public int selectedIndex = 0;

	public BaseCollageAdapter(Context context, BackgroundSelectListener listener) {
		super();
		// Only the application context is kept, not the context passed in.
		this.context = context.getApplicationContext();
		this.listener = listener;
		// This runs inside the base constructor, before any subclass field initialisers, so a
		// loadPaths override must not depend on subclass instance state.
		paths = loadPaths(context);
	}
	public final class ItemHolder extends RecyclerView.ViewHolder {
		public LinearLayout frame;
		public ImageView icon;
		public ItemHolder(View itemView) {
			super(itemView);
			frame = (LinearLayout) itemView.findViewById(R.id.frame_item_layout);
			icon = (ImageView) itemView.findViewById(R.id.icon);
		}
	}
	protected abstract String[] loadPaths(Context context);

	@Override
	public final int getItemCount() {
		// After release sets paths to null, the list shows no rows.
		return paths != null?paths.length:0;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_fill_item, parent, false);
		return new ItemHolder(view);
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holderParent, final int position) {
		ItemHolder  holder = (ItemHolder) holderParent;
		if(paths != null && position < paths.length){
			if (position == 0) {
				// Position 0 matches the empty first entry that subclasses put at index 0, so it
				// gets a drawable instead of a file.
				holder.icon.setImageResource(R.drawable.shape_border_background_collage);
			} else {
				String path = getPath(context, position);
				// All cache variants are stored, and a one-tenth-size thumbnail is shown while the
				// full image loads.
				Glide.with(context)
					.load(path)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.thumbnail(0.1f)
					.into(holder.icon);
			}
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedIndex = position;
					// Every row is rebound so the previously highlighted frame loses its
					// background.
					notifyDataSetChanged();
					if (listener != null) {
						listener.onImageSelected(position, getPath(context, position));
					}
				}
			});
			if (selectedIndex == position) {
				holder.frame.setBackgroundResource(R.drawable.shape_fliter_item_bg);
			} else {
				holder.frame.setBackgroundResource(0);
			}
		}
	}


	/**
	 * Resets the highlight to the placeholder row at index 0.
	 */
	public final void clearSelection(){
		selectedIndex = 0;
		notifyDataSetChanged();
	}

	public final void release(){
		clearSelection();

		context = null;
		listener = null;
		paths = null;
	}

	/**
	 * 获得图片全路径
	 * */
	public abstract String getPath(Context context, int position);

	/**
	 * Selects index 1, the first real image after the placeholder, and reports whatever getPath
	 * returns for it.
	 */
	public final void selectFirstItem() {
		selectedIndex = 1;
		notifyDataSetChanged();
		if (listener != null) {
			listener.onImageSelected(1, getPath(context, 1));
		}
	}
}
