/*
 * Image-background memento that also keeps a colour int; createBackgroundRes returns a fresh
 * BgColorImageRes built with no arguments, so this method does not hand the colour to it.
 */
package com.pribelio.prox.mementos;

import com.pribelio.prox.resources.BgColorImageRes;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;

public class BgColorImageMemento extends BgImageMemento {

    private static final long serialVersionUID = 1L;

    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public BackgroundRes createBackgroundRes() {
        return new BgColorImageRes();
    }

}
