/*
 * Background memento that records a gallery image by its uri string and rebuilds it as a new
 * BgGalleryImageRes; the uri stays null until setUri is called.
 */
package com.pribelio.prox.mementos;

import com.pribelio.prox.resources.BgGalleryImageRes;

import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;

public class BgGalleryMemento extends BackgroundMemento {

    private static final long serialVersionUID = 1L;

    private String uri;


    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public BackgroundRes createBackgroundRes() {
        return new BgGalleryImageRes();
    }
}
