/*
 * Builds one shared list of five fonts on first use and serves it by position, so a font panel can
 * show getCount cells and fetch each one with getRes.
 */
package mobi.alriro.lib.instatextview.resource.manager;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.instatextview.resource.TextFontRes;

/** The fonts a text can take, in the order the font panel shows them. */
public class FontManager {
    private static FontManager instance;
    private final List<TextFontRes> resList = new ArrayList<>();

    private FontManager() {
        // With no file name, TextFontRes returns the system default typeface, so entry 0 is always
        // the plain font.
        resList.add(new TextFontRes(null));
        resList.add(new TextFontRes("fonts/DejaVuSerif.ttf"));
        resList.add(new TextFontRes("fonts/DejaVuSerif-Italic.ttf"));
        resList.add(new TextFontRes("fonts/DejaVuSansMono-Bold.ttf"));
        resList.add(new TextFontRes("home/HelveticaNeueLTPro_Md.otf"));
    }

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public int getCount() {
        return resList.size();
    }

    /**
     * An index outside 0 to getCount() - 1 throws IndexOutOfBoundsException from the list.
     */
    public TextFontRes getRes(int index) {
        return resList.get(index);
    }
}
