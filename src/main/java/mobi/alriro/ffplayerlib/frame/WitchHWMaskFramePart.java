/*
 * Flies a witch on a broom across the top of the Halloween vignette, left to right over the whole
 * part. She is built from a brown broom line, a black head, a hat triangle and a body triangle.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Color;

/** A witch on her broom flying across the sky in an arc over the part. */
public class WitchHWMaskFramePart extends HWMaskFramePart {
    public WitchHWMaskFramePart(int phoneWidth, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(phoneWidth, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected void drawFigures(Canvas canvas, long t, float unit) {
        // progress takes an absolute time, so startTime is added back. It is clamped to 0..1 and
        // is 1 for a part with no length.
        float p = progress(startTime + t);
        // The path starts two units left of the frame and ends two units right of it, so the whole
        // figure enters and leaves off screen.
        float x = -unit * 2 + (frameWidth + unit * 4) * p;
        // The height follows half a sine: 4 units down at the ends and 1 unit at the middle, so p
        // = 0.5 gives y = unit.
        float y = unit * (4 - 3 * (float) Math.sin(Math.PI * p));
        paint.setColor(Color.rgb(120, 70, 20));
        paint.setStrokeWidth(unit / 8);
        canvas.drawLine(x - unit * 1.5f, y + unit / 2, x + unit * 1.2f, y + unit / 3, paint);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(x, y - unit / 4, unit / 3, paint);
        polygon(canvas, x - unit / 2, y - unit / 2, x + unit / 2, y - unit / 2, x + unit / 5, y - unit * 1.4f);
        polygon(canvas, x - unit / 3, y, x + unit / 3, y, x, y + unit / 2);
    }
}
