package mobi.alriro.lib.instatextview.textview;

/**
 * The sample text shown in each font cell. An app's real label needs a PackageManager, which a
 * static call has not got, so every package gets the same fixed sample.
 */
public class AppNames {
    private static final String SAMPLE = "Video Editor";

    public static String getAppName(String packageName) {
        return SAMPLE;
    }
}
