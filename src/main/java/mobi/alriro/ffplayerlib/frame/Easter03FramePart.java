/*
 * Puts one egg in each corner instead of the bouncing row, drawn 1.3 times larger and rocking
 * through ±20 degrees.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;

/** Easter eggs rocking in the four corners, in greens and purples. */
public class Easter03FramePart extends Easter02FramePart {
    public Easter03FramePart(int phoneWidth, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(phoneWidth, startTime, endTime, viewWidth, viewHeight, new int[]{0xffb5e7a0, 0xffd3b5f0, 0xff9ee0c8});
    }

    @Override
    protected void drawEggs(Canvas canvas, long t, float unit) {
        float[][] corners = {{unit, unit}, {frameWidth - unit, unit}, {unit, frameHeight - unit}, {frameWidth - unit, frameHeight - unit}};
        for (int i = 0; i < corners.length; i++) {
            // Adding i to the sine phase keeps the eggs out of step. The colours wrap with i % 3,
            // so the fourth corner reuses the first colour.
            egg(canvas, corners[i][0], corners[i][1], unit * 1.3f, colors[i % colors.length], 20 * (float) Math.sin(t / 200.0 + i));
        }
    }
}
