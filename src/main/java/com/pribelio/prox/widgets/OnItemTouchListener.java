package com.pribelio.prox.widgets;

import mobi.alriro.lib.resource.WBRes;

/** Told when an item of a long-press list is held down and when it is let go. */
public interface OnItemTouchListener {
    void onItemDown(WBRes res, int position);

    void onItemUp(WBRes res, int position);
}
