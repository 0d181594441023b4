/*
 * Draws a blue stroked arc whose length follows a progress value on a 0–1000 scale, and spins it
 * while running. start() launches a background thread that, every 20 ms, posts a step to the
 * handler created with the view; each step advances the shared rotation angle by 2 degrees and
 * invalidates. stop() clears the flag that ends that loop. setProgress only stores the value, so
 * the arc changes length on the next redraw driven by the spin loop.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * 保存时显示的旋转进度圆弧
 */

public class SaveProgressWidget extends View {

    private Paint paint;
    private int progress;
    private Handler handler = new Handler();
    private int strokeWidth;
    private boolean isRun;
    /**
     * Rotation in degrees applied to the whole canvas; it is changed only inside runnables posted
     * to the handler.
     */
    private float canvasAngle;

    public SaveProgressWidget(Context context) {
        super(context);
        iniView();
    }

    public SaveProgressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        paint = new Paint();
        // The stroke width also serves as the inset of the arc's bounds in onDraw, so the stroke
        // stays inside the view.
        strokeWidth = ScreenInfoUtil.dip2px(getContext(), 3f);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.parseColor("#3290FF"));
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rotating about the centre spins the arc in place rather than around the top-left corner.
        canvas.rotate(canvasAngle, getWidth() / 2, getHeight() / 2);
        // Progress is read per mille: 250 gives round(0.25 * 360) = 90 degrees, and 1000 gives a
        // full circle.
        int sweepAngle = Math.round(progress /1000f * 360);
        canvas.drawArc(new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth), 0, sweepAngle, false, paint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void start() {
        isRun = true;
        new Thread(){
            @Override
            public void run() {
                while (isRun) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Two degrees every 20 ms is about one turn every 3.6 seconds; once
                            // the angle passes 360 it wraps back to 0.
                            canvasAngle += 2f;
                            if (canvasAngle > 360) {
                                canvasAngle = 0;
                            }
                            invalidate();
                        }
                    });
                }
            }
        }.start();
    }

    public void stop() {
        isRun = false;
    }
}
