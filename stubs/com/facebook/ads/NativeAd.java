package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/** Plain stand-in for the ad SDK's native ad (ads are not rebuilt): loads no ad, so nothing is registered. */
public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View container, MediaView mediaView, MediaView iconView, List<View> clickableViews) {
    }
}
