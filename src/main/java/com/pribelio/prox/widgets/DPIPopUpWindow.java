/*
 * PopupWindow created on the given context that keeps that context and a VideoProject in fields;
 * the constructor sets no content view or size.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.widget.ListView;
import android.widget.PopupWindow;

import mobi.alriro.ffplayerlib.core.VideoProject;

public class DPIPopUpWindow extends PopupWindow {
    private Context context;
    private ListView listView;
    private VideoProject videoProject;
    public DPIPopUpWindow(Context context, VideoProject videoProject) {
        super(context);
        this.context=context;
        this.videoProject=videoProject;
    }
}
