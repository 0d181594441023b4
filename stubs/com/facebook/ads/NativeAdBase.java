package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Plain stand-in for the ad SDK's native ad (ads are not rebuilt): loads no ad. loadAd() reports
 * an error to the listener on the main looper, so the app's failure path runs; the getters are empty.
 */
public class NativeAdBase implements Ad {
    private NativeAdListener listener;
    private boolean destroyed;

    public NativeAdBase(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null && !destroyed) {
                listener.onError(this, new AdError("No fill: ads are not available in this build"));
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    public void unregisterView() {
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }
}
