package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * A Halloween mask: the edges darken to a deep purple that breathes; the masks built on it put
 * their figures over it.
 */
public class HWMaskFramePart extends FramePart {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HWMaskFramePart(int phoneWidth, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(phoneWidth, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    public void draw(Canvas canvas, long time) {
        float unit = Math.min(frameWidth, frameHeight) / 10f;
        long t = time - startTime;
        int edge = Color.argb(150 + (int) (60 * Math.sin(t / 400.0)), 30, 0, 40);
        Paint shade = new Paint();
        shade.setShader(new RadialGradient(frameWidth / 2f, frameHeight / 2f, Math.max(1, Math.max(frameWidth, frameHeight) * 0.7f),
                new int[]{Color.TRANSPARENT, Color.TRANSPARENT, edge}, new float[]{0, 0.55f, 1}, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, frameWidth, frameHeight, shade);
        drawFigures(canvas, t, unit);
    }

    /** The figures at t ms into the part; unit is a tenth of the short side. */
    protected void drawFigures(Canvas canvas, long t, float unit) {
    }

    /** A black spider at the point, its legs moving. */
    protected void spider(Canvas canvas, float x, float y, float unit, long t) {
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(unit / 12);
        for (int i = 0; i < 4; i++) {
            float reach = unit * (0.6f + 0.1f * (float) Math.sin(t / 100.0 + i));
            float dy = (i - 1.5f) * unit / 4;
            canvas.drawLine(x, y, x - reach, y + dy + unit / 5, paint);
            canvas.drawLine(x, y, x + reach, y + dy + unit / 5, paint);
        }
        canvas.drawCircle(x, y, unit / 3, paint);
    }

    /** A closed polygon through the points (x, y pairs). */
    protected void polygon(Canvas canvas, float... points) {
        Path path = new Path();
        path.moveTo(points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            path.lineTo(points[i], points[i + 1]);
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
