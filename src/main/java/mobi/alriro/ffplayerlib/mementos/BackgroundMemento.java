/*
 * An abstract saved background: a name and an image reference. createBackgroundRes is left to
 * subclasses, so a draft can rebuild the matching BackgroundRes type; ProjectDraft keeps only
 * background mementos of this type.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.lib.resource.WBRes;

/** Saved background choice; each kind of background makes its own resource back from it. */
public abstract class BackgroundMemento extends ObjectMemento {
    private static final long serialVersionUID = 1L;
    private String name;
    private String imageFileName;
    private WBRes.LocationType imageType;

    /**
     * ProjectDraft calls this first, then sets the context and calls restoreFromMemento with this
     * same memento on the result.
     */
    public abstract BackgroundRes createBackgroundRes();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public WBRes.LocationType getImageType() {
        return imageType;
    }

    public void setImageType(WBRes.LocationType imageType) {
        this.imageType = imageType;
    }
}
