package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ads service's banner (not available here): a view that shows no ad.
 */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    /** With no ad to show it takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /**
     * Size and unit id are dropped here, whereas the library's AdView keeps both for loading.
     */
    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String id) {
    }

    /** No ad service answers, so nothing loads. */
    public void loadAd(AdRequest request) {
    }
}
