package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** An opening: black bars that cover the picture part from the top and bottom and slide apart over the first second. */
public class OpenScreenFramePart extends FramePart {
    /** Ms the bars take to move. */
    protected static final long MOVE = 1000;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** A closing moves the other way: in over the last second. */
    private final boolean closing;

    public OpenScreenFramePart(int phoneWidth, long startTime, long endTime, int viewWidth, int viewHeight) {
        this(phoneWidth, startTime, endTime, viewWidth, viewHeight, false);
    }

    protected OpenScreenFramePart(int phoneWidth, long startTime, long endTime, int viewWidth, int viewHeight, boolean closing) {
        super(phoneWidth, startTime, endTime, viewWidth, viewHeight);
        this.closing = closing;
        paint.setColor(Color.BLACK);
    }

    /** 1 while the bars close the picture, 0 while they are gone. */
    protected float cover(long time) {
        float move = Math.min(MOVE, Math.max(1, endTime - startTime));
        return closing ? Math.max(0, 1 - (endTime - time) / move) : 1 - Math.min(1, (time - startTime) / move);
    }

    @Override
    public void draw(Canvas canvas, long time) {
        float bar = frameHeight / 2f * cover(time);
        canvas.drawRect(0, 0, frameWidth, bar, paint);
        canvas.drawRect(0, frameHeight - bar, frameWidth, frameHeight, paint);
    }
}
