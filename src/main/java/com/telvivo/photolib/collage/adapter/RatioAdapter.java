/*
 * Lists twelve aspect-ratio choices in a RecyclerView, each drawn as an icon with its own size,
 * and the selected one drawn pressed. ratios, labels, normalIcons and pressedIcons are parallel
 * arrays indexed by position, and sizes holds one width and height pair per position. Every one of
 * them must keep the same order, with sizes twice as long. A tap records the selection, rebinds
 * every row so only that row shows its pressed icon, logs an analytics event and hands the ratio
 * to the RatioFragment.
 */
package com.telvivo.photolib.collage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.edit.RatioFragment;
import com.umeng.analytics.MobclickAgent;

public final class RatioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Width divided by height, matching labels at the same index, so 1.7777778 is 16 / 9 and
     * 2.628205 is 820 / 312; position 0 holds 0.0 for the original shape.
     */
    public float[] ratios = new float[]{0.0F, 1.0F, 0.8F, 1.7777778F, 0.5625F, 1.3333334F, 0.75F, 2.628205F, 0.6666667F, 1.5F, 2.0F, 0.5F};
    String[] labels = new String[]{"Original", "1 : 1", "4 : 5", "16 : 9", "9 : 16", "4 : 3", "3 : 4", "820 : 312", "2 : 3", "3 : 2", "2 : 1", "1 : 2"};
    /**
     * Starts at 0, so the first icon shows pressed until the user taps another.
     */
    public int selectedPosition = 0;
    public float aspectRatio;
    RatioFragment listener;
    Context context;
    // Width/height pairs in dp for each ratio icon
    private int[] sizes = new int[]{54, 54, 54, 54, 48, 57, 61, 37, 41, 65, 54, 66, 66, 54, 70, 31, 49, 66, 64, 46, 67, 40, 40, 67};
    private int[] normalIcons;
    private int[] pressedIcons;

    {
        // Runs before the constructor body; both arrays follow the same order as ratios.
        this.normalIcons = new int[]{R.drawable.ratio_original, R.drawable.ratio_1_1, R.drawable.ratio_4_5, R.drawable.ratio_16_9, R.drawable.ratio_9_16, R.drawable.ratio_4_3, R.drawable.ratio_3_4, R.drawable.ratio_f, R.drawable.ratio_2_3, R.drawable.ratio_3_2, R.drawable.ratio_2_1, R.drawable.ratio_1_2};
        this.pressedIcons = new int[]{R.drawable.ratio_original_pressed, R.drawable.ratio_1_1_pressed, R.drawable.ratio_4_5_pressed, R.drawable.ratio_16_9_pressed, R.drawable.ratio_9_16_pressed, R.drawable.ratio_4_3_pressed, R.drawable.ratio_3_4_pressed, R.drawable.ratio_f_pressed, R.drawable.ratio_2_3_pressed, R.drawable.ratio_3_2_pressed, R.drawable.ratio_2_1_pressed, R.drawable.ratio_1_2_pressed};
    }

    public RatioAdapter(RatioFragment listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getItemCount() {
        // The count comes from ratios, so every other parallel array must be at least this long or
        // binding throws.
        return ratios.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.item_collage_ratio, viewGroup, false);
        return new RatioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        RatioViewHolder holder = (RatioViewHolder) viewHolder;
        // Only the first row shows text, and it takes a string resource rather than the labels
        // entry.
        if (position == 0) {
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(R.string.ratio_none);
        } else {
            holder.label.setVisibility(View.GONE);
        }

        // Converts the dp pair to pixels for this screen and truncates it to an int. For position
        // 3 this reads sizes[6] = 61 and sizes[7] = 37, which gives 122 by 74 pixels at density
        // 2.0.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizes[position * 2], context.getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizes[position * 2 + 1], context.getResources().getDisplayMetrics());
        // The cast requires the thumbnail's parent in item_collage_ratio to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.thumbnail.getLayoutParams();
        params.width = width;
        params.height = height;
        holder.thumbnail.setLayoutParams(params);

        if (selectedPosition == position) {
            holder.thumbnail.setImageResource(pressedIcons[position]);
        } else {
            holder.thumbnail.setImageResource(normalIcons[position]);
        }

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position was captured at bind time, and notifyDataSetChanged rebinds every row
                // so the previously selected icon goes back to normal.
                selectedPosition = position;
                notifyDataSetChanged();
                // The event value joins "ratio" and the label, for example "ratio16 : 9".
                MobclickAgent.onEvent(context, "collage_click_ratio_para", "ratio" + labels[position]);
                // Passes the ratio; position 0 sends 0.0.
                listener.applyRatio(ratios[position]);
            }
        });
    }

    public final class RatioViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout frameLayout;
        public ImageView thumbnail;
        public TextView label;

        public RatioViewHolder(View itemView) {
            super(itemView);
            this.frameLayout = itemView.findViewById(R.id.frame_item_layout);
            this.thumbnail = itemView.findViewById(R.id.ratio);
            this.label = itemView.findViewById(R.id.text);
        }
    }
}
