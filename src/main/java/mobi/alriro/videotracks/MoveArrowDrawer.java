/*
 * Draws a pair of small arrow bitmaps centered on one x position, one at a top edge and one 57dp
 * below it. The bitmaps and sizes load from VideoTracksConfig.appContext when the object is built.
 * setTopY and setCenterX set the placement that draw reads, and setAlpha fades both arrows through
 * the shared paint.
 */
package mobi.alriro.videotracks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import lib.bitmap.asset.util.ImageAssetLoader;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class MoveArrowDrawer {

    private float offset;
    private Context context = VideoTracksConfig.appContext;

    private Bitmap downArrow = ImageAssetLoader.loadBitmap(context.getResources(), R.mipmap.img_move_arrow_d);
    private Bitmap upArrow = ImageAssetLoader.loadBitmap(context.getResources(), R.mipmap.img_move_arrow_u);

    private float arrowWidth = ScreenInfoUtil.dpToPx(context, 9.8f);
    private float arrowHeight = ScreenInfoUtil.dpToPx(context, 5.8f);

    private RectF drawRect = new RectF();


    private float topY;
    private float bottomY;
    private float centerX;

    private Paint paint = new Paint();

    public void draw(Canvas canvas) {
        // The left edge is centerX minus half the arrow width, which centers each arrow
        // horizontally.
        drawRect.set(centerX - arrowWidth / 2, topY, centerX - arrowWidth / 2 + arrowWidth, topY + arrowHeight);
        canvas.drawBitmap(downArrow, new Rect(0, 0, upArrow.getWidth(), upArrow.getHeight()), drawRect, paint);

        drawRect.set(centerX - arrowWidth / 2, bottomY, centerX - arrowWidth / 2 + arrowWidth, bottomY + arrowHeight);
        canvas.drawBitmap(upArrow, new Rect(0, 0, upArrow.getWidth(), upArrow.getHeight()), drawRect, paint);
    }

    public float getOffset() {
        return offset;
    }

    /**
     * Lifts the top arrow 5dp above the given y and puts the bottom one 57dp below that: at
     * density 2, topY 100 gives 90 and 204.
     */
    public void setTopY(float topY) {
        this.topY = topY - ScreenInfoUtil.dpToPx(context, 5f);
        this.bottomY = this.topY + ScreenInfoUtil.dpToPx(context, 57f);
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }
    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterX() {
        return centerX;
    }
}
