package com.telrebex.photoeditor.adapter;

import android.view.View;

/** A list of sticker category icons; a click reports the item's drawable id. */
public class StickerAdapter extends DrawableAdapter {

    public interface IconClickListener {
        void onItemClick(View view, int data);
    }

    private IconClickListener listener;

    public StickerAdapter(int[] drawables) {
        super(drawables);
    }

    public void setOnItemClickListener(IconClickListener listener) {
        this.listener = listener;
    }

    @Override
    void onClick(View view, int position) {
        // A tap before setOnItemClickListener is dropped.
        if (listener != null) {
            // Reports the drawable id held at the tapped position, not the position itself.
            listener.onItemClick(view, drawables[position]);
        }
    }
}
