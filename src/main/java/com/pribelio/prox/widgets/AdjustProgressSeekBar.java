/*
 * Draws a horizontal slider (a white track, a yellow fill and a round thumb) and lets the user
 * drag it to set an integer progress from 0 to maxProgress. onDraw turns progress into rectangles
 * and records thumbRect, which onTouchEvent tests so that a drag can only start on the thumb.
 * During a drag setProgress is ignored, and the listener hears start, change and stop in that
 * order.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

//滑动进度条
public class AdjustProgressSeekBar extends View {
    /**
     * Full scale: a progress of 500 means the fill covers half the track.
     */
    public static final float maxProgress = 1000f;

    private int barHeight;
    private int thumbSize;
    private RectF bgRect;
    private RectF progressRect;
    private RectF progressMaskRect;
    private RectF thumbRect;
    private Paint bgPaint;
    private Paint progressPaint;
    private int bgColor = Color.parseColor("#FFFFFF");
    private int progressColor = Color.parseColor("#FFE052");
    private Handler handler = new Handler();
    /**
     * Set during a drag, so that setProgress calls from outside don't move the thumb under the
     * finger.
     */
    private boolean touchFlag;
    private float touchX;
    private int showThumbSize;

    private int progress = 0;

    public int getProgress() {
        return progress;
    }

    public void setListener(ProgressChangeListener listener) {
        this.listener = listener;
    }

    private ProgressChangeListener listener;

    public void setProgress(int progress) {
        if (!touchFlag) {
            this.progress = progress;
            invalidate();
        }
    }

    public AdjustProgressSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = ScreenInfoUtil.dip2px(context, 2.5f);
        thumbSize = ScreenInfoUtil.dip2px(context, 18);
        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);
        progressRect = new RectF();
        progressMaskRect = new RectF();
        thumbRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track is sized once, at the first draw. It runs from thumbSize/2 to the width minus
        // thumbSize/2, is barHeight tall and is centred vertically, so the thumb stays inside the
        // view.
        if (bgRect == null) {
            bgRect = new RectF(thumbSize / 2f, (getHeight() - barHeight) / 2f, getWidth() - thumbSize + thumbSize / 2f, barHeight + (getHeight() - barHeight) / 2f);
        }
        progressRect.set(bgRect);
        // Example: a width of 400 and a thumbSize of 54 give a track from 27 to 373 (346 wide),
        // and progress 500 puts the fill's right edge at 27 + 346 * 500 / 1000 = 200.
        progressRect.right = progressRect.left + bgRect.width() * progress / maxProgress;

        // The mask is drawn as a plain rectangle over the fill, starting barHeight in. It squares
        // off the fill's right end while the left end stays rounded, and near full it is pulled
        // back inside the track's rounded end.
        progressMaskRect.set(progressRect);
        progressMaskRect.left += barHeight;
        if (bgRect.width() - progressMaskRect.width() < barHeight * 2) {
            progressMaskRect.right = bgRect.right - barHeight / 2;
        }

        float thumbLeft = progressRect.right;
        float thumbTop = progressRect.top + barHeight / 2f;
        if (thumbLeft < thumbSize / 2f) {
            thumbLeft = thumbSize / 2f;
        }
        if (thumbLeft > getWidth() - thumbSize / 2f) {
            thumbLeft = getWidth() - thumbSize / 2f;
        }
        // The hit area is a square as wide as the view is tall, centred on the thumb.
        thumbRect.set(thumbLeft - getHeight() / 2f, thumbTop - getHeight() / 2f, thumbLeft + getHeight() / 2f, thumbTop + getHeight() / 2f);
        canvas.drawRoundRect(bgRect, barHeight / 2f, barHeight / 2f, bgPaint);
        canvas.drawRoundRect(progressRect, barHeight / 2f, barHeight / 2f, progressPaint);
        canvas.drawRect(progressMaskRect, progressPaint);
        canvas.drawCircle(thumbLeft, thumbTop, 18f, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchFlag = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (thumbRect.contains(event.getX(), event.getY())) {
                touchFlag = true;
                touchX = event.getX();
                // This is the inverse of onDraw's scaling: x = 200 on the track above gives
                // round(1000 * 173 / 346) = 500. A finger past either end gives a value outside
                // 0..1000, and progress stays as it was.
                int newProgress = Math.round(maxProgress * (touchX - bgRect.left) / bgRect.width());
                if (newProgress >= 0 && newProgress <= maxProgress) {
                    progress = newProgress;
                    if (listener != null) {
                        listener.onStartTouch(progress);
                    }
                }
                showThumbSize = thumbSize;
            } else {
                touchFlag = false;
                showThumbSize = 0;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touchFlag = true;
            touchX = event.getX();
            int newProgress = Math.round(maxProgress * (touchX - bgRect.left) / bgRect.width());
            if (newProgress >= 0 && newProgress <= maxProgress) {
                progress = newProgress;
                if (listener != null) {
                    listener.onChangeProgress(progress);
                }
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchFlag = false;
            if (listener != null) {
                listener.onStopTouch(progress);
            }
            // After release, showThumbSize drops by one every 30 ms, with a redraw at each step,
            // until it falls below barHeight.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showThumbSize--;
                    invalidate();

                    if (showThumbSize >= barHeight) {
                        handler.postDelayed(this, 30);
                    }
                }
            });
        }
        // Returning false for a DOWN outside the thumb declines the gesture, so that gesture's
        // MOVE and UP events don't arrive here.
        return touchFlag;
    }

    public interface ProgressChangeListener {
        void onChangeProgress(int progress);

        void onStartTouch(int progress);

        void onStopTouch(int progress);
    }
}
