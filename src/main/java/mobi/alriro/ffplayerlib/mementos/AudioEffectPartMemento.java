/*
 * Holds the saved state of a sound effect: every audio field of the base class, plus a reference
 * to its icon. ProjectDraft stores these in its audio list and marks effect entries separately, so
 * it can rebuild an AudioEffectPart.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.lib.resource.WBRes;

/** Saved state of a sound effect: an audio part's, plus its icon. */
public class AudioEffectPartMemento extends AudioPartMemento {
    private static final long serialVersionUID = 1L;
    /**
     * The icon reference is kept as a WBRes location type, a resource ID and a file name.
     */
    private WBRes.LocationType iconType;
    private int iconID;
    private String iconFileName;

    public WBRes.LocationType getIconType() {
        return iconType;
    }

    public void setIconType(WBRes.LocationType iconType) {
        this.iconType = iconType;
    }

    public int getIconID() {
        return iconID;
    }

    public void setIconID(int iconID) {
        this.iconID = iconID;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }
}
