/*
 * PopupWindow subclass that only declares a context, a list view and a video project; it sets none
 * of them and adds no behaviour.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.widget.ListView;
import android.widget.PopupWindow;

import mobi.alriro.ffplayerlib.core.VideoProject;

/**
 *  清晰度选择
 */

public class QualityPopUpWindow extends PopupWindow {
    private Context context;
    private ListView listView;
    private VideoProject videoProject;

}
