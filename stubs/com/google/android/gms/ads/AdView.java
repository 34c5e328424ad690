// Stand-in for the ad SDK's banner view: no ad network is reached here, so it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No banner ever arrives, so the view keeps showing nothing. */
    public void loadAd(AdRequest request) {
    }
}
