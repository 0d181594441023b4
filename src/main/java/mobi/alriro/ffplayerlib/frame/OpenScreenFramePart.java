package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** An opening: black bars that cover the picture part from the top and bottom and slide apart over the first second. */
public class OpenScreenFramePart extends FramePart {
    /** Ms the bars take to move. */
    protected static final long MOVE = 1000;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OpenScreenFramePart(int phoneWidth, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(phoneWidth, startTime, endTime, viewWidth, viewHeight);
        paint.setColor(Color.BLACK);
    }

    /** 1 while the bars close the picture, 0 once they have gone. */
    protected float cover(long time) {
        return 1 - Math.min(1, (float) (time - startTime) / Math.min(MOVE, Math.max(1, endTime - startTime)));
    }

    @Override
    public void draw(Canvas canvas, long time) {
        float bar = frameHeight / 2f * cover(time);
        canvas.drawRect(0, 0, frameWidth, bar, paint);
        canvas.drawRect(0, frameHeight - bar, frameWidth, frameHeight, paint);
    }
}
