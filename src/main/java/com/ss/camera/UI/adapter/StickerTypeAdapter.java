/*
 * Binds an array of sticker type names to tappable icons, loading each icon from the app assets
 * and swapping in a highlighted asset for the selected position. Position 0 is selected directly.
 * Any other type is selected only if StickerFiles reports it on disk; otherwise a tap checks the
 * network, downloads its zip with OkGo into the cache and hands it to the inner Download callback.
 * That callback unzips the archive into the sticker directory, records the position, makes it the
 * selection and notifies the Listener. The selection lives in selectedPosition and is copied into
 * CameraState, while downloadingPositions and downloadedPositions decide whether each row shows
 * the download button or the spinner.
 */
package com.ss.camera.UI.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.common.image.ZipUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.progress.loading.rotate.RotateLoading;
import com.selfiecam.photoeditor.R;
import com.ss.camera.ScreenUtils;
import com.ss.camera.Sticker.StickerFiles;
import com.ss.camera.media.CameraState;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public final class StickerTypeAdapter extends RecyclerView.Adapter {
    /**
     * Index of the highlighted type, or -1 after clearSelection; every tap or download that
     * changes it also copies it into CameraState.selectedPosition.
     */
    public int selectedPosition = 0;

    /**
     * No type selected: the next tap on any type selects it again.
     */
    public void clearSelection() {
        // -1 never equals an adapter position, so loadImage draws every row with its normal icon,
        // and Download skips redrawing a previous row.
        selectedPosition = -1;
        notifyDataSetChanged();
    }
    /**
     * Click handlers are attached in onBindViewHolder only while this is non-null, so rows bound
     * before it is set cannot be tapped until they are rebound.
     */
    public Listener listener;

    Context context;
    String[] stickerNames;
    /**
     * Both sets hold adapter positions and are created on first use: a position enters
     * downloadingPositions when its request starts and downloadedPositions once its archive is
     * unzipped, and every failure path removes it from both.
     */
    HashSet<Integer> downloadingPositions, downloadedPositions;

    private AssetManager assets;
    /**
     * Keys into selectedAssetPaths, read by adapter position, so a selected row at position i
     * draws selectedAssetPaths.get(selectedAssetNames[i]).
     */
    private String[] selectedAssetNames;
    /**
     * Maps a name from stickerNames to its unselected icon path inside the assets.
     */
    private Map<String, String> assetPaths;
    private Map<String, String> selectedAssetPaths;

    final class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView downloadButton;
        RotateLoading loading;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_sticker_type);
            downloadButton = (ImageView) itemView.findViewById(R.id.download);
            loading = (RotateLoading) itemView.findViewById(R.id.progress_bar);
        }
    }

    public StickerTypeAdapter(Context context, String[] stickerNames) {
        this.context = context;
        this.stickerNames = stickerNames;

        assets = context.getAssets();
        assetPaths = new HashMap<>();

        // The two literals are equal, so the negated test is false and assetPaths gets the
        // camera2_sticker_type icons.
        if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            assetPaths.put("stamp", "sticker_type/1.png");
            assetPaths.put("emojis", "sticker_type/2.png");
            assetPaths.put("face", "sticker_type/3.png");
            assetPaths.put("glass", "sticker_type/4.png");
            assetPaths.put("heart", "sticker_type/5.png");
            assetPaths.put("shines", "sticker_type/6.png");
            assetPaths.put("stars", "sticker_type/7.png");
        } else {
            assetPaths.put("stamp", "camera2_sticker_type/1.png");
            assetPaths.put("emojis", "camera2_sticker_type/2.png");
            assetPaths.put("face", "camera2_sticker_type/3.png");
            assetPaths.put("glass", "camera2_sticker_type/4.png");
            assetPaths.put("heart", "camera2_sticker_type/5.png");
            assetPaths.put("shines", "camera2_sticker_type/6.png");
            assetPaths.put("stars", "camera2_sticker_type/7.png");
        }

        // Same equal literals, so this test holds and the selected-icon tables that loadImage
        // reads are built.
        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            selectedAssetPaths = new HashMap<>();

            selectedAssetPaths.put("stamp_sel", "sticker_type_sel/1_sel.png");
            selectedAssetPaths.put("emojis_sel", "sticker_type_sel/2_sel.png");
            selectedAssetPaths.put("face_sel", "sticker_type_sel/3_sel.png");
            selectedAssetPaths.put("glass_sel", "sticker_type_sel/4_sel.png");
            selectedAssetPaths.put("heart_sel", "sticker_type_sel/5_sel.png");
            selectedAssetPaths.put("shines_sel", "sticker_type_sel/6_sel.png");
            selectedAssetPaths.put("stars", "sticker_type_sel/7_sel.png");

            // The order follows stickerNames position by position; the last entry is the plain key
            // "stars", matching the key put above.
            selectedAssetNames = new String[] {
                    "stamp_sel", "emojis_sel", "face_sel", "glass_sel", "heart_sel", "shines_sel", "stars"
            };
        }
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int type) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_sticker_type, container, false);
        // The literals match, so each row is one seventh of the screen width, e.g. 1080 px gives
        // 1080 / 7 = 154 px after integer division; context must be an Activity for the cast.
        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            FrameLayout root = (FrameLayout) itemView.findViewById(R.id.ll_sticker_type_root);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) root.getLayoutParams();
            params.width = ScreenUtils.getScreenSize((Activity) context)[0] / 7;
            itemView.setLayoutParams(params);
        }
        return new ViewHolder(itemView);
    }

    @Override public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ViewHolder) {
            final ViewHolder holder = (ViewHolder) viewHolder;
            Bitmap bitmap = null;
            try {
                // Looks up the unselected icon by sticker name; if opening fails, the error is
                // only logged and the row keeps the image it showed before.
                InputStream is = assets.open(assetPaths.get(stickerNames[position]));
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                holder.image.setImageBitmap(bitmap);
            }
            // Redraws the icon, replacing it with the highlighted asset when this row is the
            // selection.
            loadImage(holder, position);

            if (context != null) {
                final boolean isDownloaded = downloadedPositions != null && downloadedPositions.contains(position);
                final boolean isDownloading = downloadingPositions != null && downloadingPositions.contains(position);
                // The download button shows only for positions past 0 whose files are not on disk
                // and that this adapter has neither finished nor started downloading.
                final boolean toDownload = position != 0
                        && !StickerFiles.isDownloaded(context.getApplicationContext(), stickerNames[position])
                        && !isDownloaded
                        && !isDownloading;

                if (toDownload) {
                    holder.downloadButton.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadButton.setVisibility(View.GONE);
                }

                // The spinner runs while a request for this position is pending; the !isDownloaded
                // term stops it after success, because success leaves the position in
                // downloadingPositions.
                if (isDownloading && !isDownloaded) {
                    holder.loading.start();
                } else {
                    holder.loading.stop();
                }

                if (listener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(final View v) {
                            // Position 0 needs no files, so it uses the onSelected overload
                            // without a path; tapping the current selection does nothing at any
                            // position.
                            if (position == 0) {
                                if (selectedPosition != position) {
                                    listener.onSelected(position);
                                    selectedPosition = position;
                                    CameraState.selectedPosition = selectedPosition;
                                    notifyDataSetChanged();
                                }
                            } else {
                                if (selectedPosition != position) {
                                    // For files already on disk, the path passed on is the sticker
                                    // directory joined with the type name, e.g. the directory, a
                                    // separator and "emojis".
                                    if (StickerFiles.isDownloaded(context.getApplicationContext(), stickerNames[position])) {
                                        final String full = StickerFiles.getStickerDir(context.getApplicationContext()) + File.separator + stickerNames[position];
                                        listener.onSelected(position, full);
                                        selectedPosition = position;
                                        CameraState.selectedPosition = selectedPosition;
                                        CameraState.selectedPath = full;
                                        notifyDataSetChanged();
                                    } else if (!holder.loading.isStart()) {
                                        boolean isConnected = false;
                                        if (context != null) {
                                            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                            NetworkInfo canBrowseInfo = connManager.getActiveNetworkInfo();
                                            // getActiveNetworkInfo returns null when no network is
                                            // active, which leaves isConnected false.
                                            if (canBrowseInfo != null) {
                                                isConnected = canBrowseInfo.isAvailable();
                                            }
                                        }

                                        if (isConnected) {
                                            if (downloadingPositions == null) {
                                                downloadingPositions = new HashSet<>();
                                            }
                                            // Recorded before the request starts, so a rebind
                                            // during the download keeps the spinner on and the
                                            // button hidden.
                                            downloadingPositions.add(position);
                                            holder.downloadButton.setVisibility(View.GONE);
                                            holder.loading.start();

                                            String url = StickerFiles.getEmojiUrl(position);
                                            final String name = stickerNames[position];
                                            // The URL and the zip file name are both looked up by
                                            // the same adapter position as stickerNames.
                                            String zipName = StickerFiles.zipNames[position];
                                            // The request is tagged with the position, and
                                            // Download keeps the holder and position so the row
                                            // that started it is updated when it finishes.
                                            final String stickerDir = StickerFiles.getStickerDir(context);

                                            // The archive is saved in the cache's PhotoEditor
                                            // folder, created on first use, and deleted after it
                                            // is unzipped.
                                            String downloadFolder = new File(context.getCacheDir(), "PhotoEditor").getAbsolutePath();
                                            File folder = new File(downloadFolder);
                                            if (!folder.exists()) {
                                                folder.mkdirs();
                                            }

                                            ((GetRequest) OkGo.get(url)
                                                    .tag(position))
                                                    .execute(new Download(downloadFolder, zipName, stickerDir, name, holder, position));
                                        } else {
                                            // Offline, the button stays visible, no request is
                                            // made and the selection is unchanged.
                                            holder.downloadButton.setVisibility(View.VISIBLE);
                                            holder.loading.stop();
                                            Toast.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    @Override public int getItemCount() {
        return stickerNames.length;
    }

    /**
     * Only the row at selectedPosition gets the highlighted asset, found through
     * selectedAssetNames by position; every other row gets its normal icon, found through
     * assetPaths by sticker name.
     */
    final void loadImage(ViewHolder holder, int position) {
        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            Bitmap bitmap = null;
            try {
                InputStream is;
                if (position == selectedPosition) {
                    is = assets.open(selectedAssetPaths.get(selectedAssetNames[position]));
                } else {
                    is = assets.open(assetPaths.get(stickerNames[position]));
                }
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                holder.image.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * onSelected(int) is called for position 0; onSelected(int, String) is called for every other
     * type, with the directory holding its unpacked files.
     */
    public interface Listener {
        void onSelected(int position);
        void onSelected(int position, String stickerPath);
    }

    // Unpacks a downloaded sticker archive and selects the sticker type.
    private class Download extends FileCallback {
        /**
         * stickerDir is where the archive is unpacked; name is the type's entry in stickerNames
         * and also its preference key.
         */
        final String stickerDir, name;
        final int position;
        final ViewHolder holder;

        public Download(String dir, String zipName, String stickerDir, String name, final ViewHolder holder, final int position) {
            // FileCallback saves the response body as zipName inside dir.
            super(dir, zipName);
            this.stickerDir = stickerDir;
            this.name = name;
            this.holder = holder;
            this.position = position;
        }

        @Override public void onSuccess(Response<File> fileModel) {
            // Only a successful response is unpacked; any other response changes nothing here.
            if (fileModel.isSuccessful()) {
                try {
                    ZipUtils.unzip(fileModel.body().getAbsolutePath(), stickerDir);

                    // Stores the archive path under the sticker name; every failure branch clears
                    // this key by writing null.
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString(name, fileModel.body().getAbsolutePath())
                            .commit();

                    holder.loading.stop();

                    // The zip is removed once its contents are in stickerDir.
                    File file = fileModel.body();
                    if (file != null && file.exists()) {
                        file.delete();
                    }

                    if (downloadedPositions == null) {
                        downloadedPositions = new HashSet<>();
                    }
                    downloadedPositions.add(position);

                    String full = stickerDir + File.separator + name;
                    // Keeping the old selection lets just the two affected rows be redrawn; the -1
                    // left by clearSelection is skipped.
                    int previousPosition = selectedPosition;
                    selectedPosition = position;
                    CameraState.selectedPosition = selectedPosition;
                    CameraState.selectedPath = full;

                    // Draws the highlight at once on the holder that started the request, before
                    // notifyItemChanged rebinds the row.
                    loadImage(holder, selectedPosition);
                    listener.onSelected(position, full);

                    StickerTypeAdapter.this.notifyItemChanged(selectedPosition);
                    if (previousPosition >= 0 && previousPosition != selectedPosition) {
                        StickerTypeAdapter.this.notifyItemChanged(previousPosition);
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                    // Restores the button only while StickerFiles still reports the type missing,
                    // then stops the spinner, clears the stored path and drops the position from
                    // both sets so a later tap can retry.
                    if (!StickerFiles.isDownloaded(context, stickerNames[position])) {
                        holder.downloadButton.setVisibility(View.VISIBLE);
                    }
                    holder.loading.stop();
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString(name, null)
                            .commit();

                    if (downloadedPositions != null) {
                        downloadedPositions.remove(position);
                    }

                    if (downloadingPositions != null) {
                        downloadingPositions.remove(position);
                    }

                    Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
                    MobclickAgent.reportError(context, "main_sticker_type: Zip IOException!");
                } catch (Exception e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(context, "main_sticker_type: other Exception!");

                    if (!StickerFiles.isDownloaded(context, stickerNames[position])) {
                        holder.downloadButton.setVisibility(View.VISIBLE);
                    }
                    holder.loading.stop();
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString(name, null)
                            .commit();

                    if (downloadedPositions != null) {
                        downloadedPositions.remove(position);
                    }

                    if (downloadingPositions != null) {
                        downloadingPositions.remove(position);
                    }

                    Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override public void onError(Response<File> response) {
            // Runs the base FileCallback error handling first, then deletes any partly saved file.
            super.onError(response);
            File file = response.body();
            if (file != null && file.exists()) {
                file.delete();
            }

            // Same reset as a failed unzip: the button comes back if the type is not on disk, the
            // spinner stops, the stored path is cleared and the position leaves both sets.
            if (!StickerFiles.isDownloaded(context, stickerNames[position])) {
                holder.downloadButton.setVisibility(View.VISIBLE);
            }
            holder.loading.stop();
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(name, null)
                    .commit();

            if (downloadedPositions != null) {
                downloadedPositions.remove(position);
            }

            if (downloadingPositions != null) {
                downloadingPositions.remove(position);
            }

            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();

            if (downloadedPositions != null) {
                downloadedPositions.remove(position);
            }

            if (downloadingPositions != null) {
                downloadingPositions.remove(position);
            }
        }
    }
}
