/*
 * Backs a list of filter thumbnails built from one source bitmap and a directory of overlay images
 * returned by FilterAssets.getArtFilterPath. The row count follows the fixed filterNames array,
 * while overlay files are looked up by the same position in filterPaths, whose entry 0 is empty.
 * Position 0 shows the source bitmap itself. Other positions draw the overlay file at alpha 90
 * over a copy of the source. A tap shows the row's mask, makes previewView visible, builds a
 * two-layer drawable and hands it to the callback. release recycles the source bitmap and clears
 * the adapter's references.
 */
package com.brinelin.imageeditlibrary.editimage.filter.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.assets.FilterAssets;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;

import java.io.File;

/**
 * 滤镜界面适配器
 */
public final class FilterAdapter extends RecyclerView.Adapter implements Releasable{
	/**
	 * -1 means no row shows its mask until the first tap.
	 */
	public int selectedIndex = -1;
	/**
	 * The caller must assign this before any row is tapped, because the click handler calls
	 * setVisibility on it.
	 */
	public ImageView previewView;
	Context context;
	Bitmap sourceBitmap;
	FilterCallback callback;
	Resources resources;
	LayerDrawable overlay;

	public final class ItemHolder extends RecyclerView.ViewHolder {
		public FrameLayout layout;
		public ImageView icon;
		public TextView label;
		public ImageView maskView;
		public ItemHolder(View itemView) {
			super(itemView);
			layout = (FrameLayout) itemView.findViewById(R.id.layout);
			icon = (ImageView) itemView.findViewById(R.id.icon);
			label = (TextView) itemView.findViewById(R.id.text);
			maskView = (ImageView) itemView.findViewById(R.id.mask);
		}
	}
	// 滤镜背景数据
	String[] filterNames = new String[]{"Original","Autumn","Layering","Pattern","Contrast","Violet","Pattern2",
		"RockPattern","Angsa","Pasir","Smooth","Relief","AquaBlue"};
	/**
	 * Stays null when the directory is missing or empty. In that case binding sets no icon, label
	 * or click handler.
	 */
	String[] filterPaths;

	public FilterAdapter(Context context, Bitmap sourceBitmap, FilterCallback callback) {
		super();
		this.context = context;
		this.resources = context.getResources();
		this.sourceBitmap = sourceBitmap;
		this.callback = callback;
		// 获取滤镜assets的路径
        String bgDir = FilterAssets.getArtFilterPath(context.getApplicationContext());

        if(FilterAssets.hasArtFilter(context)){
			File file = new File(bgDir);
			String[] fileNames = file.list();
			if (fileNames != null && fileNames.length > 0) {
				// Shifting by one makes filterPaths[i] the file for filterNames[i] when i ≥ 1.
				// Three files give length 4, which can differ from the 13 names.
				filterPaths = new String[fileNames.length+1];
				System.arraycopy(fileNames, 0, filterPaths, 1, fileNames.length);
				filterPaths[0] = "";
			}
		}

	    DisplayMetrics dm = resources.getDisplayMetrics();
	    TypedValue.applyDimension(
	            TypedValue.COMPLEX_UNIT_DIP, 46, dm);
	    // The result is truncated to int. At a density of 3, 60 dp is 180 px, and 180 / 320 gives
	    // 0.
	    int maxSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, dm);
	    sampleSize = (int) (1.0f * maxSize / 320);
	}

	@Override
	public int getItemCount() {
		// The count follows the names, not the number of overlay files.
		return filterNames != null?filterNames.length:0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			final ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filters_with_mask, parent, false);
		return new ItemHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holderParent, final int position) {
		ItemHolder holder = ((ItemHolder) holderParent);

		if(selectedIndex == position){
			holder.maskView.setVisibility(View.VISIBLE);
		}else{
			holder.maskView.setVisibility(View.GONE);
		}

		if(filterNames != null && filterPaths != null){

            // Every bind of a non-zero row decodes the overlay file again and builds a new bitmap.
            if(position != 0){
                Bitmap image = createFilteredBitmap(position);
                holder.icon.setImageBitmap(image);
            }else if(sourceBitmap != null && !sourceBitmap.isRecycled()){
                holder.icon.setImageBitmap(sourceBitmap);
            }

            holder.label.setText(filterNames[position]);

            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows whose position has no overlay file, because there are fewer files than
                    // names, ignore taps.
                    if (position >= filterPaths.length) {
                        return;
                    }
                    selectedIndex = position;
                    notifyDataSetChanged();

                    previewView.setVisibility(View.VISIBLE);
					// 叠加效果
					overlay = createDrawable(context,sourceBitmap, position);
					if (callback != null && overlay != null) {
						callback.showCompareButton();
						callback.onArtSelected(overlay, position, filterNames[position]);
					}
                }
            });
		}
	}

	/**
	 * 创建叠加效果背景
	 *
	 * @param position
	 */
	private LayerDrawable createDrawable(Context context,Bitmap bitmap,
											int position) {
		// Layer 0 stays null when the bitmap is missing or recycled.
		Drawable[] layers = new Drawable[2];
		// 背景图
		if (bitmap != null && !bitmap.isRecycled()) {
			layers[0] = new BitmapDrawable(resources, bitmap);
		}
		if (position == 0) {
			if (bitmap != null && !bitmap.isRecycled()) {
				layers[1] = new BitmapDrawable(resources, bitmap);
			}
		} else { // 加载滤镜

			String bgDir = FilterAssets.getArtFilterPath(context.getApplicationContext())+ File.separator + filterPaths[position];

			layers[1] = new BitmapDrawable(resources, BitmapFactory.decodeFile(bgDir));
		}
		// 设置透明度
		layers[1].setAlpha(90);
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		return layerDrawable;

	}

	private int sampleSize;
	/**
	 * 创建滤镜中的缩略图
	 *
	 * @param selectedIndex
	 * @return
	 */
	private Bitmap createFilteredBitmap(int selectedIndex) {

		Bitmap dstBitmap = null;
		try {

			if(sourceBitmap != null && !sourceBitmap.isRecycled()){
				// Drawing target for the thumbnail, made from the source bitmap.
				dstBitmap = Bitmap.createBitmap(sourceBitmap); // 创建原图备份
			}
			Canvas canvas = new Canvas(dstBitmap);

			// 获取滤镜assets的路径
			String bgDir = FilterAssets.getArtFilterPath(context.getApplicationContext())+ File.separator + filterPaths[selectedIndex];

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;

			Bitmap overlay = BitmapFactory.decodeFile(bgDir, options);
			Paint paint = new Paint();
			paint.setAlpha(90);
			Rect targetRect = new Rect();
			// 绘制背景
			if(sourceBitmap != null && !sourceBitmap.isRecycled()){
				// The overlay is stretched to the source's bounds whatever its own size. Without a
				// source, the rectangle stays empty.
				targetRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
				canvas.drawBitmap(sourceBitmap, 0, 0, null);
			}
			// 滤镜在上层并且有透明度
			if(overlay != null && !overlay.isRecycled()){
				canvas.drawBitmap(overlay,null, targetRect, paint );
			}
			if(overlay != null){
				// Only the pixels already drawn onto dstBitmap are needed, so the decoded overlay
				// is recycled right away.
				overlay.recycle();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns null, and the row's icon then gets a null bitmap.
			dstBitmap = null;
		}

		return dstBitmap;

	}

	@Override
	public void release() {
		filterPaths = null;
		if(filterNames != null){
		filterNames = null;
		}
		if(sourceBitmap != null && !sourceBitmap.isRecycled()){
			// This recycles the bitmap passed to the constructor, so the caller must not draw it
			// after release.
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		overlay = null;
		context = null;
		resources = null;
		callback = null;
		previewView = null;
	}
}
