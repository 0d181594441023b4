package com.pribelio.prox.widgets.adapters;

import mobi.alriro.lib.resource.WBRes;

/** Told which resource of a list was tapped. */
public interface OnClickResListener {
    void onClick(WBRes res);
}
