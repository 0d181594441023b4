/*
 * Holds the rectangle, paddings, flags and time data that a timeline track shares, and leaves
 * drawing, thumb hit tests and time edits to subclasses. The movement methods shift the location
 * rectangle in place and are synchronized on the track. update recomputes totalTime from the
 * attached part and derives both widths from the current rectangle, so it must run after the
 * rectangle changes for the widths to follow. setVisibleRange compares the rectangle with a
 * horizontal window and stores the result in isVisible, which callers read back.
 */
package mobi.alriro.videotracks.parts;

import android.graphics.Canvas;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.core.TimedPart;

public abstract class BaseTrack {
    //轨道宽
    protected double trackWidth, validTrackWidth;
    /**
     * update adds these to the rectangle width to get trackWidth, and subclasses inset their
     * drawing by them.
     */
    protected float leftPadding, rightPadding;
    //轨道高
    protected float trackHeight;
    //轨道位置
    protected RectF location;
    /**
     * Supplies the start and end times; update does nothing while it is null.
     */
    protected TimedPart part;
    //轨道是否可以上下移动
    protected boolean isMoveVertical = true;
    protected boolean isMove;
    protected boolean isSelect;

    //轨道进度控制相关
    protected float pxTimeScale;
    protected long totalTime;
    protected boolean isVisible;
    protected boolean isSmall=false;
    /**
     * The last window passed to setVisibleRange, kept so subclasses can compare against it.
     */
    protected float visibleStart;
    protected float visibleEnd;

    public BaseTrack(){
        location=new RectF();
    }


    public boolean isMove() {
        return isMove;
    }

    public abstract void movePart(float offSetX, float offSetY);

    public float getBottomValue(){return location.bottom;}

    public float getLeftPadding() {
        return leftPadding;
    }

    public float getLeftValue(){
        return location.left;
    }

    public TimedPart getPart() {
        return part;
    }

    public float getPxTimeScale() {
        return pxTimeScale;
    }

    public float getRightPadding() {
        return rightPadding;
    }

    public float getRightValue(){
        return location.right;
    }

    public float getTopValue(){return location.top;}

    public float getTrackHeight() {
        return trackHeight;
    }

    public double getTrackWidth() {
        return trackWidth;
    }

    public double getValidTrackWidth() {
        return validTrackWidth;
    }

    public boolean isMoveVertical() {
        return isMoveVertical;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public boolean isSmall() {
        return isSmall;
    }

    public boolean isVisible() {
        return isVisible;
    }

    //底部移动
    public synchronized void postBottomMobile(float offset){
        // Shifts the whole rectangle down by offset and leaves its height unchanged.
        location.top+=offset;
        location.bottom+=offset;
    }

    public abstract void postCenterMobile(float offSetX, float offSetY);

    /**
     * A positive offset moves the rectangle left, the opposite sign of postRightMobile, and leaves
     * its width unchanged.
     */
    public synchronized void postLeftMobile(float offset){
        location.left-=offset;
        location.right-=offset;
    }

    /**
     * Each edge gets its own delta, so unequal dleft and dright resize the rectangle rather than
     * move it.
     */
    public synchronized void postLocationData(float dleft,float dtop,float dright,float dbottom){
        location.left+=dleft;
        location.right+=dright;
        location.top+=dtop;
        location.bottom+=dbottom;
    }

    public abstract void postLeftThumb(float dis);
    public abstract void postRightThumb(float dis);

    public synchronized void postRightMobile(float offset){
        location.left+=offset;
        location.right+=offset;
    }

    /**
     * A positive offset moves the rectangle up, mirroring postBottomMobile.
     */
    public synchronized void postTopMobile(float offset){
        location.top-=offset;
        location.bottom-=offset;
    }

    public synchronized void cancelShowOriPart(){}

    public abstract boolean selectLeftThumb(float x,float y);
    public abstract boolean selectRightThumb(float x,float y);
    /**
     * A minimized track never reports a hit; otherwise the hit area is the location rectangle as
     * tested by RectF.contains.
     */
    public boolean selectTrackPart(float x,float y) {
        if(isSmall){
            return false;
        }else{
            return location.contains(x,y);
        }
    }

    public abstract void changeStartTime(long starTime);
    public abstract void changeEndTime(long endTime);


    public abstract boolean contains(BaseTrack baseTrack);

    public abstract void draw(Canvas canvas);

    public abstract void setAlpha(int alpha);

    public void setLeftPadding(float leftPadding) {
        this.leftPadding = leftPadding;
    }

    /**
     * Writes only the horizontal edges: the first argument becomes left and the second becomes
     * right, while top and bottom stay as they were.
     */
    public synchronized void setLocation(float topX, float Y){
        location.left= topX;
        location.right=   Y;
    }
    public abstract void setBottomMoblie(float offset);
    public void setMove(boolean move){
        isMove= move;
    }


    public void setMoveVertical(boolean moveVertical) {
        isMoveVertical = moveVertical;
    }

    public void setPart(TimedPart part){
        this.part=part;
    }

    public void setPxTimeScale(float pxTimeScale) {
        this.pxTimeScale = pxTimeScale;
    }

    public void setRightPadding(float rightPadding) {
        this.rightPadding = rightPadding;
    }
    public void setSelect(boolean select){
        isSelect=select;
    }

    public void setSmall(boolean small) {
        isSmall = small;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setTrackWidth(float trackWidth) {
        this.trackWidth = trackWidth;
    }

    public abstract void setTopMobile(float offset);

    /**
     * The track is visible when its left or right edge falls in the half-open window
     * (visibleStart, visibleEnd], or when it spans past both ends. Example: with window 0..100, a
     * track at -50..150 matches the third case. A track whose left edge equals visibleStart and
     * whose right edge passes visibleEnd matches none of the three tests.
     */
    public void setVisibleRange(float left,float right){
        visibleStart=left;
        visibleEnd=right;
        float l=getLeftValue();
        float r=getRightValue();
        if((visibleStart<l&&l<=visibleEnd)||( visibleStart<r&&r<=visibleEnd)||(l<visibleStart&&visibleEnd<r)){
            isVisible=true;
        }else{
            isVisible=false;
        }
    }

    /**
     * Example: a location width of 200 with paddings 2 and 3 gives validTrackWidth 200 and
     * trackWidth 205.
     */
    public void update(){
        if(part!=null) {
            totalTime = part.getEndTime() - part.getStartTime();
            validTrackWidth=location.width();
            trackWidth=validTrackWidth+leftPadding+rightPadding;
        }
    }
}
