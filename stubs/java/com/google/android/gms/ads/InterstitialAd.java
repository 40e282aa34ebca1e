package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads service's full-screen ad: no ad service answers, so every load reports
 * failure to its listener and nothing is ever shown.
 */
public class InterstitialAd {
    /** The ads service's code for "no ad to show". */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String id) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    /**
     * Fails within this call, whereas the library reports its result later, asynchronously.
     */
    public void loadAd(AdRequest request) {
        if (listener != null)
            listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
    }
}
