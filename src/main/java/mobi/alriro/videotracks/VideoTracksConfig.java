/*
 * Holds process-wide settings for the track views, set by init: the context, typefaces, a resource
 * manager, a screen-size class and the thumbnail size in pixels.
 */
package mobi.alriro.videotracks;

import android.content.Context;
import android.graphics.Typeface;

import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class VideoTracksConfig {
    public static Context appContext;
    public static Typeface typeface;
    public static Typeface numberTypeface;

    //小、中、大屏幕
    public static boolean isSmallScreen;
    public static boolean isMediumScreen;
    public static boolean isLargeScreen;

    private static int thumbWidth;
    private static int thumbHeight;

    public static WBManager wbManager;

    public static void init(Context context, Typeface typeface, Typeface numberTypeface, WBManager manager){
        appContext = context;
        VideoTracksConfig.typeface = typeface;
        VideoTracksConfig.numberTypeface = numberTypeface;
        wbManager = manager;
        int screenWidth = ScreenInfoUtil.getScreenWidth(context);
        // The screen class comes from the width in pixels: up to 640 is small, up to 720 is
        // medium, wider is large; ThumbnailCache shrinks frames further on small and medium
        // screens.
        if (screenWidth <= 640) {
            isSmallScreen = true;
        } else if (screenWidth <= 720) {
            isMediumScreen = true;
        } else {
            isLargeScreen = true;
        }

        // 63 by 53 dp converted to pixels; setThumbSize can replace them, and ThumbnailCache reads
        // them only when it is created.
        thumbWidth = ScreenInfoUtil.dip2px(appContext, 63);
        thumbHeight = ScreenInfoUtil.dip2px(appContext, 53);
    }

    public static int getThumbWidth() {
        return thumbWidth;
    }

    public static void setThumbSize(int thumbWidth, int thumbHeight) {
        VideoTracksConfig.thumbWidth = thumbWidth;
        VideoTracksConfig.thumbHeight = thumbHeight;
    }

    public static int getThumbHeight() {
        return thumbHeight;
    }
}
