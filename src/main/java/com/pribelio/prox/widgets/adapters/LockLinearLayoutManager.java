package com.pribelio.prox.widgets.adapters;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** A linear layout whose scrolling can be switched off while an item is held. */
public class LockLinearLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;

    public LockLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
