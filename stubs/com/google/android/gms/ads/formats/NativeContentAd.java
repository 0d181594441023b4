package com.google.android.gms.ads.formats;

import java.util.List;

/** Plain stand-in for the ad SDK's content ad (ads are not rebuilt; none is ever loaded). */
public abstract class NativeContentAd extends NativeAd {
    public abstract CharSequence getHeadline();

    public abstract CharSequence getCallToAction();

    public abstract NativeAd.Image getLogo();

    public abstract List<NativeAd.Image> getImages();

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd contentAd);
    }
}
