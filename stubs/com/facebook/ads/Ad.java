package com.facebook.ads;

/** Plain stand-in for the ad SDK's ad type (ads are not rebuilt): what the listener callbacks receive. */
public interface Ad {
}
