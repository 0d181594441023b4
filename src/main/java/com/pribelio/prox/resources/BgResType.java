package com.pribelio.prox.resources;

/** How a background picture fills the frame; kept in drafts by name. */
public enum BgResType {
    IMAGE, TILE, COLOR
}
