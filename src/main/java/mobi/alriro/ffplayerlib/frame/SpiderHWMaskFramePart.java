/*
 * Hangs three spiders on grey threads from the top edge of the Halloween vignette: at the left and
 * right edges and at 30% of the width. Each rises and falls on its own phase.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Color;

/** Spiders going up and down on their threads from the top edge. */
public class SpiderHWMaskFramePart extends HWMaskFramePart {
    public SpiderHWMaskFramePart(int phoneWidth, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(phoneWidth, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected void drawFigures(Canvas canvas, long t, float unit) {
        float[] xs = {unit * 1.2f, frameWidth * 0.3f, frameWidth - unit * 1.2f};
        for (int i = 0; i < xs.length; i++) {
            // Each spider stays between 0.8 and 3.2 units below the top, and the phase step of 2
            // radians per index keeps them out of step.
            float y = unit * (2 + 1.2f * (float) Math.sin(t / 500.0 + i * 2));
            // Color and stroke are set on every pass because spider leaves the shared paint black
            // with its own width.
            paint.setColor(Color.LTGRAY);
            paint.setStrokeWidth(unit / 20);
            canvas.drawLine(xs[i], 0, xs[i], y, paint);
            spider(canvas, xs[i], y, unit, t);
        }
    }
}
