/*
 * Represents a sticker on the timeline as a horizontal bar that can be dragged by its body or
 * resized by a thumb at either end. Moves and resizes change the location rectangle and then call
 * updateDrawData. That method recomputes the thumb rectangles and the enlarged touch rectangles,
 * which the hit tests and draw read until the next recomputation. The draw method shows a thin
 * line when the part is small, a translucent bar while it is moving, or an opaque bar otherwise,
 * and adds the thumbs when the part is selected. Changes to the start and end times only apply to
 * VideoSticker parts and keep a minimum span between them.
 */
package com.pribelio.prox.tracks.tracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.VideoTracksConfig;
import mobi.alriro.videotracks.parts.BaseTrack;

public class MyTouchTrackPartHolder extends BaseTrack {

    /**
     * Smallest allowed gap between start and end, in the same units as the sticker's times;
     * changeStartTime and changeEndTime push the edited end outward to keep it.
     */
    protected long minTotalTime=500;
    /**
     * Pixel amount that widens the normal bar on each side in draw; contains trims twice this from
     * each side of its range.
     */
    int offset=2;
    protected Context context;
    /**
     * Set through setMove; switches draw to the translucent style.
     */
    protected boolean isMove;
    protected RectF partTouchRect;
    protected RectF leftTouchRect;
    protected RectF rightTouchRect;
    protected RectF drawPartRect;
    protected RectF leftThumbRect;
    protected RectF rightThumbRect;
    protected Paint paint;
    protected Paint selectPaint;
    protected Paint movePaint;
    protected Paint thumbPaint;
    protected Paint smallPaint;
    protected Paint thumbLinePaint;

    protected float iconLeftMagin;
    protected float thumbWidth;
    protected float thumbHeight;
    protected float thumbLineHeight;
    protected float smallHeight;


    public MyTouchTrackPartHolder() {
        context = VideoTracksConfig.appContext;
        trackHeight = ScreenInfoUtil.dip2px(context, 28f);
        leftPadding = rightPadding = ScreenInfoUtil.dip2px(context, 1f);

        thumbWidth = ScreenInfoUtil.dip2px(context, 14f);
        thumbHeight = ScreenInfoUtil.dip2px(context, 30f);
        thumbLineHeight = ScreenInfoUtil.dip2px(context, 10f);
        smallHeight = ScreenInfoUtil.dip2px(context, 6f);

        paint=new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(ScreenInfoUtil.dip2px(context, (float) 1));
        drawPartRect=new RectF();

        movePaint=new Paint();
        movePaint.setStyle(Paint.Style.FILL);

        smallPaint=new Paint();
        smallPaint.setStrokeWidth(smallHeight);
        smallPaint.setStyle(Paint.Style.FILL);
        smallPaint.setColor(Color.WHITE);

        thumbPaint = new Paint();
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.WHITE);

        selectPaint = new Paint();
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(ScreenInfoUtil.dip2px(context, 2f));
        selectPaint.setColor(Color.WHITE);

        thumbLinePaint = new Paint();
        thumbLinePaint.setStyle(Paint.Style.FILL);
        thumbLinePaint.setStrokeCap(Paint.Cap.ROUND);
        thumbLinePaint.setStrokeWidth(ScreenInfoUtil.dip2px(context, 2f));

        partTouchRect = new RectF();

        leftThumbRect = new RectF();
        rightThumbRect = new RectF();
        leftTouchRect = new RectF();
        rightTouchRect = new RectF();

    }

    /**
     * Derives every hit and thumb rectangle from location, so it must run after any change to
     * location. At 1 px per dp, with location.left 100 and leftPadding 1, the left thumb spans 88
     * to 102 and its touch rect spans 63 to 109. That touch rect reaches 25 dp outward and 7 dp
     * inward and vertically.
     */
    private void updateDrawData(){

        //左右滑块的位置
        float top = location.top;
        float bottom = location.bottom;
        float dip3 = ScreenInfoUtil.dip2px(context, 1f);

        float leftPos = location.left - thumbWidth +leftPadding+dip3;
        // Both thumb insets use leftPadding, which the constructor sets equal to rightPadding.
        float rightPos = location.right - leftPadding - dip3;
        leftThumbRect.set(leftPos, top, leftPos + thumbWidth, bottom);
        // Stops the right thumb from starting left of the left thumb's right edge when the part is
        // very narrow.
        if(rightPos < leftThumbRect.right){
            rightPos = leftThumbRect.right;
        }
        rightThumbRect.set(rightPos, top, rightPos + thumbWidth, bottom);
        //点击区域
        float smallDis = ScreenInfoUtil.dip2px(context, 25f);
        float dip7 = ScreenInfoUtil.dip2px(context, 7f);
        float dip7H=ScreenInfoUtil.dip2px(context, 7f);
        float dip = ScreenInfoUtil.dip2px(context, (float) 7);

        // The body's touch area is the part grown by 7 dp on all four sides.
        partTouchRect.set(location.left-dip,location.top-dip,location.right+dip,location.bottom+dip);
        leftTouchRect.set(leftThumbRect.left - smallDis, leftThumbRect.top - dip7H, leftThumbRect.right + dip7, leftThumbRect.bottom + dip7H);
        rightTouchRect.set(rightThumbRect.left - dip7, rightThumbRect.top - dip7H, rightThumbRect.right + smallDis, rightThumbRect.bottom + dip7H);
    }

    @Override
    public void changeEndTime(long endTime){
        // Parts that are not VideoSticker are ignored. For example, with start 1000 and a
        // requested end of 1200, the gap of 200 is below 500, so the end becomes 1500.
        if(part instanceof VideoSticker){
            long start = ((VideoSticker) part).getStartTime();
            if(endTime - start < minTotalTime ){
                endTime = start + minTotalTime ;
            }
            ((VideoSticker) part).setEndTime(endTime);
        }
    }

    @Override
    public void changeStartTime(long startTime){
        if(part instanceof VideoSticker){
            long end = ((VideoSticker) part).getEndTime();
            // Keeps the end fixed and moves the start back. For example, end 3000 and a requested
            // start of 2800 give a start of 2500.
            if(end - startTime < minTotalTime){
                startTime = end - minTotalTime;
            }
            ((VideoSticker) part).setStartTime(startTime);
        }
    }

    @Override
    public boolean contains(BaseTrack t) {
        // Overlap test on the horizontal axis. The range is this part's padded extent, shrunk by
        // 2*offset on each side; with left 100, right 200 and padding 1, that is 103 to 197. A
        // track from 190 to 300 overlaps because its left value is inside the range. A track from
        // 198 to 300 does not. A track that spans the whole range matches the third case.
        double min = location.left - leftPadding+ offset*2;
        double max = location.right  + rightPadding -offset*2;
        double leftKey = t.getLeftValue();
        double rightKey = t.getRightValue();
        if((min<=leftKey && leftKey<=max)||(min<=rightKey && rightKey<=max)||
                (leftKey<=min && max<=rightKey))
            return true;
        else
            return false;
    }

    @Override
    public void postCenterMobile(float mobileX, float mobileY) {

    }

    @Override
    public void draw(Canvas canvas) {
        // When small, draws a centred horizontal line whose thickness is smallHeight. Its right
        // end is clamped so it is never left of its start.
        if(isSmall){
            float hValue=location.top+location.height()/2;
            float leftValue=location.left+leftPadding+0;
            float rightValue=location.right-rightPadding-0;
            if(rightValue<leftValue){
                rightValue=leftValue;
            }
            canvas.drawLine(leftValue,hValue,rightValue,hValue,smallPaint);
        }else {
            float leftValue=location.left+leftPadding;
            float rightValue=location.right-rightPadding;
            // In both branches the bar is kept at least smallHeight wide. The moving bar copies
            // paint's colour each frame and draws it at alpha 100.
            if(isMove) { //移动显示区域小一些
                if(rightValue-smallHeight<leftValue) rightValue=leftValue+smallHeight;
                movePaint.setColor(paint.getColor());
                movePaint.setAlpha(100);//半透明
                drawPartRect.set(leftValue,location.top,rightValue,location.bottom);
                float rx = ScreenInfoUtil.dip2px(context, 2f);
                canvas.drawRoundRect(drawPartRect, rx, rx, movePaint);
            }else {//正常显示区域
                if(rightValue-smallHeight<leftValue) rightValue=leftValue+smallHeight;
                // The normal bar is widened by offset on both sides, unlike the moving bar.
                drawPartRect.set(leftValue - offset,location.top,rightValue + offset,location.bottom);
                float rx = ScreenInfoUtil.dip2px(context, 2f);
                canvas.drawRoundRect(drawPartRect, rx, rx, paint);
            }
        }
        // The thumbs use the rectangles from the last updateDrawData, not the bar just computed
        // here.
        if (isSelect){
            RectF sRect=new RectF(drawPartRect.left-0,drawPartRect.top,drawPartRect.right+0,drawPartRect.bottom);
            float rx = ScreenInfoUtil.dip2px(context, 2f);
            canvas.drawRoundRect(leftThumbRect, rx, rx, thumbPaint);
            canvas.drawRoundRect(rightThumbRect, rx, rx, thumbPaint);
            //滑块的线条
            float leftValX = leftThumbRect.left + leftThumbRect.width() / 2;
            float leftValY = leftThumbRect.top+(leftThumbRect.height()-thumbLineHeight)/2;
            float rightValX = rightThumbRect.left + rightThumbRect.width() / 2;
            float rightValY = rightThumbRect.top + (rightThumbRect.height()-thumbLineHeight)/2;
            canvas.drawLine(leftValX, leftValY, leftValX, leftValY + thumbLineHeight, thumbLinePaint);
            canvas.drawLine(rightValX, rightValY, rightValX, rightValY + thumbLineHeight, thumbLinePaint);
        }
    }

    @Override
    public boolean isMove() {
        return isMove;
    }

    @Override
    public void movePart(float dx, float dy) {
        // Only shifts horizontally; dy is ignored.
        location.left+=dx;
        location.right+=dx;
        updateDrawData();
    }

    @Override
    public void postBottomMobile(float mobileY) {
        super.postBottomMobile(mobileY);
        updateDrawData();
    }

    @Override
    public void postLeftThumb(float mobileX) {
        // A resize that would put the left edge at or past the right edge is dropped entirely,
        // leaving location and the touch rects unchanged.
        if(location.left+mobileX<location.right){
            location.left+=mobileX;
            updateDrawData();
        }
    }

    @Override
    public void postRightThumb(float mobileX) {
        // Same guard for the right edge: it must stay strictly right of the left edge.
        if(location.right+mobileX>location.left){
            location.right+=mobileX;
            updateDrawData();
        }
    }

    @Override
    public void postTopMobile(float mobileY) {
        super.postTopMobile(mobileY);
        updateDrawData();
    }

    @Override
    public boolean selectLeftThumb(float x, float y) {
        return leftTouchRect.contains(x,y);
    }

    @Override
    public boolean selectRightThumb(float x, float y) {
        return rightTouchRect.contains(x,y);
    }

    @Override
    public boolean selectTrackPart(float x, float y) {
        // A small part cannot be picked by its body, although its thumbs can still be hit.
        if(isSmall)
            return false;
        return partTouchRect.contains(x,y);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        // smallPaint only follows alphas of 204 or less; above that it keeps its previous alpha.
        if(alpha<=204) {
            smallPaint.setAlpha(alpha);
        }
        thumbPaint.setAlpha(alpha);
        selectPaint.setAlpha(alpha);
        thumbLinePaint.setAlpha(alpha);
    }

    @Override
    public void setBottomMoblie(float mobileY) {
        // Unlike postBottomMobile, this does not call updateDrawData, so the touch rects lag until
        // update runs.
        location.bottom = mobileY;
        location.top = mobileY - trackHeight;
    }

    @Override
    public void setMove(boolean move) {
        isMove=move;
        // Overrides any alpha set through setAlpha on paint.
        if(isMove) paint.setAlpha(200);
        else paint.setAlpha(255);
    }

    @Override
    public void setTopMobile(float mobileY) {
        location.top=mobileY;
        location.bottom = mobileY + trackHeight;
    }

    @Override
    public void setVisibleRange(float start, float end) {
        super.setVisibleRange(start,end);
        double key=getLeftValue();
        // When the part's left value lies before visibleStart, the margin is the distance back
        // from the passed start. For example, start 50 and a left value of 30 give 20; otherwise
        // it is 0.
        if(key<visibleStart){
            iconLeftMagin=start-(float) key;
        }else{
            iconLeftMagin= 0;
        }
    }

    @Override
    public void update() {
        // Base update runs first so the rectangles are derived from the refreshed location.
        super.update();
        updateDrawData();
    }
}
