package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** Plain stand-in for the ad SDK's content-ad frame (ads are not rebuilt): only remembers its asset views. */
public class NativeContentAdView extends FrameLayout {
    private View logoView;
    private View headlineView;
    private View imageView;
    private View callToActionView;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getLogoView() {
        return logoView;
    }

    public void setLogoView(View view) {
        logoView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getImageView() {
        return imageView;
    }

    public void setImageView(View view) {
        imageView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setMediaView(MediaView view) {
    }

    /**
     * Empty here, unlike the Google Mobile Ads SDK, where it registers this view to record the
     * ad's clicks and impressions.
     */
    public void setNativeAd(NativeContentAd ad) {
    }
}
