// Stand-in for the ad library's banner view (the real library is not to be had): an empty view.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows no ad. */
    public void loadAd(AdRequest request) {
    }
}
