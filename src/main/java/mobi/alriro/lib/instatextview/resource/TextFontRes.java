package mobi.alriro.lib.instatextview.resource;

import android.content.Context;
import android.graphics.Typeface;

/** A font: an asset file, or the system default when it has none. */
public class TextFontRes {
    private final String fontFileName;

    public TextFontRes(String fontFileName) {
        this.fontFileName = fontFileName;
    }

    public Typeface getFontTypeface(Context context) {
        if (fontFileName == null) {
            return Typeface.DEFAULT;
        }
        return Typeface.createFromAsset(context.getAssets(), fontFileName);
    }
}
