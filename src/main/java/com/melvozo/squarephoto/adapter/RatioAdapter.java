/*
 * Offers a fixed row of aspect ratios as icons. The ratios, ratioLabels, ratioIcons and
 * pressedRatioIcons tables share one index, and ratioSizes holds two dp values for each index.
 * Binding sizes each icon from its pair of dp values and shows the pressed drawable only at
 * selectedPosition. A tap records the selection, rebinds all items and scrolls the fragment's
 * ratio list toward the tapped index. It then stores the ratio on the fragment, passes it to the
 * activity's layout view when both exist, and clears the global saved flag.
 */
package com.melvozo.squarephoto.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.base.common.image.AppConfig;
import com.base.common.helper.PageScroller;
import com.melvozo.squarephoto.R;
import com.melvozo.squarephoto.fragment.RatioFragment;

public final class RatioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Starts at 0, so the first entry (1:1) is drawn pressed before any tap.
     */
    public int selectedPosition = 0;
    public float ratio;
    RatioFragment editor;
    /**
     * Each value is width divided by height; for example, 16:9 gives about 1.778. This is the
     * number handed to the fragment and layout view on a tap. Its length sets getItemCount, so any
     * new entry needs matching entries in the size table and in both icon tables, or binding goes
     * past their ends.
     */
    public float[] ratios = new float[] {
            1,//1:1
            ((float) 4 / (float) 5), //4:5
            ((float) 16 / (float) 9),//16:9
            ((float) 9 / (float) 16),//9:16
            ((float) 4 / (float) 3),//4:3
            ((float) 3 / (float) 4), //3:4
            ((float) 820 / (float) 312),//F
            ((float) 2 / (float) 3), //2:3
            ((float) 3 / (float) 2), //3:2
            2f,//2:1
            0.5f,//1:2
    };
    private String[] ratioLabels = new String[] {
            "1 : 1",//1:1
            "4 : 5",//4:5
            "16 : 9",//16:9
            "9 : 16",//9:16
            "4 : 3",//4:3
            "3 : 4",//3:4
            "820 : 312",//F:F
            "2 : 3",//2:3
            "3 : 2",//3:2
            "2 : 1",//2:1
            "1 : 2",//1:2
    };
    // icon width and height in dp for each ratio
    private int[] ratioSizes = new int[] {
            65, 65,//1:1
            58, 68,//4:5
            73, 44,//16:9
            49, 78,//9:16
            65, 79,//4:3
            79, 65,//3:4
            85, 37,//F:F
            59, 79,//2:3
            77, 55,//3:2
            80, 48,//2:1
            48, 80//1:2
    };

    /**
     * Drawable for an entry that is not selected; pressedRatioIcons holds the selected drawable at
     * the same index.
     */
    private int[] ratioIcons = new int[] {
            R.drawable.ratio_1_1,
            R.drawable.ratio_4_5,
            R.drawable.ratio_16_9,
            R.drawable.ratio_9_16,
            R.drawable.ratio_4_3,
            R.drawable.ratio_3_4,
            R.drawable.ratio_f,
            R.drawable.ratio_2_3,
            R.drawable.ratio_3_2,
            R.drawable.ratio_2_1,
            R.drawable.ratio_1_2
    };

    private int[] pressedRatioIcons = new int[] {
            R.drawable.ratio_1_1_pressed,
            R.drawable.ratio_4_5_pressed,
            R.drawable.ratio_16_9_pressed,
            R.drawable.ratio_9_16_pressed,
            R.drawable.ratio_4_3_pressed,
            R.drawable.ratio_3_4_pressed,
            R.drawable.ratio_f_pressed,
            R.drawable.ratio_2_3_pressed,
            R.drawable.ratio_3_2_pressed,
            R.drawable.ratio_2_1_pressed,
            R.drawable.ratio_1_2_pressed
    };

    public RatioAdapter(RatioFragment editor, Context context) {
        this.editor = editor;
        this.context = context;
    }

    public final class RatioViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout frameLayout;
        public ImageView ratioView;

        public RatioViewHolder(View view) {
            super(view);
            frameLayout = (FrameLayout) view.findViewById(R.id.frame_item_layout);
            ratioView = (ImageView) view.findViewById(R.id.ratio);
        }
    }

    /**
     * Every item uses the same layout, so one constant view type covers the whole list.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ratio, parent, false);
        return new RatioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RatioViewHolder viewHolder = (RatioViewHolder) holder;

        // Position p reads the pair at 2p and 2p+1. For example, position 2 (16:9) reads 73 and 44
        // dp, which on a screen of density 2.0 becomes 146 by 88 px, with the int cast dropping
        // any fraction.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                ratioSizes[position * 2], context.getResources().getDisplayMetrics());//宽
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                ratioSizes[position * 2 + 1], context.getResources().getDisplayMetrics());//高

        // The cast requires the icon's parent in item_ratio to be a FrameLayout, and it throws
        // ClassCastException otherwise.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.ratioView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        viewHolder.ratioView.setLayoutParams(layoutParams);

        if (selectedPosition == position) {
            viewHolder.ratioView.setImageResource(pressedRatioIcons[position]);
        } else {
            viewHolder.ratioView.setImageResource(ratioIcons[position]);
        }

        viewHolder.ratioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new StringBuilder("onClick: 点击了比例 ").append(ratios[position]);
                // The selection is set before the rebind, so the old item goes back to its plain
                // drawable and the tapped one gets its pressed drawable.
                selectedPosition = position;
                notifyDataSetChanged();

                RatioFragment fragment = editor;
                float theRatio = ratios[position];
                int index = position;
                // Asks PageScroller to move the fragment's ratio list toward the tapped index, so
                // the chosen item stays reachable in the row.
                PageScroller.scrollOneStepToward(fragment.ratioListView, index);
                fragment.ratio = theRatio;
                // The layout view is updated only when the fragment has an activity and that
                // activity has a layout view; otherwise only the fragment keeps the new ratio.
                if (fragment.activity != null && fragment.activity.layoutView != null) {
                    fragment.activity.layoutView.setRatio(theRatio);
                    // Marks that the ratio was changed by the user, on top of storing the value.
                    fragment.activity.layoutView.setIsChangeRatio(true);
                }
                // Any pick marks the work unsaved, even if it matches the image's own shape.
                AppConfig.isSaved = false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return ratios.length;
    }
}
