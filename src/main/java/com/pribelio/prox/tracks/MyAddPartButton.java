/*
 * Add-part button resized to 20×20 dp that draws only when it was built with isShow set to true.
 */
package com.pribelio.prox.tracks;

import android.graphics.Canvas;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.AddPartButton;

public class MyAddPartButton extends AddPartButton {
    boolean isShowAdd = false;

    public MyAddPartButton(boolean isShow) {
        super();
        isShowAdd = isShow;
        width = ScreenInfoUtil.dip2px(context, 20);
        height = ScreenInfoUtil.dip2px(context, 20);
    }

    public void draw(Canvas canvas) {
        if (isShowAdd) {
            super.draw(canvas);
        }
    }
}
