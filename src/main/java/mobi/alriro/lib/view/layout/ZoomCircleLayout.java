package mobi.alriro.lib.view.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A container revealed through a circle: while clipping is on, it and its children are drawn only
 * inside the circle of the clip radius around the circle centre. Animating the radius from 0 up
 * gives a circular reveal.
 */
public class ZoomCircleLayout extends FrameLayout {
    private final Path clipPath = new Path();
    private boolean clipOutLines;
    private int centerX;
    private int centerY;
    private int clipRadius;

    public ZoomCircleLayout(Context context) {
        super(context);
    }

    public ZoomCircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClipOutLines(boolean clipOutLines) {
        this.clipOutLines = clipOutLines;
        invalidate();
    }

    public void setCircleCenter(int x, int y) {
        centerX = x;
        centerY = y;
        invalidate();
    }

    public void setClipRadius(int radius) {
        clipRadius = radius;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!clipOutLines) {
            super.draw(canvas);
            return;
        }
        clipPath.reset();
        clipPath.addCircle(centerX, centerY, clipRadius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
