package com.pribelio.prox.view.audioload;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** A small "playing" equaliser: three bars that rise and fall until the animation is paused. */
public class AVLoadingIndicatorView extends View {
    private static final int BARS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean paused;
    /** Animation time in ms: while running it is the clock minus this origin, while paused it is frozen. */
    private long time;
    private long origin = SystemClock.uptimeMillis();

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffffffff);
    }

    public void pauseAnimation(boolean paused) {
        if (paused == this.paused) {
            return;
        }
        if (paused) {
            time = SystemClock.uptimeMillis() - origin;
        } else {
            origin = SystemClock.uptimeMillis() - time;
        }
        this.paused = paused;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long t = paused ? time : SystemClock.uptimeMillis() - origin;
        float w = getWidth() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            float level = 0.25f + 0.75f * (float) Math.abs(Math.sin(t / 250.0 + i * 1.1));
            canvas.drawRect(i * 2 * w, getHeight() * (1 - level), i * 2 * w + w, getHeight(), paint);
        }
        if (!paused && getVisibility() == VISIBLE) {
            postInvalidateDelayed(50);
        }
    }
}
