/*
 * Feeds a list of effect icons where slot 0 is a fixed toggle icon and slots 1..n stand for
 * StickerResources.splashIds indices 0..n-1. A tap on slot 0 only calls the mask-toggle listener.
 * A tap elsewhere stores the shape index, rebinds the whole list so only that shape shows its
 * pressed image, and then reports the index.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.resources.StickerResources;

import image.beauty.com.colordemo.R;

/**
 * Effect list of the shape splash screen: the first item toggles cover and source, the others are
 * the splash shapes of StickerResources.splashIds (pressed image for the chosen one).
 */
public final class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Index into splashIds, not an adapter position; 0 means the first shape shows as pressed
     * before any tap.
     */
    private int selectedPosition = 0;
    public OnEffectSelectedListener effectSelectedListener;
    public OnMaskToggleListener maskToggleListener;

    public EffectAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_effect, parent, false);
        return new EffectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        EffectViewHolder viewHolder = (EffectViewHolder) holder;
        if (position == 0) {
            viewHolder.iconView.setImageResource(R.drawable.small_toggle);
        } else if (position - 1 == selectedPosition) {
            viewHolder.iconView.setImageResource(StickerResources.splashPressIds[position - 1]);
        } else {
            viewHolder.iconView.setImageResource(StickerResources.splashIds[position - 1]);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0) {
                    if (maskToggleListener != null) {
                        maskToggleListener.onMaskToggle();
                    }
                } else {
                    // Example: tapping adapter position 3 stores 2, and notifyDataSetChanged
                    // rebinds every row, so the previously pressed icon returns to its plain
                    // image.
                    selectedPosition = position - 1;
                    notifyDataSetChanged();
                    if (effectSelectedListener != null) {
                        effectSelectedListener.onEffectSelected(position - 1);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra item for the toggle at position 0.
        return StickerResources.splashIds.length + 1;
    }

    final class EffectViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;

        EffectViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.iv_effect);
        }
    }

    public interface OnEffectSelectedListener {
        void onEffectSelected(int index);
    }

    public interface OnMaskToggleListener {
        void onMaskToggle();
    }
}
