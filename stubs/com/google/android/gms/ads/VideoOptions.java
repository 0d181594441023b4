package com.google.android.gms.ads;

/** Plain stand-in for the ad SDK's video options (ads are not rebuilt): no ad plays, so nothing is kept. */
public class VideoOptions {
    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
