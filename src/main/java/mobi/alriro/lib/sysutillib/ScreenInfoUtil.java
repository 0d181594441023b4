/*
 * Reads the display metrics of the context's resources for the screen size in pixels and for unit
 * conversions. Dp conversions use density; sp conversions use scaledDensity, which also follows
 * the user's font size setting. hasNavigationBar asks the system resource first and falls back to
 * the menu key check.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

/**
 * Screen size and unit conversions, rounded to the nearest pixel. The callers use several names
 * for the same conversion; each delegates to one of dip2px, sp2px, px2dip and px2sp.
 */
public final class ScreenInfoUtil {
    private ScreenInfoUtil() {
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 10 dp at
        // density 2.625 is 26.25 + 0.5 = 26.75, giving 26. The cast truncates toward zero, so -10
        // dp gives -25.75 and then -25.
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dipToPixel(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static float dpToPxFloat(Context context, float dp) {
        // Left unrounded, for sizes that stay fractional, such as stroke widths or text sizes.
        return dp * metrics(context).density;
    }

    public static float sizeToPx(Context context, float dp) {
        return dpToPxFloat(context, dp);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / metrics(context).density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * metrics(context).scaledDensity + 0.5f);
    }

    public static int px2sp(Context context, float px) {
        return (int) (px / metrics(context).scaledDensity + 0.5f);
    }

    public static int screenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenWidth(Context context) {
        return screenWidth(context);
    }

    public static int screenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getScreenHeight(Context context) {
        return screenHeight(context);
    }

    /** True when the device draws a soft navigation bar (it has no permanent menu key). */
    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when the framework has no such resource, and then the menu key
        // check decides.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return res.getBoolean(id);
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }
}
