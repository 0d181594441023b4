/*
 * Effect track that resizes filter, touch-animation and frame parts and takes its fill color from
 * a fixed five-entry palette. Both edge changes first clamp so the part keeps at least
 * minTotalTime, then dispatch on the part's type; parts of other types are left unchanged.
 */
package com.pribelio.prox.tracks.tracks;

import android.graphics.Color;

import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 *
 * 特效轨道 简单特效配置
 */
public class VlogEffectTrackPart extends OverlayVideoTrackPart{
    public VlogEffectTrackPart() {
        super();
        isMoveVertical = false;
    }

    @Override
    public void changeStartTime(long v) {
        long endTime = part.getEndTime();
        v = endTime - v < minTotalTime ? endTime - minTotalTime : v;

        if (part instanceof FilterPart) {
            FilterPart filterPart = (FilterPart) part;
            filterPart.setStartTime(v);
        } else if (part instanceof AbsTouchAnimPart) {
            AbsTouchAnimPart filterPart = (AbsTouchAnimPart) part;
            long startTime = filterPart.getStartTime();
            filterPart.setStartTime(v);
            // When the start moves earlier, the touch animation gets a touch at (0, 0) every 20 ms
            // from the new start through the old one: old start 1000 and new 940 give touches at
            // 940, 960, 980 and 1000.
            if(startTime > v){
                long i = v;
                while (i <= startTime){
                    filterPart.touch(0.0f,0.0f,i);
                    i += 20;
                }
            }
        } else if (part instanceof FramePart) {
            FramePart filterPart = (FramePart) part;
            filterPart.setStartTime(v);
        }
    }

    @Override
    public void changeEndTime(long v) {
        long startTime = part.getStartTime();
        v = v - startTime < minTotalTime ? startTime + minTotalTime : v;

        if (part instanceof FilterPart) {
            FilterPart filterPart = (FilterPart) part;
            filterPart.setEndTime(v);
        } else if (part instanceof AbsTouchAnimPart) {
            AbsTouchAnimPart filterPart = (AbsTouchAnimPart) part;
            // startTime1 holds the previous end time; when the end moves later the gap is filled
            // the same way, so old end 2000 and new 2050 give touches at 2000, 2020 and 2040.
            long startTime1 = filterPart.getEndTime();
            filterPart.setEndTime(v);

            if(startTime1 < v){
                long i = startTime1;
                while (i <= v){
                    filterPart.touch(0.0f,0.0f,i);
                    i += 20;
                }
            }

        } else if (part instanceof FramePart) {
            FramePart filterPart = (FramePart) part;
            filterPart.setEndTime(v);
        }
    }

    /**
     * 设置透明度
     * @param alpha
     */
    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }
    private static String colors[]={
            "#B270c6ff",
            "#B2fd62ff",
            "#B2ffe57d",
            "#B2ff93a2",
            "#B24cfcd5",
    };
    /**
     * 设置PART 颜色
     * @param index
     */
    public void setPaintColor(int index) {
        // Wraps the index over the palette, so index 7 selects entry 2; index must be
        // non-negative, since only values at or past the length are wrapped.
        index = index >= colors.length ? index % colors.length : index;
        paint.setColor(Color.parseColor(colors[index]));
    }
}
