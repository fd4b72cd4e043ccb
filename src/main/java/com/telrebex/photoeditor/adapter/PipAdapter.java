/*
 * Sends the clicked item's position, not its drawable id, so the receiving layout code switches on
 * 0, 1, 2 and on; with no listener set, clicks are ignored.
 */
package com.telrebex.photoeditor.adapter;

import android.view.View;

/** A list of layout thumbnails; a click reports the item's position. */
public class PipAdapter extends DrawableAdapter {

    public interface LayoutClickListener {
        void onItemClick(View view, int data);
    }

    private LayoutClickListener listener;

    public PipAdapter(int[] drawables) {
        super(drawables);
    }

    public void setOnItemClickListener(LayoutClickListener listener) {
        this.listener = listener;
    }

    @Override
    void onClick(View view, int position) {
        if (listener != null) {
            // Tapping the third thumbnail reports 2, whichever drawable it shows.
            listener.onItemClick(view, position);
        }
    }
}
