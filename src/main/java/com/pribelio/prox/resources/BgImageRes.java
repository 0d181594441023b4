/*
 * Extends the library background with a fill type, a display name and a round-icon switch, and
 * saves or restores these with the image file name and type through BgImageMemento. Subclasses
 * reuse fill so that their own memento type carries the same fields.
 */
package com.pribelio.prox.resources;

import android.graphics.Bitmap;

import com.pribelio.prox.mementos.BgImageMemento;

import lib.bitmap.asset.util.ImageAssetLoader;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;

/** A picture behind the video, with the name shown for it and, optionally, a round icon. */
public class BgImageRes extends BackgroundRes {
    private BgResType bgType = BgResType.IMAGE;
    private String showName;
    private boolean circle;

    public BgResType getBgType() {
        return bgType;
    }

    public void setBgType(BgResType bgType) {
        this.bgType = bgType;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }

    @Override
    public Bitmap getIconBitmap() {
        Bitmap icon = super.getIconBitmap();
        // Without circle set, the icon passes through untouched; a null icon is returned as is.
        if (!circle || icon == null) {
            return icon;
        }
        // The radius is half the shorter side, e.g. 200×150 gives 75; the source bitmap is
        // recycled after rounding and only roundBitmap's result is returned.
        Bitmap round = ImageAssetLoader.roundBitmap(icon, Math.min(icon.getWidth(), icon.getHeight()) / 2);
        icon.recycle();
        return round;
    }

    @Override
    public ObjectMemento createMemento() {
        return fill(new BgImageMemento());
    }

    /**
     * Copies this resource's state into the given memento and returns it, so a subclass can pass
     * in its own memento type.
     */
    protected BgImageMemento fill(BgImageMemento memento) {
        memento.setName(getName());
        memento.setBgType(bgType);
        memento.setShowName(showName);
        memento.setImageFileName(getImageFileName());
        memento.setImageType(getImageType());
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        // Any other memento type is ignored, leaving the fields as they were; circle is not part
        // of the memento and keeps its current value.
        if (objectMemento instanceof BgImageMemento) {
            BgImageMemento memento = (BgImageMemento) objectMemento;
            setName(memento.getName());
            bgType = memento.getBgType();
            showName = memento.getShowName();
            setImageFileName(memento.getImageFileName());
            setImageType(memento.getImageType());
        }
    }
}
