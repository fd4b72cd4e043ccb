/*
 * Sends the clicked item's drawable id, not its position, to the registered listener; with no
 * listener set, clicks do nothing.
 */
package com.telrebex.photoeditor.adapter;

import android.view.View;

/** A list of font previews; a click reports the item's drawable id. */
public class FontAdapter extends DrawableAdapter {

    public interface FontClickListener {
        void onItemClick(View view, int data);
    }

    private FontClickListener listener;

    public FontAdapter(int[] drawables) {
        super(drawables);
    }

    public void setOnItemClickListener(FontClickListener listener) {
        this.listener = listener;
    }

    @Override
    void onClick(View view, int position) {
        if (listener != null) {
            // The position indexes the shared array, so a click at position 2 reports
            // drawables[2].
            listener.onItemClick(view, drawables[position]);
        }
    }
}
