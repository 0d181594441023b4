package mobi.alriro.animtext.resources;

import android.graphics.Bitmap;

import mobi.alriro.animtext.AnimText;
import mobi.alriro.lib.resource.WBRes;

/** A text animation in the panel: its name, its icon and selected icon, and the AnimText it applies. */
public class AnimTextRes extends WBRes {
    private Class<? extends AnimText> animClass;
    private String selectedIconPath;

    public Class<? extends AnimText> getAnimClass() {
        return animClass;
    }

    public void setAnimClass(Class<? extends AnimText> animClass) {
        this.animClass = animClass;
    }

    public void setSelectedIconPath(String selectedIconPath) {
        this.selectedIconPath = selectedIconPath;
    }

    /** The selected icon, found like the icon; a fresh bitmap each call. */
    public Bitmap getSelectedIcon() {
        return loadBitmap(iconType, selectedIconPath);
    }
}
