/*
 * Base memento for image backgrounds, keeping a display name and a BgResType; createBackgroundRes
 * yields a BgImageRes, and the colour and tile subclasses override it with their own resource
 * types.
 */
package com.pribelio.prox.mementos;

import com.pribelio.prox.resources.BgImageRes;
import com.pribelio.prox.resources.BgResType;

import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;

public class BgImageMemento extends BackgroundMemento {

    private static final long serialVersionUID = 1L;

    private String showName;

    /**
     * Defaults to IMAGE, so a memento whose type is never set reports IMAGE.
     */
    private BgResType bgType = BgResType.IMAGE;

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


    @Override
    public BackgroundRes createBackgroundRes() {
        return new BgImageRes();
    }
}
