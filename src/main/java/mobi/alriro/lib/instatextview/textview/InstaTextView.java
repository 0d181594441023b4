package mobi.alriro.lib.instatextview.textview;

import android.graphics.Typeface;

import java.util.List;

/** Holds the typefaces that text editing offers, loaded once at start. */
public class InstaTextView {
    private static List<Typeface> tfList;

    public static void setTfList(List<Typeface> list) {
        tfList = list;
    }

    public static List<Typeface> getTfList() {
        return tfList;
    }
}
