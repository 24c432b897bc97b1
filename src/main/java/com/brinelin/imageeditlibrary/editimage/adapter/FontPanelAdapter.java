/*
 * Shows font preview images in a RecyclerView and tracks one selected index. Tapping an item
 * selects it at once if its typeface is already stored. Otherwise, when the network is up and that
 * cell's spinner is not running, the tap downloads the file and shows the cell's RotateLoading
 * while the download runs. Every selection change calls notifyDataSetChanged, so onBindViewHolder
 * redraws the highlight. selectFont maps a file path back to an index.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.common.PhotoEditApplication;
import com.base.common.image.AppConfig;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.assets.DownloadCallback;
import com.brinelin.imageeditlibrary.editimage.assets.FileDownloader;
import com.brinelin.imageeditlibrary.editimage.assets.TypefaceCache;
import com.progress.loading.rotate.RotateLoading;

public final class FontPanelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    FontSelectListener listener;
    /**
     * Indexes 0 and 1 are asset paths, and the other ten are blank, so onFontSelected gets a blank
     * path for those fonts. This array must keep the same length as fontResIds, twelve, because
     * getItemCount counts fontResIds while clicks index into this array.
     */
    public String[] fontPaths = new String[]{"fonts/brookes8.ttf", "fonts/firstcrush.ttf", "", "", "", "", "", "", "", "", "", ""};
    /**
     * A value of -1 means no font is selected, and then no item gets the highlight background.
     */
    public int selectedIndex = -1;
    public int[] fontResIds = new int[]{R.drawable.typeface_brookes8, R.drawable.typeface_firstcrush, R.drawable.typeface_agentletouch, R.drawable.typeface_agnezlovely, R.drawable.typeface_beneathyourbeautiful, R.drawable.typeface_bpilialena, R.drawable.typeface_cool, R.drawable.typeface_crusogp, R.drawable.typeface_cutiepatootiehollow, R.drawable.typeface_cutiepatootieskinny, R.drawable.typeface_deltahey, R.drawable.typeface_eutemia};

    public FontPanelAdapter(Context context, FontSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return this.fontResIds.length;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_font_panel, parent, false);
        return new FontViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final FontViewHolder viewHolder = (FontViewHolder) holder;
        viewHolder.imageView.setImageResource(this.fontResIds[position]);
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Context applicationContext = FontPanelAdapter.this.context.getApplicationContext();
                // The local-file check is made by adapter position, so positions here must line up
                // with TypefaceCache's per-index arrays.
                if (TypefaceCache.isTypefaceDownloaded(applicationContext, position)) {
                    FontPanelAdapter.this.selectedIndex = position;
                    FontPanelAdapter.this.notifyDataSetChanged();
                    if (FontPanelAdapter.this.listener != null) {
                        FontPanelAdapter.this.listener.onFontSelected(position, FontPanelAdapter.this.fontPaths[position]);
                    }
                } else if (viewHolder.loadingView.isStart()) {
                    // This font's download is already running; a second tap starts nothing.
                } else if (!AppConfig.isNetworkAvailable(applicationContext)) {
                    Toast.makeText(FontPanelAdapter.this.context, "No network", Toast.LENGTH_SHORT).show();
                } else {
                    // Downloads from this position's URL into the typeface directory. The callback
                    // starts this cell's spinner, and the isStart check above relies on that
                    // spinner to ignore repeat taps while the download runs.
                    FileDownloader.downloadFile(applicationContext, TypefaceCache.typefaceUrls[position], TypefaceCache.getTypefaceDirectory(applicationContext), TypefaceCache.typefaceFileNames[position], TypefaceCache.typefaceFileNames[position], new DownloadCallback() {
                        @Override
                        public final void onStart() {
                            viewHolder.loadingView.start();
                        }

                        @Override
                        public final void onSuccess() {
                            viewHolder.loadingView.stop();
                            // After a successful download the font becomes the selected one, and
                            // the full rebind moves the highlight to its cell.
                            FontPanelAdapter.this.selectedIndex = position;
                            FontPanelAdapter.this.notifyDataSetChanged();
                            if (FontPanelAdapter.this.listener != null) {
                                FontPanelAdapter.this.listener.onFontCancelled(position);
                            }
                        }

                        @Override
                        public final void onFailure() {
                            // The error toast uses the application instance rather than the
                            // adapter's context, and it is shown only when that instance exists.
                            // The spinner is stopped either way.
                            if (PhotoEditApplication.getInstance() != null) {
                                Toast.makeText(PhotoEditApplication.getInstance(), "error!", Toast.LENGTH_SHORT).show();
                            }
                            viewHolder.loadingView.stop();
                        }
                    });
                }
            }
        });
        // The background is set on every bind, because a recycled holder may still carry the
        // highlight from another position.
        if (this.selectedIndex == position) {
            viewHolder.imageView.setBackgroundResource(R.drawable.shape_fliter_item_bg);
        } else {
            viewHolder.imageView.setBackgroundResource(0);
        }
    }

    public final void clearSelection() {
        if (this.fontResIds == null || -1 > this.fontResIds.length - 1 || this.selectedIndex == -1) {
            return;
        }
        // The adapter rebinds only when a selection actually existed, so clearing an empty
        // selection costs nothing.
        this.selectedIndex = -1;
        this.notifyDataSetChanged();
    }

    public final void selectFont(String localPath) {
        int i;
        // A null path leaves the selection unchanged. A non-null path that matches nothing clears
        // it.
        if (localPath != null) {
            // Built-in asset paths are checked first, so a match here takes precedence over the
            // downloaded-file loop below.
            for (i = 0; i < this.fontPaths.length; i++) {
                if (localPath.equals(this.fontPaths[i])) {
                    this.selectedIndex = i;
                    this.notifyDataSetChanged();
                    return;
                }
            }
            // Downloadable fonts are matched by their local file path
            for (i = 2; i < 12; i++) {
                if (TypefaceCache.getTypefacePath(this.context.getApplicationContext(), i).equals(localPath)) {
                    this.selectedIndex = i;
                    this.notifyDataSetChanged();
                    return;
                }
            }
            this.selectedIndex = -1;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Both callbacks receive adapter positions. The listener may be null, and every call site
     * checks for that first.
     */
    public interface FontSelectListener {
        void onFontSelected(int i, String str);

        void onFontCancelled(int i);
    }

    /**
     * Holds the preview image and the cell's spinner, whose running state also serves as the
     * download-in-progress flag for that cell.
     */
    public final class FontViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public RotateLoading loadingView;

        public FontViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.font_panel_view);
            this.loadingView = (RotateLoading) itemView.findViewById(R.id.loading);
        }
    }
}
