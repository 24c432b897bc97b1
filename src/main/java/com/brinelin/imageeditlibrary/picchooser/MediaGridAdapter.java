/*
 * Adapts a list of ImageItem to grid cells, loading each thumbnail from its file path with Glide
 * and caching it on disk. The same adapter serves both picker screens. When the first item is an
 * ImageBucket, it uses the bucket layout with a label; otherwise it shows a bare ImageView per
 * image.
 */
package com.brinelin.imageeditlibrary.picchooser;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinelin.imageeditlibrary.R;

import java.util.List;

final class MediaGridAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<ImageItem> items;
	private final Context context;
	
	private static final class ViewHolder {
		ImageView thumbnail;
		TextView label;
	}
	
	public MediaGridAdapter(Context context, List<ImageItem> items) {
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public final long getItemId(int pos) {
		return items.get(pos).hashCode();
	}

	@Override
	public final View getView(int pos, View view, ViewGroup parent) {
		ViewHolder holder;
		// The layout is chosen from the first item only, so a list must hold all buckets or all
		// images.
		if (items.get(0) instanceof ImageBucket) {
			if (view == null) {
				view = inflater.inflate(R.layout.bucketitem, null);
				holder = new ViewHolder();
				holder.thumbnail = (ImageView) view.findViewById(R.id.icon);
				holder.label = (TextView) view.findViewById(R.id.text);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			ImageBucket item = (ImageBucket) items.get(pos);
			// A bucket with a count of 1 shows only its name; larger counts append " - " and the
			// formatted count.
			holder.label.setText(item.count > 1 ? item.name + " - " + context.getString(R.string.images, item.count)
					: item.name);
			Glide.with(context)
					.load(Uri.parse("file://" + item.path))
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(holder.thumbnail);
		} else {
			// The imageitem layout's root is cast straight to ImageView, and a recycled view is
			// reused as is.
			ImageView img = (ImageView) (view == null
					? view = inflater.inflate(R.layout.imageitem, null)
					: view);
			Glide.with(context)
					.load(Uri.parse("file://" + items.get(pos).path))
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(img);
		}
		return view;
	}
	
}
