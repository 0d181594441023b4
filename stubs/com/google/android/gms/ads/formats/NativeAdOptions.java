package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

/** Plain stand-in for the ad SDK's native-ad options (ads are not rebuilt): no ad loads, so nothing is kept. */
public class NativeAdOptions {
    public static class Builder {
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
