/*
 * Six eggs fall in columns from 8% to 93% of the width, wrap back above the top, and turn one
 * degree per 5 of t.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;

/** Easter eggs falling from the top and turning as they fall, in warm colours. */
public class Easter04FramePart extends Easter02FramePart {
    public Easter04FramePart(int phoneWidth, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(phoneWidth, startTime, endTime, viewWidth, viewHeight, new int[]{0xffffc48a, 0xffff9aa2, 0xfffff59d});
    }

    @Override
    protected void drawEggs(Canvas canvas, long t, float unit) {
        for (int i = 0; i < 6; i++) {
            // Egg i falls one frame height in 1500 + 300·i of t, so later eggs fall more slowly.
            float speed = frameHeight / (1500f + 300 * i);
            // Taking the position mod height + 2·unit and then subtracting unit lets an egg leave
            // below before it reappears above.
            float y = (t * speed + i * frameHeight / 6f) % (frameHeight + 2 * unit) - unit;
            egg(canvas, frameWidth * (i * 0.17f + 0.08f), y, unit * 0.8f, colors[i % colors.length], t / 5f + i * 60);
        }
    }
}
