package common.app.launch.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/** Stand-in for the maker's launcher helper (not served): opens another app, or its store listing when it is not installed. */
public class AppLaunchUtil {
    public static void launchApp(Context context, String packageName, String activityClassName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(packageName, activityClassName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException notInstalled) {
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(market);
            } catch (ActivityNotFoundException noStore) {
                Log.w("AppLaunchUtil", "Neither " + packageName + " nor a store is available");
            }
        }
    }
}
