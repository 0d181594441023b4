package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/** Plain stand-in for the ad SDK's AdChoices badge (ads are not rebuilt): an empty layout. */
public class AdChoicesView extends RelativeLayout {
    public AdChoicesView(Context context, NativeAdBase nativeAd, boolean expandable) {
        super(context);
    }
}
