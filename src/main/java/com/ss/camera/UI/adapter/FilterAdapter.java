/*
 * Feeds a RecyclerView filter bar from three parallel lists that reloadFilters builds: filters,
 * filterNames and lutPaths. The bar opens with a store tile at position 0, then the built-in
 * filters given to the constructor, then every LUT filter group whose stored preference flag is 1.
 * onBindViewHolder reads the lists by position to choose each tile's thumbnail, label, highlight
 * and click action, and getOffset reports where each LUT group starts. Clicks go to the
 * FilterListener, which must be assigned before tiles are bound, because a null listener at bind
 * time leaves the tile with no click handler. reloadFilters does not notify the RecyclerView
 * itself.
 */
package com.ss.camera.UI.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.selfiecam.photoeditor.R;
import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.ss.camera.EventTracker;
import com.ss.camera.FilterHelper;
import com.ss.camera.ThemeColors;
import com.ss.camera.media.CameraState;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public final class FilterAdapter extends RecyclerView.Adapter {
    public FilterListener listener;
    Context context;
    /**
     * Row model read by position: index 0 is NONE for the store tile, indexes 1 to
     * filterTypes.length are the built-in filters, and the enabled LUT groups follow in a fixed
     * order.
     */
    public ArrayList<MagicFilterType> filters;
    /**
     * Parallel to filters: one empty placeholder for the store tile and each built-in filter, then
     * the strings from FilterShop.getFilterPaths for each appended group. The entry at a LUT
     * tile's position is passed to onLutFilterSelected.
     */
    public ArrayList<String> filterNames;
    private SharedPreferences preferences;
    private MagicFilterType[] filterTypes;
    /**
     * Thumbnail file paths from FilterShop.getThumbnailPaths, aligned by position with filters in
     * the same way as filterNames and decoded in onBindViewHolder.
     */
    private ArrayList<String> lutPaths;
    /**
     * Start index in filters of each LUT group. A field is written only when its group is
     * appended, so a group left out of a reload keeps whatever value it held before (0 before any
     * reload).
     */
    private int seasideOffset;
    private int portraitBOffset;
    private int portraitMOffset;
    private int outsideOffset;
    private int architectureOffset;
    private int seasonOffset;
    private int foodieOffset;
    private int stillLifeOffset;

    public FilterAdapter(Context context, MagicFilterType[] filterTypes) {
        this.context = context;
        this.filterTypes = filterTypes;

        // The same default preferences store the selected filter name under "preference_filter",
        // which is read on every bind.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The list is built here so that getItemCount is already correct the first time the
        // adapter is laid out.
        reloadFilters();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_filter, viewGroup, false);
        // 宽高适配
        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            FrameLayout border = (FrameLayout) view.findViewById(R.id.fl_filter_border);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) border.getLayoutParams();
            // The tile width is half the filter bar height; for example, a bar height of 200 px
            // gives tiles 100 px wide. The cast needs the border's parent to be a LinearLayout.
            params.width = CameraState.filterBarHeight / 2;
            border.setLayoutParams(params);
        }
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, final int position) {
        // Read on each bind so the highlight follows the most recently stored selection;
        // "Original" is used when nothing has been saved yet.
        String currentFilterName = preferences.getString("preference_filter", "Original");

        if (!(holder_ instanceof FilterViewHolder)) {
            return;
        }

        final FilterViewHolder holder = (FilterViewHolder) holder_;

        final MagicFilterType filterType = filters.get(position);

        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            // Position 0 holds NONE but is drawn as the store entry, and the early return skips
            // all filter styling and selection logic.
            if (position == 0) {
                holder.label.setBackgroundColor(0);
                holder.label.setText(R.string.Store);
                holder.imageView.setImageResource(R.drawable.camera2_filter_store);

                if (listener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(context, "main_click_livestore");
                            listener.onStoreClick();
                        }
                    });
                }
                return;
            } else {
                // Holders are recycled, so a filter tile has to restore the semi-transparent label
                // background that the store tile cleared.
                holder.label.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }

        // Selection is matched on the localized display name, so the stored value must be the same
        // string that getNameRes resolves to in the current locale.
        if (currentFilterName.equals(
                context.getResources()
                        .getString(FilterHelper.getNameRes(filterType))
        )) {
            if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                holder.border.setBackgroundColor(ThemeColors.selectedColor);
            } else {
                // In the branch that runs, the selected tile is marked only by its label text
                // color, not by the border.
                holder.label.setTextColor(context.getResources().getColor(R.color.camera_left_text_color));
            }
        } else {
            if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                holder.border.setBackgroundColor(ThemeColors.normalColor);
            } else {
                holder.label.setTextColor(context.getResources().getColor(R.color.colorWhite));
            }
        }

        if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            holder.imageView.setImageResource(FilterHelper.getThumbnailRes(filterType));
        } else {
            // LUT tiles show a downloaded thumbnail decoded from a file. lutPaths.get(position)
            // lines up with filters because both lists start with 1 + filterTypes.length
            // placeholders and append the groups in the same order.
            if (FilterHelper.isLutType(filterType)) {
                // 获取Lut滤镜图像
                Bitmap lut = BitmapFactory.decodeFile(lutPaths.get(position));

                holder.imageView.setImageBitmap(lut);
            } else {
                holder.imageView.setImageResource(FilterHelper.getThumbnailRes(filterType));
            }
            holder.label.setText(context.getResources().getString(FilterHelper.getNameRes(filterType)));
        }

        // The listener is checked when the tile is bound, not when it is tapped.
        if (listener != null) {
            // 标准滤镜之后的都是 lut 滤镜
            if (position > filterTypes.length) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.logEvent(context, "main_click_filter_para", holder.label.getText().toString());
                        // filterNames uses the same position alignment as filters, so the name
                        // passed here belongs to this LUT entry.
                        listener.onLutFilterSelected(filterType, filterNames.get(position), position);
                    }
                });
            } else {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                            EventTracker.logEvent(context, "main_click_filter_para", holder.label.getText().toString());
                        }
                        listener.onFilterSelected(filterType, position);
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the row model in place, so existing references to filters stay valid. The order is:
     * built-ins, the NONE entry at the front, then the enabled groups, with each group's offset
     * recorded as it is appended.
     */
    public void reloadFilters() {
        if (filters == null) {
            filters = new ArrayList<>();
        } else {
            filters.clear();
        }
        // Built-in filters come first; inserting NONE next shifts them to positions 1 to
        // filterTypes.length.
        Collections.addAll(filters, filterTypes);

        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            filters.add(0, MagicFilterType.NONE);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // lut filter
            int _portraitB = prefs.getInt("portrait_b", 0);
            int _portraitM = prefs.getInt("portrait_m", 0);
            int _seaside = prefs.getInt("seaside_a", 0);
            int _foodie = prefs.getInt("foodie_a", 0);
            int _stillLife = prefs.getInt("stilllife_c", 0);
            int _architecture = prefs.getInt("architecture_m", 0);
            int _outside = prefs.getInt("outside_v", 0);
            int _season = prefs.getInt("season", 0);

            ArrayList<MagicFilterType> portraitB = null;
            ArrayList<MagicFilterType> portraitM = null;
            ArrayList<MagicFilterType> seaside = null;
            ArrayList<MagicFilterType> foodie = null;
            ArrayList<MagicFilterType> stillLife = null;
            ArrayList<MagicFilterType> architecture = null;
            ArrayList<MagicFilterType> outside = null;
            ArrayList<MagicFilterType> season = null;

            if (_portraitB == 1) {
                portraitB = FilterHelper.getFilterGroup("portrait_b");
            }
            if (_portraitM == 1) {
                portraitM = FilterHelper.getFilterGroup("portrait_m");
            }
            if (_seaside == 1) {
                seaside = FilterHelper.getFilterGroup("seaside_a");
            }
            if (_foodie == 1) {
                foodie = FilterHelper.getFilterGroup("foodie_a");
            }
            if (_stillLife == 1) {
                stillLife = FilterHelper.getFilterGroup("stilllife_c");
            }
            if (_architecture == 1) {
                architecture = FilterHelper.getFilterGroup("architecture_m");
            }
            if (_outside == 1) {
                outside = FilterHelper.getFilterGroup("outside_v");
            }
            if (_season == 1) {
                season = FilterHelper.getFilterGroup("season");
            }

            if (portraitB != null) {
                // The offset is the list size just before appending. For example, with 12
                // built-ins plus NONE the size is 13, so portrait_b starts at 13; if it has 5
                // filters, the next appended group starts at 18.
                portraitBOffset = filters.size();
                filters.addAll(portraitB);
            }
            if (portraitM != null) {
                portraitMOffset = filters.size();
                filters.addAll(portraitM);
            }
            if (seaside != null) {
                seasideOffset = filters.size();
                filters.addAll(seaside);
            }
            if (foodie != null) {
                foodieOffset = filters.size();
                filters.addAll(foodie);
            }
            if (stillLife != null) {
                stillLifeOffset = filters.size();
                filters.addAll(stillLife);
            }
            if (architecture != null) {
                architectureOffset = filters.size();
                filters.addAll(architecture);
            }
            if (outside != null) {
                outsideOffset = filters.size();
                filters.addAll(outside);
            }
            if (season != null) {
                seasonOffset = filters.size();
                filters.addAll(season);
            }

            // lut
            if (filters.size() != filterTypes.length + 1) {
                filterNames = new ArrayList<>();
                lutPaths = new ArrayList<>();
                // 第一个 none
                filterNames.add("");
                // These placeholders stand for the store tile and each built-in filter, so the LUT
                // entries that follow start at the same indexes as in filters.
                lutPaths.add("");
                for (int i = 0; i < filterTypes.length; i++) {
                    filterNames.add("");
                    lutPaths.add("");
                }

                // The app's internal files directory is the root that FilterShop searches for
                // downloaded groups.
                File cacheDir = context.getFilesDir();
                String[] portraitTitlesB = null;
                String[] portraitTitlesM = null;
                String[] seasideTitles = null;
                String[] foodieTitles = null;
                String[] stillLifeTitles = null;
                String[] architectureTitles = null;
                String[] outsideTitles = null;
                String[] seasonTitles = null;

                String[] portraitThumbsB = null;
                String[] portraitThumbsM = null;
                String[] seasideThumbs = null;
                String[] foodieThumbs = null;
                String[] stillLifeThumbs = null;
                String[] architectureThumbs = null;
                String[] outsideThumbs = null;
                String[] seasonThumbs = null;

                if (_portraitB == 1) {
                    portraitTitlesB = FilterShop.getFilterPaths(cacheDir.getAbsolutePath(), "portrait_b");
                    portraitThumbsB = FilterShop.getThumbnailPaths(cacheDir.getAbsolutePath(), "portrait_b");
                }
                if (_portraitM == 1) {
                    portraitTitlesM = FilterShop.getFilterPaths(cacheDir.getAbsolutePath(), "portrait_m");
                    portraitThumbsM = FilterShop.getThumbnailPaths(cacheDir.getAbsolutePath(), "portrait_m");
                }
                if (_seaside == 1) {
                    seasideTitles = FilterShop.getFilterPaths(cacheDir.getAbsolutePath(), "seaside_a");
                    seasideThumbs = FilterShop.getThumbnailPaths(cacheDir.getAbsolutePath(), "seaside_a");
                }
                if (_foodie == 1) {
                    foodieTitles = FilterShop.getFilterPaths(cacheDir.getAbsolutePath(), "foodie_a");
                    foodieThumbs = FilterShop.getThumbnailPaths(cacheDir.getAbsolutePath(), "foodie_a");
                }
                if (_stillLife == 1) {
                    stillLifeTitles = FilterShop.getFilterPaths(cacheDir.getAbsolutePath(), "stilllife_c");
                    stillLifeThumbs = FilterShop.getThumbnailPaths(cacheDir.getAbsolutePath(), "stilllife_c");
                }
                if (_architecture == 1) {
                    architectureTitles = FilterShop.getFilterPaths(cacheDir.getAbsolutePath(), "architecture_m");
                    architectureThumbs = FilterShop.getThumbnailPaths(cacheDir.getAbsolutePath(), "architecture_m");
                }
                if (_outside == 1) {
                    outsideTitles = FilterShop.getFilterPaths(cacheDir.getAbsolutePath(), "outside_v");
                    outsideThumbs = FilterShop.getThumbnailPaths(cacheDir.getAbsolutePath(), "outside_v");
                }
                if (_season == 1) {
                    seasonTitles = FilterShop.getFilterPaths(cacheDir.getAbsolutePath(), "season");
                    seasonThumbs = FilterShop.getThumbnailPaths(cacheDir.getAbsolutePath(), "season");
                }

                // Groups are appended in the same order used for filters above; changing either
                // order alone would mismatch names and thumbnails with their positions.
                if (portraitTitlesB != null) {
                    Collections.addAll(filterNames, portraitTitlesB);
                    Collections.addAll(lutPaths, portraitThumbsB);
                }
                if (portraitTitlesM != null) {
                    Collections.addAll(filterNames, portraitTitlesM);
                    Collections.addAll(lutPaths, portraitThumbsM);
                }
                if (seasideTitles != null) {
                    Collections.addAll(filterNames, seasideTitles);
                    Collections.addAll(lutPaths, seasideThumbs);
                }
                if (foodieTitles != null) {
                    Collections.addAll(filterNames, foodieTitles);
                    Collections.addAll(lutPaths, foodieThumbs);
                }
                if (stillLifeTitles != null) {
                    Collections.addAll(filterNames, stillLifeTitles);
                    Collections.addAll(lutPaths, stillLifeThumbs);
                }
                if (architectureTitles != null) {
                    Collections.addAll(filterNames, architectureTitles);
                    Collections.addAll(lutPaths, architectureThumbs);
                }
                if (outsideTitles != null) {
                    Collections.addAll(filterNames, outsideTitles);
                    Collections.addAll(lutPaths, outsideThumbs);
                }
                if (seasonTitles != null) {
                    Collections.addAll(filterNames, seasonTitles);
                    Collections.addAll(lutPaths, seasonThumbs);
                }
                // A group that supplies different numbers of names and thumbnail paths makes the
                // lists unequal in length, and the reload aborts with a RuntimeException.
                if (filterNames.size() != lutPaths.size()) {
                    throw new RuntimeException("Lut filter count exception!");
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reports 0 rows until filters exists.
        return filters != null ? filters.size() : 0;
    }

    /**
     * Returns the recorded start index for a group key. An unknown key returns 0, the store tile's
     * index.
     */
    public final int getOffset(String flag) {
        if ("portrait_b".equals(flag)) {
            return portraitBOffset;
        } else if ("portrait_m".equals(flag)) {
            return portraitMOffset;
        } else if ("seaside_a".equals(flag)) {
            return seasideOffset;
        } else if ("foodie_a".equals(flag)) {
            return foodieOffset;
        } else if ("stilllife_c".equals(flag)) {
            return stillLifeOffset;
        } else if ("architecture_m".equals(flag)) {
            return architectureOffset;
        } else if ("outside_v".equals(flag)) {
            return outsideOffset;
        } else if ("season".equals(flag)) {
            return seasonOffset;
        }
        return 0;
    }

    /**
     * Receives the three kinds of tile tap: the store tile, a built-in filter, and a LUT filter
     * with its name.
     */
    public interface FilterListener {
        void onStoreClick();

        void onFilterSelected(MagicFilterType type, int position);

        void onLutFilterSelected(MagicFilterType filterType, String filterName, int position);
    }

    /**
     * Caches the tile's views. border is looked up here and also sized in onCreateViewHolder;
     * label is assigned only inside the branch.
     */
    private final class FilterViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView imageView;
        FrameLayout border;

        FilterViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_filter);
            border = (FrameLayout) view.findViewById(R.id.fl_filter_border);

            if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                label = (TextView) view.findViewById(R.id.camera2_tv_filter);
            }
        }
    }
}
