/*
 * Stand-in for the Google Mobile Ads SDK's AdView, which is not served here: a plain, empty view
 * that holds the ad slot in a layout. The ad service is not rebuilt: loadAd shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
