/*
 * Time ruler that paints a dark band behind its labels at the top or bottom of the canvas, then
 * lets the base ruler draw over it; play-time drawing is suppressed.
 */
package com.pribelio.prox.tracks.tracks;

import android.graphics.Canvas;
import android.graphics.Paint;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.TimeRuler;

public class MyTrackTimeMeasure extends TimeRuler{

    private Paint paintBg;
    private boolean isTop;

    public MyTrackTimeMeasure(){
        isTop = true;
        paint.setTextSize(ScreenInfoUtil.sp2px(context, 9));

        paintBg = new Paint();
        paintBg.setColor(0xff222222);
        paintBg.setStyle(Paint.Style.FILL);

    }

    @Override
    public void drawPlayTime(Canvas canvas, long time) {

    }

    @Override
    public void draw(Canvas canvas) {
        // The band height matches the 9 sp label size plus 5 dp. It runs from x = -100 to 100
        // pixels past the duration's pixel position.
        if(isTop) {
            canvas.drawRect(-100, 0, (float)proxy.time2pix(duration)+100, ScreenInfoUtil.sp2px(context, 9) + ScreenInfoUtil.dip2px(context, 5), paintBg);
        }else{
            // The bottom band's top is taken from the canvas height, but its lower edge is this
            // ruler's getHeight().
            canvas.drawRect(-100, canvas.getHeight() - ScreenInfoUtil.sp2px(context, 9) - ScreenInfoUtil.dip2px(context, 5), (float)proxy.time2pix(duration)+100, getHeight(), paintBg);
        }
        super.draw(canvas);
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    /**
     * Stores the argument as the ruler's height.
     */
    public void setHeight(float margin){
        this.height = margin;
    }
}
