/*
 * Names, for a menu entry, the class of animation builder it stands for, plus a selected-state
 * icon path.
 */
package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.ffplayerlib.videoanims.VideoAnimBuilder;
import mobi.alriro.lib.resource.WBRes;

/** A photo animation in the menu: the animation class it applies. */
public class VideoAnimRes extends WBRes {
    /**
     * A class, not an instance; creating the builder from it is left to whoever reads it.
     */
    private Class<? extends VideoAnimBuilder> animClass;
    private String selectedIconPath;

    public Class<? extends VideoAnimBuilder> getAnimClass() {
        return animClass;
    }

    public void setAnimClass(Class<? extends VideoAnimBuilder> animClass) {
        this.animClass = animClass;
    }

    public void setSelectedIconPath(String selectedIconPath) {
        this.selectedIconPath = selectedIconPath;
    }
}
