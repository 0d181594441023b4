package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;

/** Plain stand-in for the ad SDK's icon view (ads are not rebuilt): an empty frame. */
public class AdIconView extends MediaView {
    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
