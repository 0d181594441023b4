/*
 * View that draws the video stickers visible at the current time and lets the user select, move,
 * scale, rotate or delete one by touch. On ACTION_DOWN, a hit on a bordered sticker captures that
 * sticker's StickerShowState for the current time, and later ACTION_MOVE events edit that state's
 * matrix in place. If nothing is hit, or the hit sticker has no border, the down event is not
 * consumed, so Android sends no further moves for that gesture. playTime clears every sticker's
 * changeLocation flag, so the next touch re-seeds the matrix from the sticker's shown matrix at
 * the new time.
 */
package com.pribelio.prox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.sticker.util.Vector2D;

public class DrawStickerView extends View {

    /**
     * Sticker picked by the last ACTION_DOWN hit; cleared whenever a sticker is added or deleted.
     */
    private VideoSticker seletVideoSticker;
    private List<VideoSticker> videoStickerList;
    private long nowTime;
    /**
     * Show state whose matrix the drag edits; set only on a bordered hit.
     */
    private StickerShowState nowSL;
    /**
     * Last touch position; moves are applied as deltas from it, and it is updated after every
     * move.
     */
    private PointF touchPoint;
    private PointF mCenter,sCenter;
    /**
     * Scale ratio of the latest rotate-drag step, recomputed on each move.
     */
    private float mScaleFactor = 1.0f;
    private DrawStickerListener listener;

    public DrawStickerView(Context context) {
        super(context);
        iniView();
    }

    public DrawStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * Euclidean distance, for example (0,0) to (3,4) gives 5.
     */
    private float distance(PointF pointA, PointF pointB) {
        return (float)Math.sqrt((pointB.x - pointA.x) * (pointB.x - pointA.x) +
                (pointB.y - pointA.y) * (pointB.y - pointA.y));
    }

    /**
     * Maps the centre of the sticker's own width-by-height box through the state matrix into view
     * coordinates; for a 200x100 sticker translated by (30,40), local (100,50) becomes (130,90).
     * Returns null with no state or no selection.
     */
    private PointF getSpriteCenter() {
        if (nowSL == null || seletVideoSticker == null) {
            return null;
        }
        RectF rectF = new RectF(0, 0, seletVideoSticker.getWidth(), seletVideoSticker.getHeight());
        float[] points = new float[2];
        points[0] = rectF.centerX();
        points[1] = rectF.centerY();
        nowSL.matrix.mapPoints(points);
        return new PointF(points[0], points[1]);
    }

    private void iniView(){
        videoStickerList=new ArrayList<>();
        touchPoint = new PointF();
        sCenter  = new PointF();
    }

    public void addVideoSticker(VideoSticker videoSticker){
        videoStickerList.add(videoSticker);
        // Clearing the selection stops a later move from editing a sticker chosen before this one
        // was added.
        seletVideoSticker = null;
        invalidate();
    }

    public void delVideoSticker(VideoSticker videoSticker) {
        videoStickerList.remove(videoSticker);
        // The sticker is released after removal, so the caller must not draw or reuse it.
        videoSticker.release();
        seletVideoSticker = null;
        invalidate();
    }

    /**
     * Returns the live list, so changes made by the caller show on the next draw.
     */
    public List<VideoSticker> getVideoStickerList() {
        return videoStickerList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (VideoSticker sticker : videoStickerList) {
            // Both ends of the range are inclusive.
            if (sticker.getStartTime() <= nowTime && nowTime <=sticker.getEndTime()) {

                sticker.draw(canvas, nowTime);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // onTouch fires on every down, before the hit test and whether or not a sticker is
            // hit.
            if (listener != null) listener.onTouch();
            // Every sticker is tested; a bordered hit returns at once, while borderless hits keep
            // looping, so with overlaps each one gets selectSticker and the last stays selected.
            for (VideoSticker sticker : videoStickerList) {
                if (sticker.getStartTime() <= nowTime && nowTime <=sticker.getEndTime() && sticker.contains(event.getX(), event.getY(), nowTime)) {
                    seletVideoSticker = sticker;
                    if (seletVideoSticker.isShowBorder()) {
                        nowSL = sticker.getPreviousStickerLocation(nowTime);
                        StickerShowState lastSL = seletVideoSticker.getLastStickerLocation();
                        // The first touch since playTime copies the matrix shown at nowTime into
                        // the state; later touches keep the matrix the user already edited.
                        if (!seletVideoSticker.isChangeLocation()) {
                            if (lastSL != nowSL) {
                                nowSL.matrix = sticker.getShowMatrix(nowTime);
                            }
                        }
                        touchPoint.x = event.getX();
                        touchPoint.y = event.getY();
                        // Marks the sticker as edited so further down events before the next
                        // playTime keep the edited matrix.
                        seletVideoSticker.setChangeLocation(true);

                        if(seletVideoSticker.getTouchType() == VideoSticker.TouchType.ROTATE) {
                            mCenter = getSpriteCenter();
                            if(mCenter!=null && sCenter!=null){
                                sCenter.set(mCenter);
                            }
                        } else if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.CLOSE) {
                            // A CLOSE touch deletes only the state for the current time and then
                            // reports the sticker to the listener.
                            if(nowSL!=null) {
                                seletVideoSticker.delStickerLocation(nowSL);
                                if (listener != null) listener.onClose(seletVideoSticker);
                            }
                        }
                        return true;
                    } else {
                        if (listener != null) {
                            listener.selectSticker(seletVideoSticker);
                            invalidate();
                        }
                    }
                }

            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Deltas are measured from the previous event, not from the down position, because
            // touchPoint is updated after each move.
            float offsetX = event.getX() - touchPoint.x;
            float offsetY = event.getY() - touchPoint.y;

            if (seletVideoSticker != null && nowSL != null) {
                mCenter = getSpriteCenter();
                if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.ROTATE) {
                    // Scale is the ratio of new to old distance from the centre: centre (100,100),
                    // previous touch (150,100) and new touch (200,100) give 50 and 100, so a
                    // factor of 2 and an angle of 0. A previous touch exactly on the centre makes
                    // d 0, and the float division then gives an infinite or NaN factor.
                    float d = distance(mCenter, touchPoint);
                    float d1 = distance(mCenter, new PointF(event.getX(), event.getY()));
                    mScaleFactor = d1 / d;
                    PointF point = mCenter;

                    Vector2D point1 = new Vector2D(point.x, point.y);
                    Vector2D point2 = new Vector2D(touchPoint.x, touchPoint.y);
                    point2.subtract(point1);

                    Vector2D point3 = new Vector2D(event.getX(), event.getY());
                    point3.subtract(point1);
                    double degree = point3.angle(point2);
                    float rotate = (float) Math.toDegrees(degree);
                    // Scaling and rotating about the mapped centre keeps the sticker's centre
                    // fixed on screen.
                    nowSL.matrix.postScale(mScaleFactor, mScaleFactor, mCenter.x, mCenter.y);
                    nowSL.matrix.postRotate(rotate, mCenter.x, mCenter.y);
                } else {
                    nowSL.matrix.postTranslate(offsetX, offsetY);
                }
            }
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();
            invalidate();
            // Consuming the move keeps the rest of the gesture coming to this view.
            return true;
        }
        return false;
    }

    public void playTime(long nowTime){
        this.nowTime =nowTime;

        for(VideoSticker stickerPart : videoStickerList) {
            // Resetting the flag makes the next touch take the matrix shown at the new time rather
            // than an earlier edit.
            stickerPart.setChangeLocation(false);
        }
        invalidate();
    }

    public void setListener(DrawStickerListener listener) {
        this.listener = listener;
    }

    public void setVideoStickerList(List<VideoSticker> videoStickerList) {
        // Replaces the list reference without invalidating, so the view redraws only on the next
        // playTime or touch.
        this.videoStickerList = videoStickerList;
    }

    public interface DrawStickerListener {
        void onTouch();
        void changeLocation();
        void selectSticker(VideoSticker sticker);
        void onClose(VideoSticker sticker);
    }
}
