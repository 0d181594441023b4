package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.RectF;

/** An animated picture that drops in from above over the first 600 ms, then stays. */
public class DropGifFramePart extends GifFramePart {
    private static final long DROP = 600;

    public DropGifFramePart(int phoneWidth, Context context, String framePath, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(phoneWidth, context, framePath, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected RectF place(long t) {
        float top = -frameHeight * (1 - Math.min(1, (float) t / DROP));
        return new RectF(0, top, frameWidth, top + frameHeight);
    }
}
