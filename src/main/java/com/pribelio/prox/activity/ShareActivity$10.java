package com.pribelio.prox.activity;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

/**
 * Facebook native ad callbacks for the share screen's ad slot.
 */
class ShareActivity$10 implements NativeAdListener {
    final ShareActivity this$0;

    ShareActivity$10(ShareActivity this$0) {
        this.this$0 = this$0;
    }

    public void onMediaDownloaded(Ad ad) {
    }

    public void onError(Ad ad, AdError error) {
        // A Facebook failure falls back to loading the AdMob native ad.
        Log.e("TAG", "AD广告 Facebook分享页广告加载失败 开始加载adMob分享页广告 error="+error.getErrorMessage());
        this.this$0.loadAdmobNativeAd();
    }

    public void onAdLoaded(Ad ad) {
        // 8 is View.GONE; hides the preview image before the loaded ad is shown.
        this.this$0.adPreview.setVisibility(8);
        this.this$0.loadAd((NativeAd) ad);
    }

    public void onAdClicked(Ad ad) {
    }

    public void onLoggingImpression(Ad ad) {
    }
}
