package com.facebook.ads;

/** Plain stand-in for the ad SDK's native-ad callbacks (ads are not rebuilt). */
public interface NativeAdListener {
    void onMediaDownloaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
