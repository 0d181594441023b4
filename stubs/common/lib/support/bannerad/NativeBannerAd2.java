package common.lib.support.bannerad;

/** Plain stand-in for the ad SDK's native banner (ads are not rebuilt): loads no ad, holds nothing to free. */
public class NativeBannerAd2 {
    public void onDestroy() {
    }
}
