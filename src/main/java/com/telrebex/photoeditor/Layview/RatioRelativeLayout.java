package com.telrebex.photoeditor.Layview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout held to a width:height proportion. The datum side takes the size its parent
 * gives and the other side follows the proportion. It starts square.
 */
public class RatioRelativeLayout extends RelativeLayout {
    private AlignMode datum = AlignMode.DATUM_WIDTH;
    private float ratioWidth = 1f;
    private float ratioHeight = 1f;

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Only the proportion of width to height matters: 10:10 and 1:1 are both square. */
    public void setRatio(AlignMode datum, float width, float height) {
        this.datum = datum;
        this.ratioWidth = width;
        this.ratioHeight = height;
        // A new ratio takes effect on the next measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Only the sizes are read from the specs; their modes are dropped, and both sides go to
        // super as EXACTLY. With DATUM_WIDTH and a 4:3 ratio, a width of 400 gives a height of
        // round(400 * 3 / 4) = 300.
        if (datum == AlignMode.DATUM_WIDTH) {
            height = Math.round(width * ratioHeight / ratioWidth);
        } else {
            width = Math.round(height * ratioWidth / ratioHeight);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
