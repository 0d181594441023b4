/*
 * Each call opens the named file through Context.getSharedPreferences in private mode, then reads
 * with a default or writes through an editor. The int getters and setters all end in getInt and
 * putInt.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences store: every call names the preferences file, then the key. Ints are
 * 0 and strings null when absent. The callers use several names for the same read or write.
 */
public final class PreferencesUtil {
    private PreferencesUtil() {
    }

    private static SharedPreferences prefs(Context context, String name) {
        // The platform keeps one SharedPreferences object per file name in a process, so every
        // call with the same name works on the same store.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String get(Context context, String name, String key) {
        return prefs(context, name).getString(key, null);
    }

    public static int getInt(Context context, String name, String key) {
        return prefs(context, name).getInt(key, 0);
    }

    public static int getIntPreference(Context context, String name, String key) {
        return getInt(context, name, key);
    }

    public static int getIntValue(Context context, String name, String key) {
        return getInt(context, name, key);
    }

    public static void putInt(Context context, String name, String key, int value) {
        // apply() updates memory at once and writes to disk in the background, so a read straight
        // after sees the value, but no write failure is reported.
        prefs(context, name).edit().putInt(key, value).apply();
    }

    public static void putIntPreference(Context context, String name, String key, int value) {
        putInt(context, name, key, value);
    }

    public static void putIntValue(Context context, String name, String key, int value) {
        putInt(context, name, key, value);
    }

    public static void saveInt(Context context, String name, String key, int value) {
        putInt(context, name, key, value);
    }

    public static void put(Context context, String name, String key, int value) {
        putInt(context, name, key, value);
    }

    public static void putString(Context context, String name, String key, String value) {
        prefs(context, name).edit().putString(key, value).apply();
    }

    public static void put(Context context, String name, String key, String value) {
        putString(context, name, key, value);
    }

    public static void remove(Context context, String name, String key) {
        // After removal, get returns null and getInt returns 0 for this key.
        prefs(context, name).edit().remove(key).apply();
    }

    /** Stores true under the key. */
    public static void setFlag(Context context, String name, String key) {
        // The value is stored as a boolean, so reading this key through getInt or get throws
        // ClassCastException from SharedPreferences.
        prefs(context, name).edit().putBoolean(key, true).apply();
    }
}
