// Stand-in for the Google Mobile Ads banner view, which is not served here: an empty view that
// inflates from XML and never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With no ad to show, the banner takes no height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    /**
     * This is empty here, whereas the real AdView requests and shows an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
