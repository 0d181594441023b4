package com.google.android.gms.ads;

/** Plain stand-in for the ad SDK's request settings (ads are not rebuilt): only holds the rating cap. */
public class RequestConfiguration {
    public static final String MAX_AD_CONTENT_RATING_T = "T";

    private final String maxAdContentRating;

    RequestConfiguration(String maxAdContentRating) {
        this.maxAdContentRating = maxAdContentRating;
    }

    public Builder toBuilder() {
        return new Builder().setMaxAdContentRating(maxAdContentRating);
    }

    public static class Builder {
        private String maxAdContentRating;

        public Builder setMaxAdContentRating(String rating) {
            maxAdContentRating = rating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(maxAdContentRating);
        }
    }
}
