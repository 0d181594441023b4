/*
 * Draws dots along the top and bottom edges whose colours cycle through the palette, plus a larger
 * egg at mid-height on each side.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;

/** An Easter border of dots that light in turn, with an egg at each side, in pastel blues. */
public class Easter05FramePart extends Easter02FramePart {
    public Easter05FramePart(int phoneWidth, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(phoneWidth, startTime, endTime, viewWidth, viewHeight, new int[]{0xffa0c4ff, 0xffbdb2ff, 0xffffc6ff});
    }

    @Override
    protected void drawEggs(Canvas canvas, long t, float unit) {
        // lit advances every 150 of t. Adding it to a dot's index moves each colour one dot along,
        // so the pattern runs.
        int lit = (int) (t / 150);
        int n = 0;
        // The dots sit one unit apart, starting at unit/2. For example, dot 4 at lit 2 takes
        // colors[0].
        for (float x = unit / 2; x < frameWidth; x += unit, n++) {
            paint.setColor(colors[(n + lit) % colors.length]);
            canvas.drawCircle(x, unit / 2, unit / 6, paint);
            canvas.drawCircle(x, frameHeight - unit / 2, unit / 6, paint);
        }
        egg(canvas, unit, frameHeight / 2f, unit * 1.2f, colors[1], 0);
        egg(canvas, frameWidth - unit, frameHeight / 2f, unit * 1.2f, colors[2], 0);
    }
}
