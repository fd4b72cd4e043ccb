/*
 * Turns a click into the item's drawable id for the registered listener; with no listener set,
 * clicks are ignored.
 */
package com.telrebex.photoeditor.adapter;

import android.view.View;

/** A list of images; a click reports the item's drawable id. */
public class ImageAdapter extends DrawableAdapter {

    public interface ImageClickListener {
        void onItemClick(View view, int data);
    }

    private ImageClickListener listener;

    public ImageAdapter(int[] drawables) {
        super(drawables);
    }

    public void setOnItemClickListener(ImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    void onClick(View view, int position) {
        if (listener != null) {
            // A click at position 0 reports drawables[0], whatever image that is.
            listener.onItemClick(view, drawables[position]);
        }
    }
}
