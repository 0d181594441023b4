package mobi.alriro.cutoutlayout.utils;

/** Stand-in for the maker's cut-out library settings (not served): which app hosts it. */
public class CutoutConfig {
    public static boolean isVlogu;
}
