/*
 * Draws a timeline block for an overlay part and keeps the part's start and end a minimum span
 * apart when its edges are dragged. The constructor sets up a fill paint and two edge handle
 * drawables and sets several inherited paints to new colors. draw paints either a thin center line
 * or a filled rectangle from the inherited location rectangle and paddings, then adds the handles
 * only while isSelect is set. The handle hit tests read the same leftThumbRect and rightThumbRect
 * that draw uses as handle bounds, so the drawn handles and their touch areas match.
 */
package com.pribelio.prox.tracks.tracks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.pribelio.prox.R;

import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.VideoTracksConfig;
import mobi.alriro.videotracks.parts.BaseTrack;
import mobi.alriro.videotracks.parts.PartTrack;

/**
 *
 * 叠加轨道
 *
 */
public class OverlayVideoTrackPart extends PartTrack {
    /**
     * 左边缩放按钮
     */
    private Drawable thumbLeft;
    /**
     * 右边缩放按钮
     */
    private Drawable thumbRight;
    /**
     * 矩形画笔
     */
    protected Paint paint;

    public OverlayVideoTrackPart() {
        super();
        trackHeight = VideoTracksConfig.getThumbHeight();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(ScreenInfoUtil.dip2px(context, 1f));
        paint.setColor(Color.parseColor("#B26885FF"));
        thumbLinePaint.setColor(Color.parseColor("#0070c6ff"));
        smallPaint.setColor(Color.parseColor("#00FFA8A8"));
        selectPaint.setColor(Color.TRANSPARENT);
        thumbPaint.setColor(Color.TRANSPARENT);
        thumbLeft = context.getResources().getDrawable(R.mipmap.img_effect_select_left);
        thumbRight = context.getResources().getDrawable(R.mipmap.img_effect_select_right);

        isMoveVertical = false;
    }
    @Override
    public void setPart(TimedPart part) {
        super.setPart(part);
    }

    /**
     * Stores the flag without calling super; draw reads isSelect to decide whether to paint the
     * two handles.
     */
    @Override
    public void setSelect(boolean select) {
        this.isSelect = select;
    }
    @Override
    public boolean selectLeftThumb(float x, float y) {
        return leftThumbRect.contains(x, y);
    }

    @Override
    public boolean selectRightThumb(float x, float y) {
        return rightThumbRect.contains(x, y);
    }

    /**
     * Reports overlap, not containment: true when either end of other falls inside this track's
     * padded span, or when other covers that span. With a padded span of 100 to 200, other 150 to
     * 300 passes the first test, 50 to 250 the third, and 210 to 300 returns false.
     */
    @Override
    public boolean contains(BaseTrack other) {
        double myStart = location.left - leftPadding;
        double myEnd = location.right + rightPadding;
        double otherStart = other.getLeftValue();
        double otherEnd = other.getRightValue();
        if (myStart <= otherStart && otherStart <= myEnd) {
            return true;
        }
        if (myStart <= otherEnd && otherEnd <= myEnd) {
            return true;
        }
        if (otherStart <= myStart && myEnd <= otherEnd) {
            return true;
        }
        return false;
    }

    /**
     * Moves the start only for an AudioPart, clamped so at least minTotalTime remains before the
     * end: with end 5000 and minTotalTime 1000, a request for 4500 becomes 4000. Other part types
     * are left unchanged.
     */
    @Override
    public void changeStartTime(long v) {
        if (part instanceof AudioPart) {
            AudioPart audioPart = (AudioPart) part;
            long endTime = audioPart.getEndTime();
            v = endTime - v < minTotalTime ? endTime - minTotalTime : v;
            audioPart.setStartTime(v);
        }
    }

    /**
     * Same clamp from the other side: with start 2000 and minTotalTime 1000, a request for 2500
     * becomes 3000.
     */
    @Override
    public void changeEndTime(long v) {
        if (part instanceof AudioPart) {
            AudioPart audioPart = (AudioPart) part;
            long startTime = audioPart.getStartTime();
            v = v - startTime < minTotalTime ? startTime + minTotalTime : v;
            audioPart.setEndTime(v);
        }
    }

    /**
     * Left empty so this track keeps its fill alpha; RecorderTrackPart and VlogEffectTrackPart
     * override it to change the fill paint's alpha.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void draw(Canvas canvas) {
        // Collapsed mode draws only a horizontal line through the vertical center; right is held
        // at left so a span narrower than the paddings draws a point instead of running backwards.
        if (isSmall) {
            float centerY = location.top + location.height() / 2;
            float left = location.left + leftPadding + 0;
            float right = location.right - rightPadding - 0;
            if (right < left) {
                right = left;
            }
            canvas.drawLine(left, centerY, right, centerY, smallPaint);
        } else {
                float left = location.left + leftPadding;
                float right = location.right - rightPadding;
                // Keeps the block at least smallHeight wide: left 100, right 105 and smallHeight
                // 20 give right 120, and the rectangle then spans 98 to 122 after the 2-pixel
                // widening on each side.
                if (right - smallHeight < left) {
                    right = left + smallHeight;
                }
                drawPartRect.set(left - 2, location.top, right + 2, location.bottom);
                ScreenInfoUtil.dip2px(context, 2);
                canvas.drawRect(drawPartRect, paint);


        }
        // Handles are drawn after the block so they sit on top of it.
        if (isSelect) {
            /**
             * 绘制缩放按钮
             */
            //开始时间指针
            thumbLeft.setBounds((int) leftThumbRect.left, (int) leftThumbRect.top, (int) leftThumbRect.right, (int) leftThumbRect.bottom);
            thumbLeft.draw(canvas);
            //结束时间指针
            thumbRight.setBounds((int) rightThumbRect.left, (int) rightThumbRect.top, (int) rightThumbRect.right, (int) rightThumbRect.bottom);
            thumbRight.draw(canvas);
        }
        paint.setStrokeWidth(2);
    }
}
