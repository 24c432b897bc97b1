/*
 * Lists lip color swatches from LipColors.resourceIds. A tap parses the hex string at the same
 * position in LipColors.colorHexes and applies it to the activity's color view. getItemCount uses
 * resourceIds, so colorHexes must be at least as long. The temp paint is handled according to the
 * view's mode; then masks are rebuilt, the view is invalidated and paintColor is stored.
 */
package image.beauty.com.imagebeauty.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.base.common.helper.PageScroller;
import com.umeng.analytics.MobclickAgent;

import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.data.LipColors;
import image.beauty.com.imagebeauty.fragment.LipColorFragment;

public final class LipColorAdapter extends RecyclerView.Adapter {
    public int selected = 0;
    LipColorFragment fragment;

    public LipColorAdapter(LipColorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final int getItemCount() {
        return LipColors.resourceIds.length;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.fragment.getContext()).inflate(R.layout.item_lip_color, parent, false);
        return new LipColorViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder0, final int position) {
        final LipColorViewHolder holder = (LipColorViewHolder) holder0;

        holder.colorView.setBackgroundResource(LipColors.resourceIds[position]);
        holder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                LipColorAdapter.this.selected = position;
                notifyDataSetChanged();

                // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                // IllegalArgumentException on a string it cannot parse.
                int color = Color.parseColor(LipColors.colorHexes[position]);

                LipColorFragment lipColorFragment = LipColorAdapter.this.fragment;
                PageScroller.scrollOneStepToward(lipColorFragment.recyclerView, lipColorFragment.adapter.selected);

                // In paint mode the temp paint takes the new color at once; in erase mode the temp
                // paint is reset; any other mode leaves it alone.
                if (lipColorFragment.activity.colorView.isPaintMode()) {
                    lipColorFragment.activity.colorView.setTempPaintColor(color);
                    lipColorFragment.activity.colorView.refreshTempPaintColor();
                } else if (lipColorFragment.activity.colorView.getMode() == lipColorFragment.activity.colorView.modeErase) {
                    lipColorFragment.activity.colorView.resetTempPaint();
                }

                // The color paint is set in every mode, before the masks are rebuilt and the view
                // invalidated.
                lipColorFragment.activity.colorView.setColorPaintColor(color);

                lipColorFragment.activity.colorView.rebuildMaskBitmaps();
                lipColorFragment.activity.colorView.invalidate();

                lipColorFragment.activity.colorView.paintColor = color;

                // Logged with a 1-based position, e.g. position 0 is sent as "1".
                MobclickAgent.onEvent(fragment.getContext(), "beauty_click_lipstick_para", String.valueOf(position + 1));

            }
        });

        // Selection is drawn as an overlay image over the swatch background.
        if (position == selected) {
            holder.colorView.setImageResource(R.drawable.lipandhair_selected);
        } else {
            holder.colorView.setImageResource(0);
        }
    }

    static final class LipColorViewHolder extends RecyclerView.ViewHolder {
        ImageView colorView;

        public LipColorViewHolder(View itemView) {
            super(itemView);
            colorView = (ImageView) itemView.findViewById(R.id.iv_lip_item);
        }
    }
}
