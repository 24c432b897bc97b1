/*
 * Works like the effect list but over StickerResources.blurIds: position 0 is the toggle that only
 * calls the shade-toggle listener, and positions 1..n stand for blur shapes 0..n-1. Choosing a
 * shape records its index, redraws all rows so only that one uses its pressed image from
 * blurPressIds, and then tells the shape listener.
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
 * Shape list of the blur shape screen: the first item toggles blurred and sharp, the others are
 * the shapes of StickerResources.blurIds (pressed image for the chosen one).
 */
public final class ShapeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Shape index with the toggle slot left out; starting at 0 marks the first blur shape as
     * chosen.
     */
    private int selectedPosition = 0;
    public OnShapeSelectedListener shapeSelectedListener;
    public OnShadeToggleListener shadeToggleListener;

    public ShapeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_effect, parent, false);
        return new ShapeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ShapeViewHolder viewHolder = (ShapeViewHolder) holder;
        if (position == 0) {
            viewHolder.iconView.setImageResource(R.drawable.small_toggle);
        } else if (position - 1 == selectedPosition) {
            viewHolder.iconView.setImageResource(StickerResources.blurPressIds[position - 1]);
        } else {
            viewHolder.iconView.setImageResource(StickerResources.blurIds[position - 1]);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0) {
                    if (shadeToggleListener != null) {
                        shadeToggleListener.onShadeToggle();
                    }
                } else {
                    // For instance, a tap at position 1 stores 0 and reports 0; the full rebind is
                    // what clears the pressed image from the old choice.
                    selectedPosition = position - 1;
                    notifyDataSetChanged();
                    if (shapeSelectedListener != null) {
                        shapeSelectedListener.onShapeSelected(position - 1);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count includes the toggle row ahead of the shapes.
        return StickerResources.blurIds.length + 1;
    }

    final class ShapeViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;

        ShapeViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.iv_effect);
        }
    }

    public interface OnShapeSelectedListener {
        void onShapeSelected(int index);
    }

    public interface OnShadeToggleListener {
        void onShadeToggle();
    }
}
