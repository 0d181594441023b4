/*
 * Draws two black figures near the top corners, each a circle with two side shapes whose tips rise
 * and fall as a sine of t.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Color;

/** Bats flapping in the top corners. */
public class BatHWMaskFramePart extends HWMaskFramePart {
    public BatHWMaskFramePart(int phoneWidth, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(phoneWidth, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected void drawFigures(Canvas canvas, long t, float unit) {
        paint.setColor(Color.BLACK);
        // flap swings between -0.6 and 0.6 units over about 754 of t (2π times 120). Subtracting
        // it from y lifts the tips while it is positive.
        float flap = unit * 0.6f * (float) Math.sin(t / 120.0);
        for (float x : new float[]{unit * 1.5f, frameWidth - unit * 1.5f}) {
            float y = unit * 1.5f;
            canvas.drawCircle(x, y, unit / 4, paint);
            polygon(canvas, x, y, x - unit * 1.2f, y - flap, x - unit * 0.4f, y + unit / 4);
            polygon(canvas, x, y, x + unit * 1.2f, y - flap, x + unit * 0.4f, y + unit / 4);
        }
    }
}
