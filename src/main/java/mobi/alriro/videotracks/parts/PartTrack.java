/*
 * Draws a timeline clip as a rounded bar with draggable left and right thumbs, and supplies the
 * hit rectangles for the bar and for each thumb. The constructor sets dimensions and paints once
 * from density-independent sizes. movePart, the thumb posts and the vertical posts each call
 * updateDrawData after changing the location, which rebuilds the thumb and touch rectangles. draw
 * and the select methods read those rectangles, so a location set any other way needs update or
 * updateDrawData before hit tests match. Time edits keep the part at or above a minimum duration.
 */
package mobi.alriro.videotracks.parts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.VideoTracksConfig;

public class PartTrack extends BaseTrack{
    protected  Context context;
    protected Paint paint;
    protected Paint movePaint;
    protected Paint smallPaint;//缩小时的画笔
    protected Paint thumbPaint;
    protected Paint selectPaint;//选中后画笔
    /**
     * The shortest allowed part duration, in the part's own time units; both time-change methods
     * enforce it.
     */
    protected  long minTotalTime=500;
    protected Paint thumbLinePaint;

    protected RectF drawPartRect;
    protected float smallHeight;
    protected float thumbWidth;//滑块宽
    protected float thumbHeight;
    protected float thumbLineHeight;//线高
    protected RectF partTouchRect;//点击区域
    protected RectF leftThumbRect;
    protected RectF rightThumbRect;
    protected RectF leftTouchRect;
    protected RectF rightTouchRect;
    /**
     * This is separate from the BaseTrack field of the same name; setMove and isMove here read and
     * write this one.
     */
    protected boolean isMove;
    protected float iconLeftMagin;
    /**
     * Reads the shared application context from VideoTracksConfig and uses it for every
     * dip-to-pixel conversion.
     */
    public PartTrack(){
        super();
        context= VideoTracksConfig.appContext;
        trackHeight=ScreenInfoUtil.dip2px(context,28);
        leftPadding=rightPadding=ScreenInfoUtil.dip2px(context,1);
        thumbWidth= ScreenInfoUtil.dip2px(context,14);
        thumbHeight=ScreenInfoUtil.dip2px(context,30);
        thumbLineHeight=ScreenInfoUtil.dip2px(context,10);
        smallHeight=ScreenInfoUtil.dip2px(context,6);

        paint=new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(ScreenInfoUtil.dip2px(context,1));
        drawPartRect=new RectF();


        movePaint=new Paint();
        movePaint.setStyle(Paint.Style.FILL);

        smallPaint=new Paint();
        smallPaint.setStrokeWidth(smallHeight);
        smallPaint.setStyle(Paint.Style.FILL);
        smallPaint.setColor(0xffffffff);

        thumbPaint=new Paint();
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(0xffffffff);

        selectPaint=new Paint();
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(ScreenInfoUtil.dip2px(context,2));
        selectPaint.setColor(0xffffffff);


        thumbLinePaint=new Paint();
        thumbLinePaint.setStyle(Paint.Style.FILL);
        thumbLinePaint.setStrokeCap(Paint.Cap.ROUND);
        thumbLinePaint.setStrokeWidth(ScreenInfoUtil.dip2px(context,2));

        partTouchRect=new RectF();
        leftThumbRect=new RectF();
        rightThumbRect=new RectF();
        leftTouchRect=new RectF();
        rightTouchRect=new RectF();
    }

    @Override
    public void changeEndTime(long endTime) {
        if(part!=null){
            long startTime=part.getStartTime();
            if(endTime-startTime<minTotalTime){
                endTime=startTime+minTotalTime;
            }
            part.setEndTime(endTime);
        }

    }

    @Override
    public void changeStartTime(long startTime) {
        if(part!=null){
            long endTime=part.getEndTime();
            if(endTime-startTime<minTotalTime){
                startTime=endTime-minTotalTime;
            }
            part.setStartTime(startTime);
        }
    }

    @Override
    public boolean contains(BaseTrack baseTrack) {
        //判断其他slidertrack是否在此范围内
        double l1=location.left,r1=location.right;
        double l2=baseTrack.getLeftValue(),r2=baseTrack.getRightValue();
        if((l1<=l2&&l2<=r1)||(l1<=r2&&r2<=r1)||(l2<=l1&&r1<=r2)){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        float left,right;
        if(isSmall){

            // In the minimized style the bar is a single line through the vertical middle, as
            // thick as smallHeight, and it collapses to a point if the paddings cross.
            float mid=location.top+location.height()/2;
            left=location.left+leftPadding;
            right=location.right-rightPadding;
            float width=0;
            left-=width;
            right-=width;
            if(right<left){
                right=left;
            }
            canvas.drawLine(left,mid,right,mid,smallPaint);
        }else if(isMove){
            left = location.left + leftPadding;
            right = location.right - rightPadding;
            // Example: a padded left of 100, a padded right of 103 and a smallHeight of 6 give
            // right 106.
            if(right-smallHeight<left){
                //如果宽度过小
                right = left+smallHeight;
            }
            // Copies the normal color and forces alpha 100 so that a dragged clip shows
            // translucent.
            movePaint.setColor(paint.getColor());
            movePaint.setAlpha(100);
            drawPartRect.set(left,location.top,right,location.bottom);
            float r=ScreenInfoUtil.dip2px(context,2);
            canvas.drawRoundRect(drawPartRect, r, r, movePaint);
            drawWidgets(canvas);
        }else{
            left = location.left + leftPadding;
            right = location.right - rightPadding;
            if(right-smallHeight<left){
                //如果宽度过小
                right = left+smallHeight;
            }
            drawPartRect.set(left,location.top,right,location.bottom);
            float r=ScreenInfoUtil.dip2px(context,2);
            canvas.drawRoundRect(drawPartRect, r, r, paint);
            drawWidgets(canvas);
        }
        // The thumb rectangles come from updateDrawData rather than from this frame's
        // drawPartRect, so they follow location even when the bar was widened to its minimum.
        if(isSelect){
            float offset=0;
            RectF selectRect = new RectF(drawPartRect.left - offset, drawPartRect.top,
                    drawPartRect.right + offset, drawPartRect.bottom);
            //画滑块
            float thumbRadius=ScreenInfoUtil.dip2px(context,3);
            canvas.drawRoundRect(leftThumbRect,thumbRadius,thumbRadius,thumbPaint);
            canvas.drawRoundRect(rightThumbRect,thumbRadius,thumbRadius,thumbPaint);
            canvas.drawRoundRect(selectRect,0,0, selectPaint);

            // Draws a short vertical grip line, thumbLineHeight tall, centered in each thumb.
            float leftLineX=leftThumbRect.left+leftThumbRect.width()/2;
            float leftLineY=leftThumbRect.top+(leftThumbRect.height()-thumbLineHeight)/2;
            float leftLineEndX=leftLineX;
            float leftLineEndY=leftLineY+thumbLineHeight;

            float rightLineX=rightThumbRect.left+rightThumbRect.width()/2;
            float rightLineY=rightThumbRect.top+(rightThumbRect.height()-thumbLineHeight)/2;
            float rightLineEndX=rightLineX;
            float rightLineEndY=rightLineY+thumbLineHeight;
            canvas.drawLine(leftLineX,leftLineY,leftLineEndX,leftLineEndY,thumbLinePaint);
            canvas.drawLine(rightLineX,rightLineY,rightLineEndX,rightLineEndY,thumbLinePaint);
        }
    }

    protected void drawWidgets(Canvas canvas) { }

    //返回存储的是否移动
    @Override
    public boolean isMove() {
        return isMove;
    }

    @Override
    public void movePart(float offSetX, float offSetY) {
            location.left += offSetX;
            location.right += offSetX;
        updateDrawData();
    }

    @Override
    public void postBottomMobile(float dis) {
        super.postBottomMobile(dis);
        updateDrawData();
    }

    @Override
    public void postCenterMobile(float offSetX, float offSetY) {

    }

    /**
     * Moves only the left edge, and only while it stays strictly left of the right edge; a drag
     * that would cross it is dropped entirely rather than clamped.
     */
    @Override
    public void postLeftThumb(float dis) {
        //修改左边界
        if(location.left + dis<location.right){
            location.left += dis;
            updateDrawData();
        }
    }

    @Override
    public void postRightThumb(float dis) {
        // Mirrors postLeftThumb: the right edge must stay strictly right of the left edge.
        if(location.right + dis>location.left){
            //修改右边界
            location.right += dis;
            updateDrawData();
        }
    }

    @Override
    public void postTopMobile(float dis) {
        super.postTopMobile(dis);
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
    public boolean selectTrackPart(float x,float y) {
        if(isSmall){
            return false;
        }else{
            return partTouchRect.contains(x,y);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        // The minimized line never goes above alpha 204 even when the rest is opaque, so 255
        // yields 204 and 150 yields 150.
        if(alpha<=204) {
            smallPaint.setAlpha(alpha);
        }else{
            smallPaint.setAlpha(204);
        }
        thumbPaint.setAlpha(alpha);
        selectPaint.setAlpha(alpha);
        thumbLinePaint.setAlpha(alpha);
    }

    @Override
    public void setBottomMoblie(float bottom) {
        // Forces the height to trackHeight measured up from the bottom edge; the thumbs and touch
        // areas are not rebuilt here.
        location.bottom = bottom;
        location.top = bottom - trackHeight;
    }
    @Override
    public void setMove(boolean move) {
        // A dragged clip draws its normal bar at alpha 200, restored to opaque when the drag ends,
        // and this overwrites any alpha set through setAlpha.
        isMove = move;
        if (move) {
            paint.setAlpha(200);
        } else {
            paint.setAlpha(255);
        }
    }

    @Override
    public void setTopMobile(float top) {
        location.top=top;
        location.bottom=top+trackHeight;
    }


    @Override
    public void setVisibleRange(float left,float right) {
        super.setVisibleRange(left,right);
        float l=getLeftValue();
        // When the track begins before the window, iconLeftMagin is the hidden width, so
        // subclasses can shift their content into view. Example: a left edge of 100 with a window
        // start of 150 gives 50.
        if(l<visibleStart){
            iconLeftMagin =left-l;
        }else{
            iconLeftMagin=0;
        }
    }

    @Override
    public void update() {
        super.update();
        updateDrawData();
    }

    /**
     * The left thumb sits outside the left edge but overlaps it by 1dp plus leftPadding, and the
     * right thumb starts inside the right edge by the same amount. Both thumbs stand 1dp above and
     * below the bar.
     */
    protected  void updateDrawData(){
        float top=location.top,bottom=location.bottom;
        float ly=ScreenInfoUtil.dip2px(context,1);
        float lv=ScreenInfoUtil.dip2px(context,1);
        float lx=ly+leftPadding;
        float lLeft,lRight,rLeft,rRight;
        lLeft=location.left-thumbWidth+lx;
        rLeft=location.right-lx;
        leftThumbRect.set(lLeft,top-lv,lLeft+thumbWidth,bottom+lv);
        rightThumbRect.set(rLeft,top-lv,rLeft+thumbWidth,bottom+lv);
        //设置点击区域
        float touchLeftMagin= ScreenInfoUtil.dip2px(context,25);
        float touchMagin = ScreenInfoUtil.dip2px(context,7);
        float touchMaginV = ScreenInfoUtil.dip2px(context,7);
        float touchPartMagin= ScreenInfoUtil.dip2px(context,7);
        // The bar's touch area grows 7dp on every side. Each thumb's touch area grows 25dp
        // outward, 7dp inward and 7dp vertically, so a thumb is easier to grab from outside the
        // clip.
        partTouchRect.set(location.left-touchPartMagin,location.top-touchPartMagin,location.right+touchPartMagin,location.bottom+touchPartMagin);
        leftTouchRect.set(leftThumbRect.left-touchLeftMagin,leftThumbRect.top-touchMaginV,leftThumbRect.right+touchMagin,leftThumbRect.bottom+touchMaginV);
        rightTouchRect.set(rightThumbRect.left-touchMagin,rightThumbRect.top-touchMaginV,rightThumbRect.right+touchLeftMagin,rightThumbRect.bottom+touchMaginV);
    }
}
