/*
 * Draws a grey full ring with a blue arc over it, starting at twelve o'clock, whose sweep is
 * progress / 1000 of a turn.
 */
package com.pribelio.prox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills clockwise with the progress, given in thousandths. */
public class RoundProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int progress;

    public RoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // A 6 dp stroke.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        // Clamped to 0..1000, e.g. 1200 becomes 1000 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(1000, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke, so the stroke, which is centred on the oval, stays
        // inside the view.
        float inset = paint.getStrokeWidth() / 2;
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(0xFF555555);
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(0xFF3290FF);
        // -90 degrees is the top; progress 250 sweeps 90 degrees, a quarter of the ring.
        canvas.drawArc(ring, -90, 360f * progress / 1000, false, paint);
    }
}
