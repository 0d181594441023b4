/*
 * Draws an iris transition. The frame is black except for a centered circle, whose radius grows
 * from nothing to half the frame's diagonal as cover from OpenScreenFramePart falls from 1 to 0.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Path;

/** An iris opening: black all round a circle that grows from the middle over the first second. */
public class Open2ScreenFramePart extends OpenScreenFramePart {
    public Open2ScreenFramePart(int phoneWidth, long startTime, long endTime, int viewWidth, int viewHeight) {
        this(phoneWidth, startTime, endTime, viewWidth, viewHeight, false);
    }

    /**
     * Passing closing as true reverses the motion, so the circle shrinks to nothing over the last
     * second.
     */
    protected Open2ScreenFramePart(int phoneWidth, long startTime, long endTime, int viewWidth, int viewHeight, boolean closing) {
        super(phoneWidth, startTime, endTime, viewWidth, viewHeight, closing);
    }

    @Override
    public void draw(Canvas canvas, long time) {
        // Half the diagonal reaches the corners, so at cover 0 no black is left. A 1080×1920 frame
        // at cover 0.5 gives a radius of about 551.
        float radius = (float) Math.hypot(frameWidth, frameHeight) / 2 * (1 - cover(time));
        Path dark = new Path();
        // EVEN_ODD turns the circle into a hole cut from the rectangle, so only the area outside
        // it is painted.
        dark.setFillType(Path.FillType.EVEN_ODD);
        dark.addRect(0, 0, frameWidth, frameHeight, Path.Direction.CW);
        dark.addCircle(frameWidth / 2f, frameHeight / 2f, radius, Path.Direction.CW);
        canvas.drawPath(dark, paint);
    }
}
