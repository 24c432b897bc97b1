/*
 * Drives a RecyclerView of decor thumbnails for one category at a time. setCategory picks the
 * asset folders, sets itemCount and fills two lists: pathList holds thumbnails shown from assets
 * through Glide, and localPathList holds bundled presets decoded when a free item is tapped. Paid
 * items are checked, read and fetched through BeautyDecorAssets and FileDownloader, and positions
 * mid-download are kept in loadingPositions so a rebind keeps the spinner. Every tap ends in
 * replaceStickerInPosition, which replaces, adds or inserts stickers through the fragment and its
 * activity's sticker view. setCategory must run before any rows show, since itemCount starts at 0.
 */
package image.beauty.com.imagebeauty.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.common.helper.PageScroller;
import com.base.common.image.AppConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinelin.imageeditlibrary.editimage.assets.BeautyDecorAssets;
import com.brinelin.imageeditlibrary.editimage.assets.DownloadCallback;
import com.brinelin.imageeditlibrary.editimage.assets.FileDownloader;
import com.progress.loading.rotate.RotateLoading;
import com.umeng.analytics.MobclickAgent;

import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.fragment.BeautyDecorFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 贴纸Adapter
 */
public final class DecorAdapter extends RecyclerView.Adapter {
    /**
     * Thumbnail asset folders indexed by category minus one for categories 1 to 8; setCategory
     * appends a name from BeautyDecorAssets.gifNames to build each thumbnail path.
     */
    public static final String[] DECOR_DIRS = new String[]{
            "BeautyDecors/Abs",
            "BeautyDecors/Pecs",
            "BeautyDecors/Arm",

            "BeautyDecors/EyeLash",
            "BeautyDecors/EyeShadow",
            "BeautyDecors/Contacts",
            "BeautyDecors/EyeBrow",
            "BeautyDecors/Blush",

    };

    /**
     * Asset folders of the bundled presets applied when a free item is tapped; setCategory only
     * selects indices 3 to 7 (categories 4 to 8).
     */
    public static final String[] DECOR_RESOURCE_DIRS = new String[]{
            "BeautyDecors/Resource/Abs",
            "BeautyDecors/Resource/Pecs",
            "BeautyDecors/Resource/Arm",

            "BeautyDecors/Resource/EyeLash",
            "BeautyDecors/Resource/EyeShadow",
            "BeautyDecors/Resource/Contacts",
            "BeautyDecors/Resource/EyeBrow",
            "BeautyDecors/Resource/Blush",
    };


    /**
     * Owning fragment: supplies the Context, the Glide lifecycle, the RecyclerView and the
     * activity whose sticker view receives the chosen bitmaps.
     */
    BeautyDecorFragment editor;

    /**
     * Per-position sticker count from the last tap; reallocated with itemCount entries by
     * setCategory and zeroed by each replaceStickerInPosition, so only the last applied position
     * holds a non-zero value.
     */
    public int[] stickerCounts;

    /**
     * Highlighted row; -1 means no row gets the selection background until a tap.
     */
    public int selectedPosition = -1;
    /**
     * Active category as given to setCategory; categories 1 to 3 get zero rows, and 4 to 8 map to
     * the EyeLash, EyeShadow, Contacts, EyeBrow and Blush folders.
     */
    public int category = 0;

    public String currentDir = DECOR_DIRS[0];
    /**
     * Starts at the EyeLash resource folder and only changes for categories 4 to 8, so any other
     * category keeps whichever folder was set last.
     */
    public String currentResourceDir = DECOR_RESOURCE_DIRS[3];
    private ArrayList<String> pathList = new ArrayList<>();

    /**
     * Asset-relative preset paths for the free positions only: 6 entries, or 8 for category 6. The
     * tap handler reads it only after isFree passes, which keeps the index in range.
     */
    ArrayList<String> localPathList = new ArrayList<>();

    /**
     * Positions whose download has started but not finished; checked on bind so a rebound row
     * keeps its spinner and hides the download icon.
     */
    HashSet<Integer> loadingPositions = new HashSet<>();

    public int itemCount = 0;

    public DecorAdapter(BeautyDecorFragment editor) {
        this.editor = editor;
    }

    /**
     * Switches the list to a category: chooses the folders, sets itemCount, rebuilds pathList and
     * localPathList, and requests a redraw. When the fragment is null or has no Context, it stops
     * after choosing folders, leaving itemCount and both lists as they were.
     */
    public final void setCategory(int category) {
        this.category = category;
        switch (category) {
            case 1:
                currentDir = DECOR_DIRS[0];
                break;
            case 2:
                currentDir = DECOR_DIRS[1];
                break;
            case 3:
                currentDir = DECOR_DIRS[2];
                break;

            case 4:
                currentDir = DECOR_DIRS[3];
                currentResourceDir = DECOR_RESOURCE_DIRS[3];
                break;
            case 5:
                currentDir = DECOR_DIRS[4];
                currentResourceDir = DECOR_RESOURCE_DIRS[4];
                break;
            case 6:
                currentDir = DECOR_DIRS[5];
                currentResourceDir = DECOR_RESOURCE_DIRS[5];
                break;
            case 7:
                currentDir = DECOR_DIRS[6];
                currentResourceDir = DECOR_RESOURCE_DIRS[6];
                break;
            case 8:
                currentDir = DECOR_DIRS[7];
                currentResourceDir = DECOR_RESOURCE_DIRS[7];
                break;
            // Any other value, including 1, falls back to the first thumbnail folder.
            default:
                currentDir = DECOR_DIRS[0];
                break;
        }

        if (editor != null) {
            Context context = editor.getContext();
            if (context == null) {
                return;
            }
            // Row counts per category, e.g. 22 for category 6; categories 1 to 3 and unknown
            // values get 0, so the list shows nothing.
            switch (this.category) {
                case 4:
                    itemCount = 12;
                    break;
                case 5:
                    itemCount = 12;
                    break;
                case 6:
                    itemCount = 22;
                    break;
                case 7:
                    itemCount = 12;
                    break;
                case 8:
                    itemCount = 14;
                    break;
                default:
                    itemCount = 0;
                    break;

            }
            // A fresh array sized to the new count, so counts from the previous category are
            // dropped.
            stickerCounts = new int[itemCount];

            pathList.clear();
            // Position i takes the i-th name in BeautyDecorAssets.gifNames, so that array must
            // hold at least itemCount names (22 for category 6).
            for (int i = 0; i < itemCount; i++) {
                pathList.add(currentDir + File.separator + BeautyDecorAssets.gifNames[i]);
            }
            // RecyclerView rebinds on a later layout pass, so the reordering below still reaches
            // the bound rows.
            notifyDataSetChanged();


            if (category == 6) {
                //美瞳: 把第16、17项移到最前面
                String path0 = pathList.get(16);
                String path1 = pathList.get(17);
                // Both paths were read before removing, so removal by value is unaffected by the
                // index shift; e.g. [p0..p21] becomes [p16, p17, p0..p15, p18..p21].
                pathList.remove(path0);
                pathList.remove(path1);
                pathList.add(0, path0);
                pathList.add(1, path1);
            }


            new StringBuilder("pathLists: ").append(pathList.toString());

            // Presets exist only for the free leading positions, the same bounds isFree uses.
            int totalResSize = 6;
            if (this.category == 6) {
                totalResSize = 8;
            }

            localPathList.clear();
            // Each preset path joins the current resource folder with the i-th name in
            // BeautyDecorAssets.presetNames.
            for (int i = 0; i < totalResSize ; i++) {
                localPathList.add(currentResourceDir + File.separator + BeautyDecorAssets.presetNames[i]);
            }

            if (category == 6) {
                //美瞳: 把第6、7项移到最前面
                String path0 = localPathList.get(6);
                String path1 = localPathList.get(7);
                localPathList.remove(path0);
                localPathList.remove(path1);
                localPathList.add(0, path0);
                localPathList.add(1, path1);
            }

            new StringBuilder("localPathLists: ").append(localPathList.toString());
        }
    }

    /**
     * Free positions are the leading ones covered by localPathList: below 8 for category 6, below
     * 6 otherwise; e.g. position 7 is free for Contacts but not for Blush.
     */
    public final boolean isFree(int position) {
        boolean isFree = true;
        if (category == 6) {
            isFree = position < 8;
        } else {
            isFree = position < 6;
        }


        return isFree;
    }

    /**
     * Asks BeautyDecorAssets whether the image for a position is already stored, one check per
     * category. Categories 1 to 3 and unknown values count as downloaded, so they never show a
     * download icon or start a download.
     */
    private boolean isDownloaded(Context context, int position) {
        boolean isDownloaded = false;

        switch (category) {
            case 1:
            case 2:
            case 3:
                isDownloaded = true;
                break;

            case 4:
                isDownloaded = BeautyDecorAssets.hasEyeLash(context.getApplicationContext(), position);
                break;
            case 5:
                isDownloaded = BeautyDecorAssets.hasEyeShadow(context.getApplicationContext(), position);
                break;
            case 6:
                isDownloaded = BeautyDecorAssets.hasContact(context.getApplicationContext(), position);
                break;
            case 7:
                isDownloaded = BeautyDecorAssets.hasEyeBrow(context.getApplicationContext(), position);
                break;
            case 8:
                isDownloaded = BeautyDecorAssets.hasBlush(context.getApplicationContext(), position);
                break;
            default:
                isDownloaded = true;
                break;

        }
        return isDownloaded;
    }

    @Override
    public final int getItemCount() {
        return itemCount;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_beauty_decor, parent, false);
        return new DecorViewHolder(view);
    }

    /**
     * Binds the thumbnail, download icon, spinner and selection background for one row and
     * installs its tap handler. Nothing is bound while the fragment has no Context.
     */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder0, final int position) {
        final DecorViewHolder holder = (DecorViewHolder) holder0;
        final Context context = this.editor.getContext();
        if (context != null) {
            String itemPath = pathList.get(position);

            // Thumbnails are read from the APK assets with disk caching off; the placeholder shows
            // until the image arrives.
            Glide.with(this.editor)
                    .load(Uri.parse("file:///android_asset/" + itemPath))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .placeholder(R.drawable.sticker_place_holder_icon)
                    .into(holder.decorImage);

            boolean isLoading = loadingPositions.contains(position);
            // The download icon shows only for a paid row that is neither loading nor stored; free
            // and loading rows hide it.
            if (!isFree(position) && !isLoading) {
                if (!isDownloaded(context, position)) {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadIcon.setVisibility(View.GONE);
                }
            } else {
                holder.downloadIcon.setVisibility(View.GONE);
            }

            // Driven by loadingPositions rather than the holder, so a recycled view picks up the
            // right spinner state.
            if (isLoading) {
                holder.loadingView.start();
            } else {
                holder.loadingView.stop();
            }

            // A tap takes one of three paths: a free row decodes a bundled preset, a stored paid
            // row decodes the stored file, and any other row starts a download that applies the
            // item when it succeeds.
            holder.decorImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (DecorAdapter.this.isFree(position)) {
                        DecorAdapter.this.selectedPosition = position;
                        notifyDataSetChanged();

                        String fileName = localPathList.get(position);

                        // Yields null if the asset cannot be opened.
                        Bitmap bitmap = loadAssetBitmap(fileName);

                        replaceStickerInPosition(position, bitmap);

                    } else if (isDownloaded(context, position)) {

                        selectedPosition = position;
                        notifyDataSetChanged();

                        String imageFile = null;
                        // Only categories 4 to 8 have rows, so one of these cases supplies the
                        // path.
                        switch (category) {
                            case 4:
                                imageFile = BeautyDecorAssets.getEyeLashPath(context, position);
                                break;
                            case 5:
                                imageFile = BeautyDecorAssets.getEyeShadowPath(context, position);
                                break;
                            case 6:
                                imageFile = BeautyDecorAssets.getContactPath(context, position);
                                break;
                            case 7:
                                imageFile = BeautyDecorAssets.getEyeBrowPath(context, position);
                                break;
                            case 8:
                                imageFile = BeautyDecorAssets.getBlushPath(context, position);
                                break;


                        }

                        Bitmap bitmap = BitmapFactory.decodeFile(imageFile);

                        replaceStickerInPosition(position, bitmap);

                    } else {
                        String remoteUrl = null;
                        String targetDir = null;
                        String targetName = null;
                        String settingKey = null;

                        // 需要下载
                        if (!AppConfig.isNetworkAvailable(context)) {
                            holder.downloadIcon.setVisibility(View.VISIBLE);
                            holder.loadingView.stop();
                            holder.background.setBackgroundResource(0);
                            Toast.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                        } else {
                            // Each category supplies the remote URL, target folder, stored file
                            // name and settings key; Contacts takes names from contactNames and
                            // the others from decorNames, all indexed by position.
                            switch (category) {
                                case 4:
                                    remoteUrl = BeautyDecorAssets.eyeLashUrls[position];
                                    targetDir = BeautyDecorAssets.getEyeLashDir(context);
                                    targetName = BeautyDecorAssets.decorNames[position];
                                    settingKey = BeautyDecorAssets.getSettingKey("EyeLash", position);
                                    break;
                                case 5:
                                    remoteUrl = BeautyDecorAssets.eyeShadowUrls[position];
                                    targetDir = BeautyDecorAssets.getEyeShadowDir(context);
                                    targetName = BeautyDecorAssets.decorNames[position];
                                    settingKey = BeautyDecorAssets.getSettingKey("EyeShadow", position);
                                    break;
                                case 6:
                                    remoteUrl = BeautyDecorAssets.contactUrls[position];
                                    targetDir = BeautyDecorAssets.getContactsDir(context);
                                    targetName = BeautyDecorAssets.contactNames[position];
                                    settingKey = BeautyDecorAssets.getSettingKey("Contacts", position);
                                    break;
                                case 7:
                                    remoteUrl = BeautyDecorAssets.eyeBrowUrls[position];
                                    targetDir = BeautyDecorAssets.getEyeBrowDir(context);
                                    targetName = BeautyDecorAssets.decorNames[position];
                                    settingKey = BeautyDecorAssets.getSettingKey("EyeBrow", position);
                                    break;
                                case 8:
                                    remoteUrl = BeautyDecorAssets.blushUrls[position];
                                    targetDir = BeautyDecorAssets.getBlushDir(context);
                                    targetName = BeautyDecorAssets.decorNames[position];
                                    settingKey = BeautyDecorAssets.getSettingKey("Blush", position);
                                    break;

                                default:
                                    break;
                            }

                            // If any of the four values is still null, e.g. for a category with no
                            // case above, the row is reset and an error toast shown instead.
                            if (remoteUrl != null && targetDir != null && targetName != null && settingKey != null) {
                                File dir = new File(targetDir);
                                // The target folder is created before the download starts.
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                                // onStart marks the position as loading, and onFailure and
                                // onSuccess both unmark it before updating the holder captured at
                                // tap time.
                                FileDownloader.downloadFile(context, remoteUrl, targetDir, targetName, settingKey, new DownloadCallback() {
                                    @Override
                                    public void onStart() {
                                        holder.downloadIcon.setVisibility(View.GONE);
                                        holder.loadingView.start();

                                        loadingPositions.add(position);
                                    }

                                    @Override
                                    public void onFailure() {
                                        loadingPositions.remove(position);
                                        // 设置下载icon，停止loading, 并清除底色
                                        if (context != null) {
                                            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
                                        }
                                        holder.downloadIcon.setVisibility(View.VISIBLE);
                                        holder.loadingView.stop();
                                        holder.background.setBackgroundResource(0);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        loadingPositions.remove(position);
                                        // 清除下载icon，停止loading, 设置底色
                                        holder.downloadIcon.setVisibility(View.GONE);
                                        holder.loadingView.stop();
                                        holder.background.setBackgroundResource(R.drawable.shape_fliter_item_bg);

                                        // 贴纸
                                        if (editor == null || editor.isAdded()) {
                                            String imageFile = null;
                                            switch (category) {
                                                case 4:
                                                    imageFile = BeautyDecorAssets.getEyeLashPath(context, position);
                                                    break;
                                                case 5:
                                                    imageFile = BeautyDecorAssets.getEyeShadowPath(context, position);
                                                    break;
                                                case 6:
                                                    imageFile = BeautyDecorAssets.getContactPath(context, position);
                                                    break;
                                                case 7:
                                                    imageFile = BeautyDecorAssets.getEyeBrowPath(context, position);
                                                    break;
                                                case 8:
                                                    imageFile = BeautyDecorAssets.getBlushPath(context, position);
                                                    break;

                                            }

                                            Bitmap bitmap = BitmapFactory.decodeFile(imageFile);

                                            replaceStickerInPosition(position, bitmap);

                                            // Redraws just the previously selected row and the
                                            // newly selected one instead of the whole list.
                                            int oldSelectedPos = selectedPosition;
                                            notifyItemChanged(oldSelectedPos);
                                            selectedPosition = position;
                                            notifyItemChanged(selectedPosition);
                                        }


                                    }
                                });
                            } else {
                                if (context != null) {
                                    Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
                                }
                                holder.downloadIcon.setVisibility(View.VISIBLE);
                                holder.loadingView.stop();
                                holder.background.setBackgroundResource(0);
                            }
                        }
                    }

                    // 友盟事件
                    switch (category) {
                        case 4:
                            MobclickAgent.onEvent(editor.getContext(), "beauty_click_lash_para", String.valueOf(position + 1));
                            break;
                        case 5:
                            MobclickAgent.onEvent(editor.getContext(), "beauty_click_shadow_para", String.valueOf(position + 1));
                            break;
                        case 6:
                            MobclickAgent.onEvent(editor.getContext(), "beauty_click_contact_para", String.valueOf(position + 1));
                            break;
                        case 7:
                            MobclickAgent.onEvent(editor.getContext(), "beauty_click_brow_para", String.valueOf(position + 1));
                            break;
                        case 8:
                            MobclickAgent.onEvent(editor.getContext(), "beauty_click_blush_para", String.valueOf(position + 1));
                            break;

                    }
                }
            });

            // Set on every bind so a recycled view never keeps another row's highlight.
            if (position == selectedPosition) {
                holder.background.setBackgroundResource(R.drawable.shape_fliter_item_bg);
            } else {
                holder.background.setBackgroundResource(0);
            }
        }
    }

    /**
     * Applies a bitmap for a position. It reads the sticker count from the activity's sticker
     * view, counting a missing activity or view as 0. With stickers present, it replaces the one
     * at this position and shows the fragment's options. With 0 or 1 present, it also adds (face
     * detected) or inserts stickers and records the resulting count.
     */
    private void replaceStickerInPosition(int position, Bitmap bitmap) {
        BeautyDecorFragment editor = this.editor;
        int stickerCount;

        if (editor.activity != null && editor.activity.stickerView != null) {
            stickerCount = editor.activity.stickerView.getStickerCount();
        } else {
            stickerCount = 0;
        }

        // Clears every position's count so only this position's count stays set.
        Arrays.fill(stickerCounts, 0);
        // With a count of 1 both this branch and the one below run: the existing sticker is
        // replaced, then a second one is added and 2 is recorded.
        if (stickerCount > 0) {
            // 已有贴纸时替换当前位置的贴纸
            PageScroller.scrollOneStepToward(editor.recyclerView, position);

            // A null bitmap skips the replacement, but the count is still recorded below.
            if (bitmap != null) {
                if (editor.activity.stickerView != null) {
                    editor.activity.stickerView.replaceSticker(new BitmapDrawable(editor.getResources(), bitmap), position);
                    editor.showOptions();
                    editor.updateSeekBar();
                }
                if (editor.activity.stickerActionsView != null) {
                    editor.activity.stickerActionsView.setVisibility(View.VISIBLE);
                }
            }

            // For 2 or more stickers only the replacement happens, and the view's count is stored
            // as is.
            stickerCounts[position] = stickerCount;
        }

        if (stickerCount == 0) {
            // E.g. no stickers with a face detected: the same bitmap is added twice and 2 is
            // recorded; without a face a single insertSticker records 1.
            if (editor.faceDetected) {
                editor.addSticker(bitmap, position);
                editor.addSticker(bitmap, position);
                stickerCounts[position] = 2;
            } else {
                editor.insertSticker(bitmap, position);
                stickerCounts[position] = 1;
            }
        } else if (stickerCount == 1) {
            if (editor.faceDetected) {
                editor.addSticker(bitmap, position);
                stickerCounts[position] = 2;
            } else {
                editor.insertSticker(bitmap, position);
                stickerCounts[position] = 2;
            }
        }
    }


    /**
     * Opens the asset through the fragment's resources and decodes it; an IOException is printed
     * and gives null.
     */
    private Bitmap loadAssetBitmap(String fileName) {
        InputStream is;
        Bitmap bitmap = null;
        try {
            is = editor.getResources().getAssets().open(fileName);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Holds the row's views: thumbnail, highlight container, download icon and spinner.
     */
    static final class DecorViewHolder extends RecyclerView.ViewHolder {
        ImageView decorImage;
        View background;
        ImageView downloadIcon;
        RotateLoading loadingView;

        public DecorViewHolder(View itemView) {
            super(itemView);
            decorImage = (ImageView) itemView.findViewById(R.id.iv_decor);
            background = itemView.findViewById(R.id.layout);
            downloadIcon = (ImageView) itemView.findViewById(R.id.download);
            loadingView = (RotateLoading) itemView.findViewById(R.id.loading);
        }
    }
}
