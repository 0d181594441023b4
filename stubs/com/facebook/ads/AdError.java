package com.facebook.ads;

/** Plain stand-in for the ad SDK's load error (ads are not rebuilt): carries a message. */
public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
