/*
 * Draws seven flowers that open in turn along the diagonal from the top left to the bottom right.
 * Each flower is five petal circles around a yellow center, all scaled by how far it has opened,
 * and the petals keep turning with time. Pink and white alternate, and the last flower is fully
 * open 1600 ms in.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Paint;

/** Flowers opening one after another along the diagonal from the top left to the bottom right. */
public class TksDiagonafFlowerFramePart extends FramePart {
    private static final int FLOWERS = 7;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TksDiagonafFlowerFramePart(int phoneWidth, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(phoneWidth, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    public void draw(Canvas canvas, long time) {
        float unit = Math.min(frameWidth, frameHeight) / 12f;
        long t = time - startTime;
        for (int i = 0; i < FLOWERS; i++) {
            // Each flower opens over 400 ms, 200 ms after the one before.
            float open = Math.max(0, Math.min(1, (t - i * 200) / 400f));
            // A flower that has not started yet is skipped.
            if (open == 0) {
                continue;
            }
            // Flowers sit at the centers of seven equal steps in width and height. In a 700×1400
            // frame, flower 3 lands at 350, 700.
            float x = frameWidth * (i + 0.5f) / FLOWERS;
            float y = frameHeight * (i + 0.5f) / FLOWERS;
            float r = unit * open;
            paint.setColor(i % 2 == 0 ? 0xffff8fb1 : 0xffffffff);
            for (int petal = 0; petal < 5; petal++) {
                // Petals are 72° apart, and the ring turns 1° every 20 ms, which is 50° a second.
                double a = Math.toRadians(petal * 72 + t / 20.0);
                canvas.drawCircle(x + (float) Math.cos(a) * r, y + (float) Math.sin(a) * r, r * 0.6f, paint);
            }
            paint.setColor(0xffffd23f);
            canvas.drawCircle(x, y, r * 0.5f, paint);
        }
    }
}
