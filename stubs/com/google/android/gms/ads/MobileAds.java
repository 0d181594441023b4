package com.google.android.gms.ads;

/** Plain stand-in for the ad SDK's entry point (ads are not rebuilt): keeps the request settings. */
public class MobileAds {
    private static RequestConfiguration configuration = new RequestConfiguration.Builder().build();

    public static RequestConfiguration getRequestConfiguration() {
        return configuration;
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        configuration = requestConfiguration;
    }
}
