package common.lib.support.share;

import android.content.Context;
import android.util.Log;

import common.lib.support.platform.ShareChannelEvent;

/** Stand-in for the maker's share library (not served): records a share event in the log. */
public class ShareEventLogger {
    private static final String TAG = "ShareEvent";

    public static void log(Context context, ShareChannelEvent channel, String title, String hashtags, String outputPath) {
        Log.i(TAG, "share to " + channel + ": " + outputPath + " title=" + title + " hashtags=" + hashtags);
    }
}
