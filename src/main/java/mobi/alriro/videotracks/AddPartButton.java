/*
 * Draws a fixed-size add-part icon on a canvas the caller supplies and hit-tests taps against the
 * same rectangle. Sizes come from VideoTracksConfig.appContext at construction, so that context
 * must be set first. update must run before draw or isClick, which both use the bounds it sets.
 */
package mobi.alriro.videotracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class AddPartButton {

    protected Context context = VideoTracksConfig.appContext;
    protected int width = ScreenInfoUtil.dpToPx(context, 20);
    protected int height = ScreenInfoUtil.dpToPx(context, 30);
    private int leftPadding = ScreenInfoUtil.dpToPx(context, 6);
    private Drawable drawable;

    private Rect drawPartRect = new Rect();
    private Paint paint = new Paint();

    public AddPartButton() {
        paint.setColor(Color.parseColor("#757575"));
        paint.setStyle(Paint.Style.FILL);
        drawable = context.getResources().getDrawable(R.mipmap.img_addvideo);
    }

    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    public int getWidth() {
        return width;
    }

    public boolean isClick(float x, float y) {
        return drawPartRect.contains((int) x, (int) y);
    }

    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    public void update(float startX, float topY, float scrollX) {

        float drawStartX = startX + leftPadding;

        // Centers the icon in a band of height topY, then shifts it by scrollX: topY 200, height
        // 90 and scrollX 0 give a top of 55.
        int cy = (int) ((topY - height) / 2f + scrollX);

        drawPartRect.set((int) drawStartX, cy, (int) drawStartX + width, cy + height);
        drawable.setBounds(drawPartRect);

    }

}
