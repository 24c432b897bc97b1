/*
 * Supplies a fixed grid of nine home-screen buttons to a RecyclerView: eight feature buttons with
 * a background, an icon and a label, and a final ad button that shows only its background. The
 * constructor turns the size mode into pixel icon and row sizes from dimension resources,
 * onCreateViewHolder applies the row height to every item, and onBindViewHolder picks drawables
 * and text by position from parallel arrays. A tap is forwarded to HomeButtonListener as the item
 * position.
 */
package com.ss.camera.UI.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.common.UI.TextDrawable;
import com.selfiecam.photoeditor.R;

public final class HomeButtonAdapter extends RecyclerView.Adapter {

    /**
     * Parallel arrays indexed by adapter position 0 to 8. Index 8 is the ad button, which uses
     * only its background here.
     */
    private int[] iconResIds = {
            R.drawable.camera2_shape_left_square,
            R.drawable.camera2_shape_left_edit,
            R.drawable.camera2_shape_left_beauty,
            R.drawable.camera2_shape_left_collage,
            R.drawable.camera2_shape_left_blur,
            R.drawable.camera2_shape_left_splash,
            R.drawable.camera2_shape_left_pip,
            R.drawable.camera2_shape_left_gallery,
            R.drawable.camera2_home_ad
    };
    /**
     * The 0 at index 8 is never read, because labels are set only for positions below 8.
     */
    private int[] labelResIds = {
            R.string.main_edit,
            R.string.main_makeup,
            R.string.main_collage,
            R.string.main_square,
            R.string.main_blur,
            R.string.main_splash,
            R.string.main_pip,
            R.string.main_gallery,
            0
    };
    private int[] homeIconResIds = {
            R.drawable.camera2_home_edit,
            R.drawable.camera2_home_beauty,
            R.drawable.camera2_home_collage,
            R.drawable.camera2_home_square,
            R.drawable.camera2_home_blur,
            R.drawable.camera2_home_splash,
            R.drawable.camera2_home_pip,
            R.drawable.camera2_home_gallery,
            0
    };
    public HomeButtonListener listener;
    private int iconSize;
    private int buttonHeight;
    private Context context;
    private int mode;

    public HomeButtonAdapter(Context context, int _MODE) {
        this.context = context;
        this.mode = _MODE;

        Resources res = context.getResources();

        // 0: small, 1: medium, 2: large
        switch (_MODE) {
            case 0:
                // getDimension returns pixels as a float, and the cast drops the fraction.
                iconSize = (int) res.getDimension(R.dimen.left_button_icon_size_small);
                buttonHeight = (int) res.getDimension(R.dimen.left_button_height_small);
                break;
            case 1:
                iconSize = (int) res.getDimension(R.dimen.left_button_icon_size);
                buttonHeight = (int) res.getDimension(R.dimen.left_button_height);
                break;
            case 2:
                iconSize = (int) res.getDimension(R.dimen.left_button_icon_size_large);
                buttonHeight = (int) res.getDimension(R.dimen.left_button_height_large);
                break;
            // Any other mode sets only iconSize, so buttonHeight stays 0 and onCreateViewHolder
            // applies that as every item's height.
            default:
                iconSize = (int) res.getDimension(R.dimen.left_button_icon_size);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.camera2_item_home_btn, parent, false);

        // The cast only succeeds when the RecyclerView uses a GridLayoutManager, which supplies
        // these layout params when the item is inflated against the parent.
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) root.getLayoutParams();
        layoutParams.height = buttonHeight;
        root.setLayoutParams(layoutParams);

        return new HomeButtonViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, final int position) {
        HomeButtonViewHolder holder = (HomeButtonViewHolder) holder_;
        // Positions 0 to 7 are the feature buttons that show an icon and a label.
        if (position < 8) {
            holder.layout.setBackgroundResource(iconResIds[position]);

            Drawable drawable = context.getResources().getDrawable(homeIconResIds[position]);
            // The bounds fix the drawn size; for example, an iconSize of 48 px draws a 48 by 48
            // icon whatever the drawable's own size.
            drawable.setBounds(0, 0, iconSize, iconSize);
            holder.textDrawable.setDrawable(drawable);
            holder.textDrawable.setText(labelResIds[position]);
        } else {
            // 最后一个是广告按钮, 不显示文字
            holder.layout.setBackgroundResource(iconResIds[position]);
            // GONE removes the text view from layout, so the ad button shows only its background.
            holder.textDrawable.setVisibility(View.GONE);
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it can be assigned after items are bound.
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is fixed at 9 to match the array lengths; changing it without the arrays would
        // index past their ends.
        return 9;
    }

    public interface HomeButtonListener {
        void onItemClick(int position);
    }

    final class HomeButtonViewHolder extends RecyclerView.ViewHolder {
        View layout;
        TextDrawable textDrawable;

        public HomeButtonViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            textDrawable = (TextDrawable) itemView.findViewById(R.id.text_drawable);
        }
    }
}
