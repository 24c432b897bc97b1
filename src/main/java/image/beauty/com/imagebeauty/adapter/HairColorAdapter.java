/*
 * Lists hair color swatches from HairColors.colorResources. A tap highlights the swatch and sends
 * its color to the activity's color view. The color comes from decoding the swatch drawable and
 * sampling one pixel; the view then rebuilds its masks and redraws. selected starts at 0, so the
 * first swatch is highlighted before any tap.
 */
package image.beauty.com.imagebeauty.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.base.common.helper.PageScroller;
import com.umeng.analytics.MobclickAgent;

import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.data.HairColors;
import image.beauty.com.imagebeauty.fragment.HairColorFragment;

public final class HairColorAdapter extends RecyclerView.Adapter {
    public int selected = 0;
    HairColorFragment fragment;

    public HairColorAdapter(HairColorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final int getItemCount() {
        return HairColors.colorResources.length;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.item_hair_color, parent, false);
        return new HairColorViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder0, final int position) {
        final HairColorViewHolder holder = (HairColorViewHolder) holder0;

        holder.colorView.setBackgroundResource(HairColors.colorResources[position]);
        holder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                HairColorAdapter.this.selected = position;
                notifyDataSetChanged();

                Bitmap bitmap = BitmapFactory.decodeResource(fragment.getActivity().getResources(),  HairColors.colorResources[position]);
                // Integer division picks the sample point, e.g. a 90x90 swatch is read at (45,
                // 66), since 90 / 4 is 22 and 22 * 3 is 66.
                int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 4 * 3);

                HairColorFragment hairColorFragment = HairColorAdapter.this.fragment;
                // selected was set to position just above, so the list scrolls toward the tapped
                // swatch.
                PageScroller.scrollOneStepToward(hairColorFragment.recyclerView, hairColorFragment.adapter.selected);

                // The same pixel becomes both the temp and the color paint, and masks are rebuilt
                // before the view is invalidated.
                hairColorFragment.activity.colorView.setTempPaintColor(pixel);
                hairColorFragment.activity.colorView.setColorPaintColor(pixel);
                hairColorFragment.activity.colorView.rebuildMaskBitmaps();
                hairColorFragment.activity.colorView.invalidate();

                // Logged with a 1-based position, e.g. position 0 is sent as "1".
                MobclickAgent.onEvent(fragment.getContext(), "beauty_click_haircolor_para", String.valueOf(position + 1));

            }
        });

        // Selection is drawn as an overlay image over the swatch background.
        if (position == selected) {
            holder.colorView.setImageResource(R.drawable.lipandhair_selected);
        } else {
            holder.colorView.setImageResource(0);
        }
    }

    static final class HairColorViewHolder extends RecyclerView.ViewHolder {
        ImageView colorView;

        public HairColorViewHolder(View itemView) {
            super(itemView);
            colorView = (ImageView) itemView.findViewById(R.id.iv_hair_item);
        }
    }
}
