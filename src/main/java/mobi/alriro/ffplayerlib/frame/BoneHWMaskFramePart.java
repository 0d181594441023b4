/*
 * Draws a white crossed shape at each of the four corners, made of two bars with round ends, that
 * turns about the corner as t grows.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Color;

/** Crossed bones in the four corners, slowly turning. */
public class BoneHWMaskFramePart extends HWMaskFramePart {
    public BoneHWMaskFramePart(int phoneWidth, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(phoneWidth, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected void drawFigures(Canvas canvas, long t, float unit) {
        paint.setColor(Color.WHITE);
        float[][] corners = {{unit, unit}, {frameWidth - unit, unit}, {unit, frameHeight - unit}, {frameWidth - unit, frameHeight - unit}};
        for (float[] c : corners) {
            for (int angle : new int[]{45, -45}) {
                // save and restore around each bar undo its rotation, so the next bar and corner
                // start from an unturned canvas.
                canvas.save();
                // The turn grows one degree per 50 of t, wrapping at 360, and the ±45 offsets keep
                // the two bars crossed at right angles.
                canvas.rotate(angle + t / 50f % 360, c[0], c[1]);
                canvas.drawRect(c[0] - unit * 0.7f, c[1] - unit / 10, c[0] + unit * 0.7f, c[1] + unit / 10, paint);
                // Each bar end gets two circles, offset up and down by unit/8, which give it its
                // knobbed shape.
                for (float end : new float[]{-unit * 0.7f, unit * 0.7f}) {
                    canvas.drawCircle(c[0] + end, c[1] - unit / 8, unit / 6, paint);
                    canvas.drawCircle(c[0] + end, c[1] + unit / 8, unit / 6, paint);
                }
                canvas.restore();
            }
        }
    }
}
