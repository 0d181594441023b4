package common.lib.support.nativead;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** Stand-in for the ad SDK's native-ad wrapper type (ads are not rebuilt): what an ad class found by name must offer. */
public interface TencentNativeAdWrapper {
    void attach(Activity activity, int widthDp, int heightDp, ImageView preview, FrameLayout container);

    void load();

    View getAdView();
}
