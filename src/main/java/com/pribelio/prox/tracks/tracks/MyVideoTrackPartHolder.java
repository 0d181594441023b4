/*
 * Video track part with a fixed 45 dp height. It draws an outline over the base rendering, and the
 * outline's alpha and width reflect selection. Selection can be blocked with setCanSelect. The
 * vertical position given through setTopMobile is stored and added to the location after each base
 * update.
 */
package com.pribelio.prox.tracks.tracks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.parts.TransitionTrackPart;
import mobi.alriro.videotracks.parts.VideoTrack;

public class MyVideoTrackPartHolder extends VideoTrack {

    private int dip1;

    private Paint selectPaints, paintBg;

    private float topMobile = 0;

    boolean hideTrans = false;
    boolean canSelect = true;

    public MyVideoTrackPartHolder() {
        trackHeight = ScreenInfoUtil.dip2px(context, 45f);
        selectStrokeWidth = 0;
        graySelectStrokeWidth = 0;

        selectPaints = new Paint();
        selectPaints.setStyle(Paint.Style.STROKE);
        selectPaints.setStrokeWidth(ScreenInfoUtil.dip2px(context, 2f));
        selectPaints.setColor(Color.parseColor("#3290FF"));

        dip1 = ScreenInfoUtil.dip2px(context, 1f);

        paintBg = new Paint();
        paintBg.setColor(0xff222222);
        paintBg.setStyle(Paint.Style.FILL);
        // Gives the outline the same initial style that setSelect would apply for the starting
        // isSelect value.
        if(isSelect){
            selectPaints.setAlpha(255);
            selectPaints.setStrokeWidth(ScreenInfoUtil.dip2px(context, 2f));
        }else {
            selectPaints.setAlpha(127);
            selectPaints.setStrokeWidth(dip1);
        }
    }

    @Override
    protected TransitionTrackPart createTransTrack() {
        return new MyTransTrackPartHolder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Outlines drawPartRect as left by the base draw.
        canvas.drawRect(drawPartRect, selectPaints);

    }

    @Override
    public void setLeftDefaultPadding(int px) {
        this.leftDefaultPadding = px;
    }

    public void setSmallPadding(int px) {
        this.smallPadding = px;
    }

    public void setCanSelect(boolean canS){
        canSelect = canS;
    }

    @Override
    public float getTrackHeight() {
        // Always recomputes 45 dp and ignores the trackHeight field.
        return ScreenInfoUtil.dip2px(context, 45f);
    }

    @Override
    public void setSelect(boolean select) {
        // When selection is blocked, the part is forced unselected and the outline style is left
        // as it was.
        if(canSelect) {
            super.setSelect(select);
            if (select) {
                selectPaints.setAlpha(255);
                selectPaints.setStrokeWidth(ScreenInfoUtil.dip2px(context, 2f));
            } else {
                selectPaints.setAlpha(127);
                selectPaints.setStrokeWidth(dip1);
            }
        }else {
            super.setSelect(false);
        }
    }
    public void setSelectHide(){
        // The colour includes full alpha, so later setSelect calls still control the outline's
        // opacity.
        selectPaints.setColor(0xFF272727);
    }

    @Override
    public void setTopMobile(float mobileY) {
        // Only records the offset; it takes effect in update.
        topMobile = mobileY;
    }

    @Override
    public void update() {
        super.update();
        // Shifts both edges down by topMobile, after the base class has computed location.
        location.set(location.left, location.top + topMobile, location.right, location.bottom + topMobile);
    }
}
