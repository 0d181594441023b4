package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;

/** A spider crawling along the top edge from left to right over the part. */
public class SpiderMoveHWMaskFramePart extends HWMaskFramePart {
    public SpiderMoveHWMaskFramePart(int phoneWidth, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(phoneWidth, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected void drawFigures(Canvas canvas, long t, float unit) {
        spider(canvas, -unit + (frameWidth + 2 * unit) * progress(startTime + t), unit, unit, t);
    }
}
