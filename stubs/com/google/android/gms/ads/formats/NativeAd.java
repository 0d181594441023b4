package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** Plain stand-in for the ad SDK's native-ad base (ads are not rebuilt; none is ever loaded). */
public abstract class NativeAd {
    /** An image asset of an ad. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
