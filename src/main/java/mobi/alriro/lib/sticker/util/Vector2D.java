package mobi.alriro.lib.sticker.util;

import android.graphics.PointF;

/** A 2-D vector of floats for sticker gestures. */
public class Vector2D extends PointF {
    public Vector2D(float x, float y) {
        super(x, y);
    }

    /** this -= other. */
    public void sub(Vector2D other) {
        x -= other.x;
        y -= other.y;
    }

    public void subtract(Vector2D other) {
        sub(other);
    }

    /** Signed angle in radians from other to this; with y pointing down, positive is clockwise. */
    public double getAngle(Vector2D other) {
        return Math.atan2(y, x) - Math.atan2(other.y, other.x);
    }

    public double angle(Vector2D other) {
        return getAngle(other);
    }
}
