/*
 * Draws a video project's stickers over the playing video and lets the user select, move, scale,
 * rotate, resize or record a motion path for one sticker by touch. The host feeds the playback
 * time through playTime. onDraw uses that time to pick which stickers are visible, and while
 * recording, playTime also appends the selected sticker's center to its path. onTouchEvent runs a
 * small state machine in actionType: a press on an already bordered sticker enters LONG_TOUCH, a
 * quick drag switches to CHANGE_STICKER_LOCATION and edits a matrix held in a new show state, and
 * holding past longTouchTime before dragging switches to RECORD_ING and asks the listener to play.
 * Release, cancel or playback near the project end calls stopRecord, which resets the state and
 * asks the listener to pause; a press is ignored until setVideoProject has been called.
 */
package com.pribelio.prox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import gesture.multitouch.detector.rotate.RotateGestureDetector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.sticker.util.Vector2D;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class TouchStickerView extends View {
    /**
     * Values held in actionType; playTime appends path points only in RECORD_ING and stops any
     * state other than NONE when playback nears the end.
     */
    protected enum ActionType {
        NONE,           //空
        LONG_TOUCH,     //长按操作
        RECORD_ING,     //录制移动后的轨迹
        CHANGE_STICKER_LOCATION,    //改变贴纸的位置和大小
    }

    /**
     * Callbacks fired by the touch code: selectSticker on each selection by press, onClickEidt or
     * onCloseEidt when a press lands on a sticker's edit or close area, onPlay when recording
     * starts, and onPause from stopRecord.
     */
    public interface TouchStickerListener {
        void updateStickerTime();
        void selectSticker(VideoSticker videoSticker);
        void onPlay(); //轨迹时的播放动作。
        void onPause(); //轨迹时的播放暂停。
        void onClickEidt(AnimTextSticker animTextSticker);
        void onCloseEidt(VideoSticker animTextSticker);
    }

    //设置点击贴纸回调
    public void setListener(TouchStickerListener listener) {
        this.listener = listener;
    }

    private TouchStickerListener listener;

    /**
     * Minimum finger travel in one move event that turns a pending press into a location change;
     * stored in dp here and converted to pixels once in iniView.
     */
    private float longTouchLocationBorder=1f; //单位dp
    /**
     * Filled from getStickerLocation at press time for a SIZE drag: four mapped points of the
     * padded text box and, at index 8, its on-screen scale.
     */
    private float[] mTextSizePoints;
    private ActionType actionType = ActionType.NONE;
    /**
     * Set to -1 once a press has turned into a location change or a recording, so the hold-time
     * check in ACTION_MOVE acts only once per gesture.
     */
    private long firstTimestamp;  //表示按下时的时间戳
    /**
     * Hold time in milliseconds: moving before it elapses edits the placement, and moving after it
     * starts path recording.
     */
    private long longTouchTime =1200;
    /**
     * Within this many milliseconds of the project end, playback stops the current action and new
     * presses are refused.
     */
    private long timeBorderOffset=100;

    /**
     * Current playback time, used for visibility checks, drawing and the timestamps of recorded
     * points.
     */
    private long nowTime;
    /**
     * Sticker center tracked during a drag; each move adds the finger's delta, and this point is
     * what gets written to the sticker's path.
     */
    private PointF stickerCenter;
    /**
     * Last finger position in canvas coordinates, rewritten after each move so deltas stay
     * incremental.
     */
    private PointF touchPoint;
    private AnimTextSticker previewAnimText;
    /**
     * Matrix being edited during a location change; it is null outside a gesture, which also makes
     * getSpriteCenter return null.
     */
    private Matrix scaleAndRotateMat;
    private PointF sCenter;

    //设置底层视频信息对象
    public void setVideoProject(VideoProject project) {
        videoProject = project;
        videoStickerList = project.getVideoStickers();
    }

    private VideoProject videoProject;

    //播放的时间
    public void playTime(long time) {
        nowTime = time;
        if(videoProject!=null) {
            if (time > videoProject.getDuration() - timeBorderOffset) {
                if(actionType!= ActionType.NONE) {
                    stopRecord();
                }
            } else {
                if(actionType== ActionType.RECORD_ING) {
                    if(seletVideoSticker!=null&&stickerCenter!=null) {
                        seletVideoSticker.addTouchPoint(stickerCenter.x, stickerCenter.y, time);
                    }
                }
            }
        }
        invalidate();
    }

    //播放的时间
    public void playAnimText(long time) {
        if(previewAnimText!=null) {
            nowTime = time;
            invalidate();
        }
    }

    public void setPreviewAnimText(AnimTextSticker animTextSticker) {
        this.previewAnimText=animTextSticker;
    }

    /**
     * Clearing the matrix ends edits to it, and the next edit press fetches a fresh one from the
     * sticker.
     */
    private void stopRecord() {
        if (listener != null) {
            listener.onPause();
        }
        firstTimestamp=-1;
        scaleAndRotateMat=null;
        actionType=ActionType.NONE;
    }

    //视频对象中所有的贴纸
    private List<VideoSticker> videoStickerList;
    @Override
    protected void onDraw(Canvas canvas) {
        // List order is draw order, so later stickers appear on top; a preview text, when set, is
        // drawn instead of all project stickers.
        if(previewAnimText==null) {
            for (VideoSticker videoSticker : videoStickerList) {
                if (videoSticker.getStartTime() <= nowTime && nowTime <= videoSticker.getEndTime()) {
                    videoSticker.draw(canvas, nowTime);
                }
            }
        }else{
            previewAnimText.draw(canvas, nowTime);
        }

        // The selected sticker's border is drawn after every sticker so it stays above the others.
        if(seletVideoSticker!=null) {
            if (seletVideoSticker.getStartTime() <= nowTime && nowTime <= seletVideoSticker.getEndTime()) {
                seletVideoSticker.drawBorder(canvas, nowTime);
            }
        }
    }

    private Rect drawRect;

    /**
     * Passes the new canvas size to the stickers already in the list; addVideoSticker gives later
     * stickers the size itself.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(videoStickerList!=null) {
            for (VideoSticker videoSticker : videoStickerList) {
                videoSticker.setCanvasWidth(w);
                videoSticker.setCanvasHeight(h);
            }
        }
    }


    private GestureDetector mGesture;

    /**
     * Set once a second finger joins a location change and cleared on release; while it is set,
     * one-finger body drags stop writing path points.
     */
    boolean isTwoTouch;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch locked, the default View handling runs and no sticker state changes.
        if(isLockTouch){
            return super.onTouchEvent(event);
        }
        // Both detectors see every event first: the gesture detector only reorders stickers on a
        // double tap, and the rotate detector updates mRotationDegrees for two-finger moves.
        mGesture.onTouchEvent(event);
        mRotateDetector.onTouchEvent(event);
        // getAction is compared unmasked, so the down and up events of extra fingers match no
        // branch and fall through to return false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //按下
            if(videoProject==null||
                    nowTime>videoProject.getDuration()-timeBorderOffset){
                return false;
            }
            // Touch positions are converted into sticker canvas coordinates by subtracting
            // drawRect's top-left corner.
            touchPoint.x=event.getX()-drawRect.left;
            touchPoint.y=event.getY()-drawRect.top;
            firstTimestamp= System.currentTimeMillis();
            actionType= ActionType.LONG_TOUCH;;
            // A reversed copy, so the topmost (last drawn) sticker is hit-tested first.
            List<VideoSticker> temp=new ArrayList<>(videoStickerList);
            Collections.reverse(temp);
            // First pass: a hit sticker without a border is skipped and the search goes on below
            // it; a hit on a bordered non-touch sticker ends the pass.
            for (VideoSticker videoSticker : temp) {
                if (videoSticker.contains(nowTime)&&videoSticker.contains(event.getX()-drawRect.left, event.getY()-drawRect.top, nowTime)) {
                    if (videoSticker.isShowBorder()) {
                        if(videoSticker instanceof TouchVideoSticker) {
                            for (VideoSticker sticker : videoStickerList) {
                                sticker.setShowBorder(false);
                            }
                            seletVideoSticker = (TouchVideoSticker)videoSticker;
                            seletVideoSticker.setShowBorder(true);

                            if (listener != null) {
                                listener.selectSticker(seletVideoSticker);
                                invalidate();
                            }
                            // The touch type from the sticker's own hit test picks the action:
                            // EDIT opens a text sticker's editor, CLOSE asks the listener to
                            // close, and any other type prepares a drag.
                            if(videoSticker.getTouchType() == VideoSticker.TouchType.EDIT){
                                if(videoSticker instanceof AnimTextSticker) {
                                    if (listener != null) {
                                        listener.onClickEidt((AnimTextSticker)videoSticker);
                                        invalidate();
                                    }
                                }
                            }else if(videoSticker.getTouchType() == VideoSticker.TouchType.CLOSE){
                                if (listener != null) {
                                    listener.onCloseEidt(videoSticker);
                                    invalidate();
                                }
                            }else {
                                if (videoSticker.getTouchType() == VideoSticker.TouchType.SIZE) {
                                    // The SIZE drag measures against the box as it was at press
                                    // time; getStickerLocation returns null for non-text stickers,
                                    // and the SIZE move code reads the array only for text
                                    // stickers.
                                    mTextSizePoints = getStickerLocation();
                                } else if (videoSticker.getTouchType() == VideoSticker.TouchType.ANGLE) {

                                } else {

                                }
                                // The starting matrix and center for this gesture; the center
                                // falls back to the finger position when the sticker reports no
                                // point location at this time.
                                scaleAndRotateMat = seletVideoSticker.getScaleAndRotateMat(nowTime);

                                PointF point=seletVideoSticker.getPointLocation(nowTime);
                                if(point!=null){
                                    stickerCenter=new PointF(point.x,point.y);
                                }else{
                                    stickerCenter=new PointF(touchPoint.x,touchPoint.y);
                                }
                            }
                            // Returning true keeps the rest of this gesture coming to the view.
                            return true;
                        }else {
                            break;
                        }
                    }
                }
            }
            // Second pass: selects the topmost hit touch sticker without starting an edit, and
            // stops at the first hit either way.
            boolean isContain=false;
                for (VideoSticker videoSticker : temp) {
                    if (videoSticker.contains(nowTime)&&videoSticker.contains(event.getX()-drawRect.left, event.getY()-drawRect.top, nowTime)) {
                        if(videoSticker instanceof TouchVideoSticker) {
                            isContain=true;
                            for (VideoSticker sticker : videoStickerList) {
                                sticker.setShowBorder(false);
                            }
                            seletVideoSticker = (TouchVideoSticker)videoSticker;
                            seletVideoSticker.setShowBorder(true);

                            if (listener != null) {
                                listener.selectSticker(seletVideoSticker);
                                invalidate();
                            }
                            break;

                        }else {
                            break;
                        }
                    }
                }
            // Without a hit, the press leaves the view idle.
            if(!isContain){
                actionType= ActionType.NONE;
            }
            // Under standard View dispatch, returning false from a press stops the rest of the
            // gesture from arriving, so a first press only selects and a later press on the
            // bordered sticker starts the edit.
            return false;
        }


        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Moves that follow a press which did not start an edit have nothing to act on.
            if(stickerCenter==null||seletVideoSticker==null){
                return false;
            }

            // Delta since the previous event, in pixels; stickerCenter follows it in every state.
            float distanceX=(event.getX()-drawRect.left-touchPoint.x); //单位px
            float distanceY=(event.getY()-drawRect.top-touchPoint.y);
            float absDistanceX=Math.abs(distanceX);
            float absDistanceY=Math.abs(distanceY);
            stickerCenter.x += distanceX;
            stickerCenter.y += distanceY;
            // Text stickers, a pending press and the locked state go through the timing check. For
            // an unlocked text sticker after the switch, firstTimestamp is -1, so the elapsed time
            // is huge and neither branch fires.
            if(seletVideoSticker instanceof AnimTextSticker||
                    actionType == ActionType.LONG_TOUCH||isLockLocationState) {
                if (System.currentTimeMillis() - firstTimestamp < longTouchTime||isLockLocationState) {
                    // 说明：起动控制器，让其进行参数调节
                    float border = longTouchLocationBorder;
                    // Example: if the border converts to 3 px, a 2 px jitter keeps waiting while a
                    // 5 px move starts a location change.
                    if (absDistanceX > border || absDistanceY > border) {
                        //开始计算后面的轨迹
                        actionType= ActionType.CHANGE_STICKER_LOCATION;
                        firstTimestamp=-1;
                        // Calls delLaterLocation(0) and delLaterTouchLocation(0), then adds a copy
                        // of the current matrix as a show state starting at 0; the later edits in
                        // this gesture modify that copy through scaleAndRotateMat.
                        Matrix mat = new Matrix(scaleAndRotateMat);
                        seletVideoSticker.delLaterLocation(0);
                        seletVideoSticker.delLaterTouchLocation(0);
                        StickerShowState state = new StickerShowState();
                        state.matrix = mat;
                        state.startTime = 0;
                        seletVideoSticker.addStickerLocat(state);
                        scaleAndRotateMat=mat;
                        seletVideoSticker.setChangeEndTime(false);
                    }
                } else if (firstTimestamp != -1) {
                    // 说明：让其进行播放
                    actionType=ActionType.RECORD_ING;
                    firstTimestamp=-1;
                    seletVideoSticker.setChangeEndTime(true);
                    if (listener != null) {
                        listener.onPlay();
                    }
                }
            }

            if(seletVideoSticker!=null) {
                if (actionType==ActionType.CHANGE_STICKER_LOCATION) {
                        if(scaleAndRotateMat!=null){
                            // Two fingers: the scale factor is the change in finger spacing since
                            // the last move, applied about the sprite center. Example: spacing
                            // growing from 200 to 220 px gives 1.1; the first two-finger move has
                            // no previous spacing and uses 1.
                            if(event.getPointerCount()>=2){
                                isTwoTouch=true;
                                PointF curr1= new PointF(event.getX(0)-drawRect.left, event.getY(0)-drawRect.top);
                                PointF curr2 = new PointF(event.getX(1)-drawRect.left, event.getY(1)-drawRect.top);
                                mCenter=getSpriteCenter();
                                float dis=distance(curr1,curr2);
                                if(twoTouchLength!=0){
                                    mScaleFactor=  dis/twoTouchLength;
                                }else{
                                    mScaleFactor=1;
                                }
                                scaleAndRotateMat.postScale(mScaleFactor,mScaleFactor,mCenter.x,mCenter.y);
                                if(!(seletVideoSticker instanceof AnimTextSticker)) {
                                    // Text stickers only scale; other stickers also rotate by the
                                    // negated latest delta from the rotate detector.
                                    scaleAndRotateMat.postRotate(-mRotationDegrees, mCenter.x, mCenter.y);
                                }
                                twoTouchLength=dis;
                            }else {
                                // 假如点击区域为 角度
                                if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.ROTATE) {
                                    mCenter = getSpriteCenter();
                                    float initialDistance = distance(mCenter, touchPoint);
                                    float newDistance = distance(mCenter, new PointF(event.getX() - drawRect.left, event.getY() - drawRect.top));
                                    mScaleFactor = newDistance / initialDistance;
                                    Vector2D vCenter = new Vector2D(mCenter.x, mCenter.y);
                                    Vector2D v0 = new Vector2D(touchPoint.x, touchPoint.y);
                                    v0.sub(vCenter);
                                    Vector2D v1 = new Vector2D(event.getX() - drawRect.left, event.getY() - drawRect.top);
                                    v1.sub(vCenter);
                                    float angleError = (float) Math.toDegrees(v1.getAngle(v0));
                                    scaleAndRotateMat.postScale(mScaleFactor, mScaleFactor, mCenter.x, mCenter.y);
                                    scaleAndRotateMat.postRotate(angleError, mCenter.x, mCenter.y);
                                } else if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.SIZE) {
                                    // SIZE handle on text: the finger's perpendicular distances to
                                    // the box's two center axes are half the new on-screen height
                                    // and width; dividing by the press-time scale and subtracting
                                    // twice the offset gives the size. Example: scale 2, offset
                                    // 10, distances 150 and 50 px give 300x100 on screen and a
                                    // size of 130x30.
                                    if(seletVideoSticker instanceof AnimTextSticker) {
                                        AnimTextSticker textSticker=(AnimTextSticker)seletVideoSticker;
                                        PointF curr1= new PointF(mTextSizePoints[0], mTextSizePoints[1]);
                                        PointF curr2 = new PointF(mTextSizePoints[2], mTextSizePoints[3]);
                                        PointF curr3 = new PointF(mTextSizePoints[6], mTextSizePoints[7]);
                                        float scale = mTextSizePoints[8];

                                        PointF currTouch = new PointF(event.getX() - drawRect.left, event.getY() - drawRect.top);
                                        PointF cc = getFoot(curr1, curr3, currTouch);

                                        float h = distance(getFoot(curr1, curr2, currTouch), currTouch);

                                        float w = distance(cc, currTouch);

                                        float width = w * 2;
                                        float height = h * 2;
                                        int offset = (int) (textSticker.getOffset() * 2);
                                        int src_w = Math.round(width / scale) - offset;
                                        int src_h = Math.round(height / scale) - offset;
                                        textSticker.setStickerSize(src_w, src_h);
                                    }
                                } else if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.ANGLE) {
                                    // ANGLE handle: rotation only, by the angle between the
                                    // previous and current finger vectors from the center.
                                    mCenter = getSpriteCenter();
                                    Vector2D vCenter = new Vector2D(mCenter.x, mCenter.y);
                                    Vector2D v0 = new Vector2D(touchPoint.x, touchPoint.y);
                                    v0.sub(vCenter);
                                    Vector2D v1 = new Vector2D(event.getX() - drawRect.left, event.getY() - drawRect.top);
                                    v1.sub(vCenter);
                                    float angleError = (float) Math.toDegrees(v1.getAngle(v0));
                                    scaleAndRotateMat.postRotate(angleError, mCenter.x, mCenter.y);
                                } else {
                                    // Body drag: writes the center at time 0, skipped once a
                                    // second finger has joined during this gesture.
                                    if(!isTwoTouch) {
                                        seletVideoSticker.addTouchPoint(stickerCenter.x, stickerCenter.y, 0);
                                    }
                                }
                            }
                        }
                    }else if (actionType==ActionType.RECORD_ING) {
                        // Recording: each move also stores the center at the current playback
                        // time.
                        seletVideoSticker.addTouchPoint(stickerCenter.x, stickerCenter.y, nowTime);
                    }
                // Stored after handling, so the next delta and the ROTATE and ANGLE vectors start
                // from this position.
                touchPoint.x=event.getX()-drawRect.left;
                touchPoint.y=event.getY()-drawRect.top;
            }
            invalidate();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Clearing the pinch state makes the next two-finger move restart at a factor of 1.
            isTwoTouch=false;
            twoTouchLength=0;
            if(seletVideoSticker!=null){
                if(actionType== ActionType.CHANGE_STICKER_LOCATION) {
                    if(scaleAndRotateMat!=null){
                        mCenter=getSpriteCenter();
                        float angle=getMatAngle(scaleAndRotateMat);
                        // Snaps to a right angle when within 10 degrees. getMatAngle returns the
                        // negated rotation, so a matrix rotated by 84 degrees reads -84; i = -90
                        // matches, and postRotate(6) brings it to 90. The 10-degree windows never
                        // overlap, so at most one rotation is applied.
                        for (int i = -360; i <= 360; i = i + 90) {
                            if (Math.abs(i - angle) < 10) {
                                float rotation = angle - i;
                                scaleAndRotateMat.postRotate(rotation, mCenter.x, mCenter.y);
                            }
                        }
                    }
                }
            }
            // Every gesture ends on ACTION_UP or ACTION_CANCEL. The listener is told to pause even
            // if nothing was recording.
            stopRecord();
        }
        return false;
    }

    /**
     * 选择具体的贴纸对象，使它马上产生一个边框。
     *
     * @param videoSticker 选中的贴纸对象
     */

    public void selectVideoSticker(VideoSticker videoSticker) {
        // Clears every border and the selection, then borders the new sticker; the cast fails for
        // stickers that are not TouchVideoSticker.
        cancelSelectVideoSticker();
        seletVideoSticker = (TouchVideoSticker)videoSticker;
        seletVideoSticker.setShowBorder(true);
        lastSeletVideoSticker=seletVideoSticker;
    }

    /**
     * Set by selectVideoSticker and addVideoSticker; cancel and delete leave it unchanged.
     */
    private TouchVideoSticker lastSeletVideoSticker;

    /**
     * 取消选择贴纸对象选中的边框。
     *
     */
    public void cancelSelectVideoSticker() {
        // Clears the border of every sticker in the list, not just the selected one.
        for (int i = 0; i < videoStickerList.size(); i++) {
            videoStickerList.get(i).setShowBorder(false);
        }
        seletVideoSticker = null;
        invalidate();

    }

    /**
     * 在视频对象中增加一个新的贴纸。
     *
     * @param videoSticker 增加的贴纸对象
     */
    public void addVideoSticker(VideoSticker videoSticker) {
        // The new sticker goes to the end of the list, so it is drawn on top and hit-tested first;
        // it becomes the selection without a border and takes the view's current size.
        if(seletVideoSticker != null) {
            seletVideoSticker.setShowBorder(false);
        }
        videoStickerList.add(videoSticker);
        videoSticker.setCanvasWidth(getWidth());
        videoSticker.setCanvasHeight(getHeight());
        seletVideoSticker = (TouchVideoSticker)videoSticker;
        lastSeletVideoSticker=seletVideoSticker;
        invalidate();
    }

    /**
     * 从视频对象中删除一个贴纸。
     *
     * @param videoSticker 删除的贴纸对象
     */
    public void delVideoSticker(VideoSticker videoSticker) {
        // Removes and releases the sticker, drops any OnTouchListener set on the view, and clears
        // the selection even when a different sticker was selected.
        videoStickerList.remove(videoSticker);
        videoSticker.release();
        setOnTouchListener(null);
        if(seletVideoSticker != null) {
            seletVideoSticker.setShowBorder(false);
        }
        seletVideoSticker=null;
        invalidate();
    }

    private RotateGestureDetector mRotateDetector;
    /**
     * Keeps only the latest rotation delta, which two-finger moves read in onTouchEvent.
     */
    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            mRotationDegrees = detector.getRotationDegreesDelta();
            return true;
        }
    }
    public boolean isLockLocationState() {
        return isLockLocationState;
    }
    /**
     * When set, a move beyond the border can start a location change whatever the hold time, even
     * while one is already in progress.
     */
    boolean isLockLocationState;
    public void setLockLocationState(boolean lockLocationState) {
        isLockLocationState = lockLocationState;
    }
    /**
     * When true, onTouchEvent skips all sticker handling.
     */
    boolean isLockTouch=false;
    public void setLockTouch(boolean isLockTouch) {
        this.isLockTouch=isLockTouch;
    }
    /**
     * 当前触摸时的具体贴纸对象。
     */
    private TouchVideoSticker seletVideoSticker;
    /**
     * Ratio applied to scaleAndRotateMat on the latest move.
     */
    private float mScaleFactor = 1f;
    private float mRotationDegrees = 0.f;
    private PointF mCenter;
    /**
     * Finger spacing from the previous two-finger move; 0 means there was none yet.
     */
    private float twoTouchLength;

    //缩放的监听器
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor = detector.getScaleFactor();
            return true;
        }
    }

    public TouchStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    public TouchStickerView(Context context) {
        super(context);

        iniView();
    }

    /**
     * Creates the list, points and detectors. It also converts longTouchLocationBorder from dp to
     * pixels, so a second run would convert an already converted value.
     */
    private void iniView() {

        videoStickerList = new ArrayList<>();

        touchPoint = new PointF();
        sCenter = new PointF();
        // Sized to getStickerLocation's layout and replaced by that method's result on each SIZE
        // press.
        mTextSizePoints=new float[9];

        longTouchLocationBorder = ScreenInfoUtil.dip2px(getContext(), longTouchLocationBorder);
        mRotateDetector = new RotateGestureDetector(getContext(), new RotateListener());
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mGesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // Moves the topmost sticker under the finger to the end of the list, so from then
                // on it is drawn last and hit-tested first.
                List<VideoSticker> temp=new ArrayList<>(videoStickerList);
                Collections.reverse(temp);
                VideoSticker clickSticker=null;
                for (VideoSticker videoSticker : temp) {
                    if (videoSticker.contains(nowTime) &&
                            videoSticker.contains(event.getX()-drawRect.left, event.getY()-drawRect.top, nowTime)) {
                        clickSticker=videoSticker;
                        break;
                    }
                }
                if(clickSticker!=null){
                    videoStickerList.remove(clickSticker);
                    videoStickerList.add(clickSticker);
                    invalidate();
                }
                return true;
            }
        });
        drawRect=new Rect();
    }

    /**
     * Maps the center of the sticker's width-by-height box through its show matrix at the current
     * time. Example: a 200x100 sticker translated by (50, 80) has its center at (150, 130).
     * Returns null without a selection or while scaleAndRotateMat is null.
     */
    private PointF getSpriteCenter() {
        if (scaleAndRotateMat != null && seletVideoSticker != null) {
            RectF r = new RectF(0, 0, seletVideoSticker.getWidth(), seletVideoSticker.getHeight());
            Matrix sampleMatrix = seletVideoSticker.getShowMatrix(nowTime);
            float[] loc = {r.centerX(), r.centerY()};
            sampleMatrix.mapPoints(loc);
            return new PointF(loc[0], loc[1]);
        }
        return null;
    }

    /**
     * Euclidean distance; for example, (0,0) to (3,4) gives 5.
     */
    private float distance(PointF gesturePoint1, PointF gesturePoint2) {
        return (float) Math.sqrt((gesturePoint2.x - gesturePoint1.x) * (gesturePoint2.x - gesturePoint1.x) + (gesturePoint2.y - gesturePoint1.y) * (gesturePoint2.y - gesturePoint1.y));
    }

    /**
     * Text stickers only: builds the center, right-middle, bottom-right and bottom-middle points
     * of the box grown by offset on every side, then maps them to the screen. Example: a 100x40
     * sticker with offset 10 gives a 120x60 box. Returns null for other stickers.
     */
    private float[] getStickerLocation(){
        if(seletVideoSticker instanceof AnimTextSticker) {
            AnimTextSticker animTextSticker=(AnimTextSticker)seletVideoSticker;
            float[] pts = new float[9];
            float offset = animTextSticker.getOffset();
            float swidth = animTextSticker.getWidth() + offset * 2;
            float sheight = animTextSticker.getHeight() + offset * 2;
            pts[0] = swidth / 2f;
            pts[1] = sheight / 2f;
            pts[2] = swidth;
            pts[3] = sheight / 2f;
            pts[4] = swidth;
            pts[5] = sheight;
            pts[6] = swidth / 2f;
            pts[7] = sheight;
            //记录出来4个点映射在画面上的坐标
            seletVideoSticker.getShowMatrix(nowTime).mapPoints(pts);

            PointF spriteTopPoint = new PointF(pts[0], pts[1]);

            PointF spriteRightTopPoint = new PointF(pts[4], pts[5]);

            PointF spriteBottomPoint = new PointF(pts[6], pts[7]);

            // The corner's perpendicular distance to the center-bottom line is half the on-screen
            // width, so index 8 is the screen scale. Example: under an identity matrix the
            // 120-wide box gives 60 * 2 / 120 = 1.
            PointF right2bottomFoot = getFoot(spriteTopPoint, spriteBottomPoint, spriteRightTopPoint);

            pts[8] = distance(right2bottomFoot, spriteRightTopPoint) * 2 / swidth;
            return pts;
        }
        return null;
    }

    /**
     * Projects point onto the infinite line through l1 and l2; a is the position along l1 to l2,
     * with 0 at l1 and 1 at l2. Example: l1 (0,0), l2 (10,0) and point (4,3) give a = 0.4 and foot
     * (4,0). If l1 equals l2, the float division gives NaN.
     */
    private PointF getFoot(PointF l1, PointF l2, PointF point) {
        PointF foot = new PointF();
        float x1l1, x2l1, y1l1, y2l1;
        x1l1 = point.x - l1.x;
        y1l1 = point.y - l1.y;
        x2l1 = l2.x - l1.x;
        y2l1 = l2.y - l1.y;
        float a = (x1l1 * x2l1 + y1l1 * y2l1) / (x2l1 * x2l1 + y2l1 * y2l1);
        foot.x = a * x2l1 + l1.x;
        foot.y = a * y2l1 + l1.y;
        return foot;
    }


    /**
     * Takes atan2 of entries 1 and 0 of the 3x3 values (MSKEW_X and MSCALE_X). For a
     * rotate-and-scale matrix this is the negated rotation angle, rounded to whole degrees between
     * -180 and 180.
     */
    private float getMatAngle(Matrix mat) {
        float h[] = new float[9];
        mat.getValues(h);
        double angle = Math.atan2(h[1], h[0]);
        return Math.round(Math.toDegrees(angle));
    }
}
