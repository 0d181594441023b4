/*
 * Adds two white skulls in the bottom corners of the Halloween vignette. Each is a circle with a
 * jaw block and two black eye sockets, and both move up and down together with time.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Color;

/** Skulls bobbing in the bottom corners. */
public class SkullHWMaskFramePart extends HWMaskFramePart {
    public SkullHWMaskFramePart(int phoneWidth, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(phoneWidth, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected void drawFigures(Canvas canvas, long t, float unit) {
        // Both skulls share one offset of up to a fifth of a unit, with a cycle of about 1.9 s.
        float bob = unit / 5 * (float) Math.sin(t / 300.0);
        for (float x : new float[]{unit * 1.5f, frameWidth - unit * 1.5f}) {
            float y = frameHeight - unit * 1.5f + bob;
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, unit * 0.8f, paint);
            // The jaw block overlaps the lower part of the head circle, which is drawn first in
            // the same color.
            canvas.drawRect(x - unit * 0.45f, y + unit * 0.4f, x + unit * 0.45f, y + unit * 1.1f, paint);
            paint.setColor(Color.BLACK);
            canvas.drawCircle(x - unit * 0.3f, y, unit / 5, paint);
            canvas.drawCircle(x + unit * 0.3f, y, unit / 5, paint);
        }
    }
}
