/*
 * Recording track that reuses the overlay block drawing but never shows or hits its edge handles,
 * and whose fill alpha can be changed. Most overrides only delegate to the parent; the location
 * and move overrides add synchronized, so on one instance those calls run one at a time.
 */
package com.pribelio.prox.tracks.tracks;

import android.graphics.Canvas;

import mobi.alriro.ffplayerlib.core.TimedPart;

/**
 *
 * 录音轨道
 */
public class RecorderTrackPart extends OverlayVideoTrackPart {
    public RecorderTrackPart() {
        super();
        isMoveVertical = false;
    }

    public void setPcmData(byte[] data, double filePcmTime, float textAlpha) {
    }

    public void initWavePart(long duration) {
    }

    @Override
    public void setPart(TimedPart part) {
        super.setPart(part);
    }

    /**
     * Always passes false, so isSelect stays cleared and draw never paints the handles.
     */
    @Override
    public void setSelect(boolean select) {
        super.setSelect(false);
    }

    /**
     * Unlike the parent, applies the alpha to the fill paint used for the block.
     */
    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    /**
     * Both handle hit tests report false for any touch point, so no handle drag can start from
     * this track.
     */
    @Override
    public boolean selectLeftThumb(float x, float y) {
        return false;
    }

    @Override
    public boolean selectRightThumb(float x, float y) {
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public void update() {
        super.update();
    }

    @Override
    public void setPxTimeScale(float pxTimeScale) {
        super.setPxTimeScale(pxTimeScale);
    }

    @Override
    public synchronized void setLocation(float dx, float dy) {
        super.setLocation(dx, dy);

    }

    @Override
    public synchronized void postLeftMobile(float dx) {
        super.postLeftMobile(dx);
    }

    @Override
    public synchronized void postRightMobile(float dx) {
        super.postRightMobile(dx);
    }

    @Override
    public synchronized void postTopMobile(float dy) {
        super.postTopMobile(dy);
    }

    @Override
    public synchronized void postLocationData(float locationMsLeft, float location_ms_top, float locationMsRight, float location_ms_bottom) {
        super.postLocationData(locationMsLeft, location_ms_top, locationMsRight, location_ms_bottom);
    }
}
