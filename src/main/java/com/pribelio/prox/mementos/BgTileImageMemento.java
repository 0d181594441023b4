/*
 * Tile variant of the image memento: it adds no fields and differs only by restoring as a new
 * BgTileImageRes.
 */
package com.pribelio.prox.mementos;

import com.pribelio.prox.resources.BgTileImageRes;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;

public class BgTileImageMemento extends BgImageMemento {

    private static final long serialVersionUID = 1L;


    @Override
    public BackgroundRes createBackgroundRes() {
        return new BgTileImageRes();
    }

}
