package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * An Easter frame: a pastel border and painted eggs. Here the eggs bounce along the bottom; the
 * other Easter frames change the colours and how the eggs move.
 */
public class Easter02FramePart extends FramePart {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final int[] colors;

    public Easter02FramePart(int phoneWidth, long startTime, long endTime, int viewWidth, int viewHeight) {
        this(phoneWidth, startTime, endTime, viewWidth, viewHeight, new int[]{0xfff7a8c4, 0xfffff1a1, 0xffa8d8f7});
    }

    protected Easter02FramePart(int phoneWidth, long startTime, long endTime, int viewWidth, int viewHeight, int[] colors) {
        super(phoneWidth, startTime, endTime, viewWidth, viewHeight);
        this.colors = colors;
    }

    @Override
    public void draw(Canvas canvas, long time) {
        float unit = Math.min(frameWidth, frameHeight) / 10f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(unit / 4);
        paint.setColor(colors[0]);
        canvas.drawRect(unit / 8, unit / 8, frameWidth - unit / 8, frameHeight - unit / 8, paint);
        paint.setStyle(Paint.Style.FILL);
        drawEggs(canvas, time - startTime, unit);
    }

    protected void drawEggs(Canvas canvas, long t, float unit) {
        for (int i = 0; i < 5; i++) {
            float x = frameWidth * (i + 0.5f) / 5;
            float hop = unit * Math.abs((float) Math.sin(t / 250.0 + i));
            egg(canvas, x, frameHeight - unit - hop, unit, colors[i % colors.length], 0);
        }
    }

    /** An egg at the point, turned by the degrees, with a white band. */
    protected void egg(Canvas canvas, float x, float y, float unit, int color, float degrees) {
        canvas.save();
        canvas.rotate(degrees, x, y);
        paint.setColor(color);
        canvas.drawOval(x - unit * 0.4f, y - unit * 0.55f, x + unit * 0.4f, y + unit * 0.55f, paint);
        paint.setColor(0xffffffff);
        canvas.drawRect(x - unit * 0.38f, y - unit * 0.06f, x + unit * 0.38f, y + unit * 0.06f, paint);
        canvas.restore();
    }
}
