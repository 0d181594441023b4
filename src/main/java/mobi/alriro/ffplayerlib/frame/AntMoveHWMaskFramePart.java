/*
 * Draws black dots in groups of three along the bottom edge, in a row that slides right as t grows
 * and repeats every step.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Color;

/** A line of ants marching along the bottom edge. */
public class AntMoveHWMaskFramePart extends HWMaskFramePart {
    public AntMoveHWMaskFramePart(int phoneWidth, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(phoneWidth, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected void drawFigures(Canvas canvas, long t, float unit) {
        paint.setColor(Color.BLACK);
        float step = unit * 1.5f;
        float y = frameHeight - unit / 2;
        // Starting one step left of zero and adding t/20 mod step makes the row drift and wrap
        // without a gap: with unit 40, step is 60, and t 1000 gives 50, so the first group starts
        // at -10.
        for (float x = t / 20f % step - step; x < frameWidth; x += step) {
            canvas.drawCircle(x, y, unit / 8, paint);
            canvas.drawCircle(x + unit / 5, y, unit / 10, paint);
            canvas.drawCircle(x + unit / 3, y, unit / 12, paint);
        }
    }
}
