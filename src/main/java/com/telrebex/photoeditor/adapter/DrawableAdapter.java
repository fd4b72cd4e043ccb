/*
 * Base for the editors' drawable lists: it builds one square image item per entry, binds the
 * drawable at each position and sends a click to the subclass's onClick. The subclass decides
 * whether its listener receives the id or the position.
 */
package com.telrebex.photoeditor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/** A horizontal or grid list of drawables; each adapter says what a click on an item reports. */
abstract class DrawableAdapter extends RecyclerView.Adapter<DrawableAdapter.ViewHolder> {
    /**
     * Kept as passed in; both the item count and each binding read it.
     */
    final int[] drawables;

    DrawableAdapter(int[] drawables) {
        this.drawables = drawables;
    }

    /** Called with the clicked item's view and position. */
    abstract void onClick(View view, int position);

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(ImageView itemView) {
            super(itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Items are 56 dp squares with a margin of an eighth of that on each side: at density 3
        // that is 168 px with 21 px margins.
        int size = Math.round(56 * parent.getResources().getDisplayMetrics().density);
        ImageView image = new ImageView(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        image.setLayoutParams(params);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder(image);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(drawables[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, not when the item is bound, so a
                // recycled holder reports the position it holds now.
                DrawableAdapter.this.onClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return drawables.length;
    }
}
