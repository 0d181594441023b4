package com.google.android.gms.ads;

/** Plain stand-in for the ad SDK's ad callbacks (ads are not rebuilt); both do nothing by default. */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
