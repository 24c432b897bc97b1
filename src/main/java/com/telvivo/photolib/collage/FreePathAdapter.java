/*
 * Adapter that shows free-path collage layouts as thumbnails and tracks one selected item. Binding
 * copies the shared border settings into each thumbnail view and fills its pieces from the shared
 * bitmap list. A click stores the clicked position, redraws the list, notifies the listener with
 * the layout model and sends a broadcast. The owner sets the layout list, bitmaps and flags
 * directly on the fields, then must request a refresh itself.
 */
package com.telvivo.photolib.collage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvivo.photolib.FreePath.SquareThumbFreePathView;
import com.telvivo.photolib.FreePath.model.CollageLayoutModel;
import com.telvivo.photolib.R;

import java.util.ArrayList;
import java.util.List;

public final class FreePathAdapter extends RecyclerView.Adapter {

    /**
     * A null list is treated as empty by getItemCount.
     */
    List<CollageLayoutModel> collageLayouts = new ArrayList<>();
    OnFreePathSelectedListener listener;

    List<Bitmap> bitmaps = new ArrayList<>();
    float borderStrokeWidth;

    boolean needDrawPathBorder = false;
    boolean needDrawOuterBorder = false;

    private final int borderColorSelected;
    private final int borderColorNormal;
    /**
     * -1 means nothing is selected; only the item whose bound position equals this gets the white
     * border and the selected color.
     */
    int selectedPosition = -1;

    @Override
    public int getItemCount() {
        return collageLayouts == null ? 0 : collageLayouts.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_free_path, parent, false);
        return new FreePathViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FreePathViewHolder viewHolder = (FreePathViewHolder) holder;
        final CollageLayoutModel model = collageLayouts.get(position);

        viewHolder.pathView.setNeedDrawPathBorder(needDrawPathBorder);
        viewHolder.pathView.setNeedDrawOuterBorder(needDrawOuterBorder);
        viewHolder.pathView.setBorderStrokeWidth(borderStrokeWidth);
        viewHolder.pathView.setCollageLayoutModel(model);

        if (selectedPosition == position) {
            viewHolder.pathView.setNeedDrawWhiteBorder(true);
            viewHolder.pathView.setBorderColor(borderColorSelected);
        } else {
            viewHolder.pathView.setNeedDrawWhiteBorder(false);
            viewHolder.pathView.setBorderColor(borderColorNormal);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position used is the one captured when this holder was last bound; the
                // listener is called before the broadcast is sent.
                notifyDataSetChanged();
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onFreePathSelected(model);
                }
                context.sendBroadcast(new Intent("receiver_free_path_item_click"));
            }
        });

        // With fewer bitmaps than polygons they are reused in turn, e.g. 5 polygons and 2 bitmaps
        // give pieces 0..4 the bitmaps 0,1,0,1,0; otherwise the whole list is handed to the view.
        if (bitmaps != null && !bitmaps.isEmpty()) {
            int size = bitmaps.size();
            if (model.polygons.size() > size) {
                for (int i = 0; i < model.polygons.size(); i++) {
                    viewHolder.pathView.createPiece(bitmaps.get(i % size), i);
                }
            } else {
                viewHolder.pathView.setBitmaps(bitmaps);
            }
        }
    }


    public interface OnFreePathSelectedListener {

        void onFreePathSelected(CollageLayoutModel model);
    }


    public static final class FreePathViewHolder extends RecyclerView.ViewHolder {

        SquareThumbFreePathView pathView;

        public FreePathViewHolder(View view) {
            super(view);
            pathView = (SquareThumbFreePathView) itemView.findViewById(R.id.puzzle);
        }
    }

    /**
     * Used both to resolve the border colors and to send the click broadcast.
     */
    Context context;

    public FreePathAdapter(Context context) {
        this.context = context;
        // Colors are resolved once here, so later theme or resource changes do not reach an
        // existing adapter.
        borderColorSelected = this.context.getResources().getColor(R.color.collage_border_thumb);
        borderColorNormal = this.context.getResources().getColor(R.color.collage_border_color);
    }

    public void clearSelection() {
        // Resetting to -1 and redrawing removes the selected border from every item.
        selectedPosition = -1;
        notifyDataSetChanged();
    }
}
