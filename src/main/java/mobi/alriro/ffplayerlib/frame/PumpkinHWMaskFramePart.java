/*
 * Adds two pumpkins over the Halloween vignette, one in each bottom corner. Each is an orange oval
 * with a green stem and two yellow triangular eyes. Their red and green channels pulse with time,
 * so they seem to glow.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Color;

/** Glowing pumpkins in the bottom corners. */
public class PumpkinHWMaskFramePart extends HWMaskFramePart {
    public PumpkinHWMaskFramePart(int phoneWidth, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(phoneWidth, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected void drawFigures(Canvas canvas, long t, float unit) {
        // Red runs from 145 to 255 and green is half of it, so the orange brightens and dims about
        // every 1.6 s.
        int glow = 200 + (int) (55 * Math.sin(t / 250.0));
        for (float x : new float[]{unit * 1.5f, frameWidth - unit * 1.5f}) {
            float y = frameHeight - unit * 1.2f;
            paint.setColor(Color.rgb(glow, glow / 2, 0));
            canvas.drawOval(x - unit, y - unit * 0.8f, x + unit, y + unit * 0.8f, paint);
            paint.setColor(Color.rgb(40, 90, 20));
            canvas.drawRect(x - unit / 10, y - unit * 1.1f, x + unit / 10, y - unit * 0.7f, paint);
            paint.setColor(Color.rgb(255, 230, 80));
            // Each eye is a triangle whose base lies a fifth of a unit above the center and whose
            // tip is half a unit up.
            polygon(canvas, x - unit / 2, y - unit / 5, x - unit / 5, y - unit / 5, x - unit * 0.35f, y - unit / 2);
            polygon(canvas, x + unit / 2, y - unit / 5, x + unit / 5, y - unit / 5, x + unit * 0.35f, y - unit / 2);
        }
    }
}
