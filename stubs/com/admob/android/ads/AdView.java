package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the AdMob ad view: the ad service is not rebuilt here, so no ad is ever fetched or
 * shown. The view only counts the ads it is asked for.
 */
public class AdView extends View {
    private int requests = 0;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void requestFreshAd() {
        requests++;
    }

    public int getRequests() {
        return requests;
    }
}
