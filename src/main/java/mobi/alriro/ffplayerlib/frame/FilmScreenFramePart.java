/*
 * Draws a film-strip overlay. Two black bands, each an eighth of the frame height, run across the
 * top and bottom, and each band holds a row of white rounded holes. The holes are placed from the
 * elapsed time alone, so the strip scrolls left at a steady rate and nothing is kept between
 * calls.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** A film strip: black bands at the top and bottom whose sprocket holes run to the left. */
public class FilmScreenFramePart extends FramePart {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FilmScreenFramePart(int phoneWidth, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(phoneWidth, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    public void draw(Canvas canvas, long time) {
        float band = frameHeight / 8f;
        float hole = band / 2;
        float step = hole * 2;
        // The holes move 1 px every 10 ms, and the offset wraps at one step. With frameHeight 800
        // (band 100, hole 50, step 100), at 2500 ms in the shift is 250 % 100 = 50.
        float shift = (time - startTime) / 10f % step;
        paint.setColor(Color.BLACK);
        canvas.drawRect(0, 0, frameWidth, band, paint);
        canvas.drawRect(0, frameHeight - band, frameWidth, frameHeight, paint);
        paint.setColor(Color.WHITE);
        // Starting left of zero lets a hole slide off the left edge, and the loop keeps drawing
        // until x passes the right edge.
        for (float x = -shift; x < frameWidth; x += step) {
            canvas.drawRoundRect(x, hole / 2, x + hole, hole * 1.5f, hole / 4, hole / 4, paint);
            canvas.drawRoundRect(x, frameHeight - hole * 1.5f, x + hole, frameHeight - hole / 2, hole / 4, hole / 4, paint);
        }
    }
}
