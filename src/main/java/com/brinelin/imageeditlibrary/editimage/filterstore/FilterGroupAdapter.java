/*
 * Lists the filter-store groups. Each row shows a background chosen by position, the group's
 * class, name and size, and one of three controls: a free button, a downloading animation or an
 * apply button. The constructor copies saved download flags from the default SharedPreferences
 * into downloadStates and onto the matching FilterGroupInfo entries. Tapping free records the
 * group in downloadedFilters, starts the animation and calls listener.onFilterDownload; the host
 * later calls markDownloaded with the group's localDirectory to switch the row to apply. Tapping
 * apply logs an analytics event and passes localDirectory to listener.onFilterApply.
 */
package com.brinelin.imageeditlibrary.editimage.filterstore;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinelin.editlibrary.RecyclingTransitionView;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterGroupInfo;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopModel;
import com.brinelin.imageeditlibrary.editimage.FilterShop.json.JsonFilterData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public final class FilterGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static int TYPE_BANNER = 0;
    private static int TYPE_GROUP = 1;
    private final int totalFilters;
    /**
     * The row count comes from the model's totalGroupAmount rather than from filterList's size, so
     * filterList must hold at least this many entries.
     */
    private final int itemCount;
    /**
     * Groups whose download was started from this list and not yet marked done; when it is empty,
     * onViewAttachedToWindow does nothing.
     */
    public ArrayList<FilterGroupInfo> downloadedFilters;
    public OnFilterDownloadListener listener;
    Context context;
    /**
     * Asset path of the font applied to the three text views of every group row.
     */
    private String fontPath = "google_font/Roboto-Regular.ttf";
    private Typeface typeface;
    private FilterShopModel shop;
    private ArrayList<JsonFilterData> jsonFilters;
    public ArrayList<FilterGroupInfo> filterList;
    /**
     * Indexed by row position, so the order must match filterList and the preference keys read in
     * the constructor; its eight drawables bound the rows that can be bound.
     */
    private int[] portraitResIds = new int[]{
            R.drawable.filter_store_portrait_b,
            R.drawable.filter_store_portrait_beauty,
            R.drawable.filter_store_seaside_a,
            R.drawable.filter_store_foodie_a,
            R.drawable.filter_store_stillife_c,
            R.drawable.filter_store_architecture_m,
            R.drawable.filter_store_outside_v,
            R.drawable.filter_store_outside_season,
    };
    /**
     * 1 marks a downloaded group, whether from saved preferences or from markDownloaded; any other
     * value counts as not downloaded.
     */
    private int[] downloadStates = new int[portraitResIds.length];

    public FilterGroupAdapter(Context context, FilterShopModel model) {
        this.context = context;
        this.typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        this.shop = model;
        this.jsonFilters = model.filterData;
        this.filterList = model.filterGroups;
        this.totalFilters = model.classAmount;
        this.itemCount = model.totalGroupAmount;

        downloadedFilters = new ArrayList<>();

        // Missing keys default to 0, meaning not downloaded. Key order follows portraitResIds, so
        // downloadStates[5] belongs to the architecture_m group.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        downloadStates[0] = sharedPref.getInt("portrait_b", 0);
        downloadStates[1] = sharedPref.getInt("portrait_m", 0);
        downloadStates[2] = sharedPref.getInt("seaside_a", 0);
        downloadStates[3] = sharedPref.getInt("foodie_a", 0);
        downloadStates[4] = sharedPref.getInt("stilllife_c", 0);
        downloadStates[5] = sharedPref.getInt("architecture_m", 0);
        downloadStates[6] = sharedPref.getInt("outside_v", 0);
        downloadStates[7] = sharedPref.getInt("season", 0);
        // Copies the saved flags onto the model, so itemCount must not exceed eight or
        // filterList's size.
        for (int i = 0; i < itemCount; i++) {
            if (downloadStates[i] == 1) {
                filterList.get(i).downloaded = true;
            }
        }


    }

    /**
     * When false, a group flagged as downloading shows as applied or free instead of animating.
     */
    public boolean allowAutoDownload = true;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_BANNER) {
            View bannerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_filter_shop_banner, parent, false);
            holder = new BannerHolder(bannerView);
        } else {
            View groupView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_filter_shop_group, parent, false);
            holder = new GroupHolder(groupView);
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        // The test reduces to viewType == TYPE_GROUP, which getItemViewType returns for every
        // position.
        if (viewType != TYPE_BANNER && viewType == TYPE_GROUP) {
            final GroupHolder groupHolder = (GroupHolder) holder;
            if (filterList == null || filterList.size() == 0)
                return;
            final FilterGroupInfo info = filterList.get(position);
            groupHolder.download.setTag(position);
            groupHolder.background.setImageResource(portraitResIds[position]);
            groupHolder.groupClass.setText(info.className);
            groupHolder.groupName.setText(info.groupName);
            groupHolder.groupSize.setText("(" + info.size + ")");


            if (downloadStates[position] == 1) {
                showApplied(groupHolder);
            } else {
                showFree(groupHolder);
            }

            // Downloading (when allowed) takes priority over downloaded, and downloaded over free.
            if (info.downloading && allowAutoDownload) {
                showDownloading(groupHolder);
            } else if (info.downloaded) {
                showApplied(groupHolder);
            } else {
                showFree(groupHolder);
            }

            groupHolder.apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the 1-based row number, so position 0 is reported as "1".
                    MobclickAgent.onEvent(context, "main_click_livestore_apply_para",
                            String.valueOf(position + 1));
                    if (listener != null) {
                        listener.onFilterApply(info.localDirectory);
                    }
                }
            });

            // Holders are reused, so the free listener is set only for groups not yet downloaded
            // and cleared otherwise to drop a stale one.
            if (!info.downloaded) {
                groupHolder.free.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps are ignored while the group's downloading flag is set.
                        if (!info.downloading) {
                            MobclickAgent.onEvent(context, "filter_store_download_para", info.className + "-" + info.groupName);
                            // Makes downloadedFilters non-empty, which onViewAttachedToWindow
                            // needs before it restores any animation.
                            downloadedFilters.add(info);
                            showDownloading(groupHolder);
                            if (listener != null) {
                                listener.onFilterDownload(info);
                            }
                        } else {
                            String msg = info.localDirectory + " 已经在下载了";
                        }
                    }
                });

            } else {
                groupHolder.free.setOnClickListener(null);
            }
        }
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (downloadedFilters.size() == 0)
            return;
        // A holder without a bound position reports NO_POSITION and is skipped.
        int pos = holder.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION)
            return;
        final FilterGroupInfo info = filterList.get(pos);
        if (info == null)
            return;
        GroupHolder groupHolder = (GroupHolder) holder;
        if (groupHolder != null) {
            // Restarts the downloading animation when the row of a still-downloading group comes
            // back on screen.
            if (info.downloading && allowAutoDownload) {
                showDownloading(groupHolder);
            }
        }
    }

    @Override
    public final int getItemCount() {
        return this.itemCount;
    }

    @Override
    public final int getItemViewType(int position) {
        // Every row is a group row, so onCreateViewHolder never builds a BannerHolder.
        return TYPE_GROUP;
    }

    /**
     * Each of the three show methods leaves exactly one of free, download and apply visible;
     * showFree and showApplied also stop the download animations.
     */
    private static void showFree(GroupHolder groupHolder) {
        groupHolder.free.setVisibility(View.VISIBLE);
        groupHolder.download.clearAnimations();
        groupHolder.apply.setVisibility(View.GONE);
        groupHolder.download.setVisibility(View.GONE);
    }

    static void showDownloading(GroupHolder groupHolder) {
        groupHolder.free.setVisibility(View.GONE);
        groupHolder.download.setVisibility(View.VISIBLE);
        RecyclingTransitionView download = groupHolder.download;
        // Both image views of the transition view get their own animation, started together.
        download.inImage.startAnimation(download.inAnimation);
        download.outImage.startAnimation(download.outAnimation);
        groupHolder.apply.setVisibility(View.GONE);
    }

    private static void showApplied(GroupHolder groupHolder) {
        groupHolder.free.setVisibility(View.GONE);
        groupHolder.download.clearAnimations();
        groupHolder.download.setVisibility(View.GONE);
        groupHolder.apply.setVisibility(View.VISIBLE);
    }

    private final class BannerHolder extends RecyclerView.ViewHolder {
        ImageView banner;
        TextView groupClass;

        public BannerHolder(View itemView) {
            super(itemView);
            this.banner = (ImageView) itemView.findViewById(R.id.banner);
            this.groupClass = (TextView) itemView.findViewById(R.id.group_class);
        }
    }

    final class GroupHolder extends RecyclerView.ViewHolder {
        // 各个组件
        public ImageView background;
        public TextView groupClass;
        public TextView groupName;
        public TextView groupSize;
        public RecyclingTransitionView download;
        public ImageView free;
        public ImageView apply;

        public GroupHolder(View itemView) {
            super(itemView);
            this.background = (ImageView) itemView.findViewById(R.id.background);
            this.groupClass = (TextView) itemView.findViewById(R.id.tv_filter_group_class);
            this.groupName = (TextView) itemView.findViewById(R.id.tv_filter_group_name);
            this.groupSize = (TextView) itemView.findViewById(R.id.tv_filter_group_size);
            this.download = (RecyclingTransitionView) itemView.findViewById(R.id.download);
            this.free = (ImageView) itemView.findViewById(R.id.free);
            this.apply = (ImageView) itemView.findViewById(R.id.apply);
            // The typeface is loaded once in the adapter constructor and shared by all holders.
            this.groupClass.setTypeface(typeface);
            this.groupName.setTypeface(typeface);
            this.groupSize.setTypeface(typeface);
        }
    }


    /**
     * Marks the group with the given key as downloaded and refreshes the list.
     */
    public final void markDownloaded(String taskName) {
        // Scans by index so downloadStates[i] stays aligned with filterList; only the first group
        // whose localDirectory equals taskName is updated, and taskName must not be null.
        for (int i = 0; i < filterList.size(); i++) {
            FilterGroupInfo info = filterList.get(i);
            if (info != null) {
                if (taskName.equals(info.localDirectory)) {
                    info.downloading = false;
                    info.downloaded = true;
                    downloadStates[i] = 1;
                    // Removing the group from downloadedFilters ends its tracking as an active
                    // download.
                    downloadedFilters.remove(info);
                    break;
                }
            }
        }

        // Runs even when nothing matched; the new flag is kept in memory only, since nothing here
        // writes it back to SharedPreferences.
        notifyDataSetChanged();
    }


    /**
     * Implemented by the host: onFilterDownload starts fetching a group, and onFilterApply
     * receives the group's localDirectory.
     */
    public interface OnFilterDownloadListener {
        void onFilterDownload(FilterGroupInfo filter);

        void onFilterApply(String groupKey);

    }
}
