package mobi.alriro.ffplayerlib.player;

import android.content.Context;

/** Process-wide settings, written once at start-up by the application and read by the library. */
public class PlayerConstants {
    /** The application context. */
    public static Context context;
    public static String appName;
    /** The app's folder on external storage. */
    public static String appFolderName = "VlogU";
    /** The folder the user chose to save to, and the root of its volume; empty when none. */
    public static String saveFolderPath;
    public static String saveRootPath;
    public static boolean isLowPhone;
    public static boolean isMediumPhone;
    /** Asset icons are decoded at half size. */
    public static boolean reduceBitmapSize;
}
