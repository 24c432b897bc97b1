/*
 * Adapter that shows grid puzzle layouts as thumbnail puzzle views and tracks one selected item.
 * Each bind applies the shared border settings, turns off line moving and places the shared
 * bitmaps into the view's areas. A click stores the position, redraws the list, passes the layout
 * and its order to the listener and sends a broadcast. Callers fill the layout list and bitmap
 * list through the fields and must refresh the adapter themselves.
 */
package com.telvivo.photolib.collage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvivo.photolib.R;
import com.telvivo.photolib.puzzle.PuzzleLayoutModel;
import com.telvivo.photolib.puzzle.PuzzleView;
import com.telvivo.photolib.puzzle.RatioPuzzleView;

import java.util.ArrayList;
import java.util.List;

public final class PuzzleListAdapter extends RecyclerView.Adapter {

    List<PuzzleLayoutModel> puzzleLayouts = new ArrayList<>();
    OnPuzzleSelectedListener listener;

    List<Bitmap> bitmaps = new ArrayList<>();

    float borderWidth;
    boolean needDrawBorder = false;
    boolean needDrawOuterBorder = false;

    private final int borderColorSelected;
    private final int borderColorNormal;
    /**
     * -1 means no selection; it is compared with the bound position to choose the selected or
     * normal border.
     */
    int selectedPosition = -1;

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return puzzleLayouts == null ? 0 : puzzleLayouts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_puzzle, parent, false);
        return new PuzzleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PuzzleViewHolder viewHolder = (PuzzleViewHolder) holder;
        final PuzzleLayoutModel layout = puzzleLayouts.get(position);
        viewHolder.puzzleView.setNeedDrawBorder(needDrawBorder);
        viewHolder.puzzleView.setNeedDrawOuterBorder(needDrawOuterBorder);
        // Thumbnails are previews, so line moving is switched off on every bind, including on
        // recycled views.
        viewHolder.puzzleView.setMoveLineEnable(false);
        viewHolder.puzzleView.setBorderWidth(borderWidth);
        viewHolder.puzzleView.setPuzzleLayout(layout);

        if (selectedPosition == position) {
            viewHolder.puzzleView.setNeedDrawWhiteBorder(true);
            viewHolder.puzzleView.setBorderColor(borderColorSelected);
        } else {
            viewHolder.puzzleView.setNeedDrawWhiteBorder(false);
            viewHolder.puzzleView.setBorderColor(borderColorNormal);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored position is the one captured at bind time; the listener also receives
                // layout.getOrder() as its second argument.
                notifyDataSetChanged();
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onPuzzleSelected(layout, layout.getOrder());
                }
                context.sendBroadcast(new Intent("receiver_puzzle_item_click"));
            }
        });

        if (bitmaps != null && !bitmaps.isEmpty()) {
            int size = bitmaps.size();
            // When there are more areas than bitmaps the bitmaps are cycled and each index is
            // offset by the bitmap count, e.g. 3 areas and 2 bitmaps add bitmap 0 at 2, bitmap 1
            // at 3 and bitmap 0 at 4.
            if (layout.getAreaCount() > size) {
                for (int i = 0; i < layout.getAreaCount(); i++) {
                    viewHolder.puzzleView.addPiece(bitmaps.get(i % size), size + i);
                }
            } else {
                // Otherwise each bitmap goes to its own index, and the view is invalidated once
                // after all pieces are added.
                PuzzleView puzzleView = viewHolder.puzzleView;
                for (int i = 0; i < bitmaps.size(); i++) {
                    puzzleView.addPiece(bitmaps.get(i), i);
                }
                puzzleView.invalidate();
            }
        }
    }


    public interface OnPuzzleSelectedListener {

        void onPuzzleSelected(PuzzleLayoutModel layoutModel, int order);
    }


    public static final class PuzzleViewHolder extends RecyclerView.ViewHolder {

        RatioPuzzleView puzzleView;

        public PuzzleViewHolder(View view) {
            super(view);
            puzzleView = (RatioPuzzleView) itemView.findViewById(R.id.puzzle);
        }
    }

    Context context;

    public PuzzleListAdapter(Context context) {
        this.context = context;
        // Both colors are read once at construction.
        borderColorSelected = this.context.getResources().getColor(R.color.collage_border_thumb);
        borderColorNormal = this.context.getResources().getColor(R.color.collage_border_color);
    }

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }
}
