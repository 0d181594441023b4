/*
 * Draws a sticker clip on a timeline track. The parent draws the block, then a thumbnail of the
 * sticker bitmap is placed at its left, scaled to the block height with its aspect ratio kept and
 * clipped to the block. setPart stores the sticker only for a TouchVideoSticker, and draw reads it
 * whenever isSmall is false, so such a part must be set before drawing.
 */
package com.pribelio.prox.tracks.tracks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.VideoTracksConfig;

public class MyStickerTrackPart extends MyTouchTrackPartHolder {
    private Paint bmpPaint;
    private TouchVideoSticker sticker;
    private RectF iconRect;
    private RectF clipRect;
    private float iconWidth;
    private float iconHeight;

    protected Context context = VideoTracksConfig.appContext;

    public MyStickerTrackPart() {
        super();

        // 设置填充color
        paint.setColor(Color.parseColor("#6885FF"));
        // 设置滑块的竖线color
        thumbLinePaint.setColor(Color.parseColor("#6885FF"));
        // small view 的 paint
        smallPaint.setColor(Color.parseColor("#CCE4B0E8"));

        clipRect = new RectF();
        iconRect = new RectF();
        // Starting thumbnail width before the bitmap's aspect ratio is applied.
        iconWidth = ScreenInfoUtil.dip2px(context, 21);

        bmpPaint = new Paint();

        trackHeight = ScreenInfoUtil.dip2px(context, 30f);

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isSmall) {
            Bitmap bitmap = sticker.getStickerBmp();
            // Returning here, before canvas.save, keeps save and restore balanced when there is no
            // usable bitmap.
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            int sc = canvas.save();
            float iw = iconWidth;
            // Fits the bitmap within 21dp of width and trackHeight minus 2dp of height. At 1dp =
            // 1px, a 100x200 bitmap gives ih 42; that is over 28, so ih becomes 28 and iw 14.
            float ih = ((float) bitmap.getHeight()) / bitmap.getWidth() * iw;
            if (ih > trackHeight - ScreenInfoUtil.dip2px(context, 2)) {
                ih = trackHeight - ScreenInfoUtil.dip2px(context, 2);
                iw = bitmap.getWidth() * ih / bitmap.getHeight();
            }

            // The clip stops 5dp short of the right edge, so the thumbnail never covers the
            // block's right end.
            clipRect.set(location.left, location.top, location.right - ScreenInfoUtil.dip2px(context, 5), location.bottom);
            canvas.clipRect(clipRect);

            float leftM = 0;
            if (isSelect) {
                leftM = iconLeftMagin;
            }
            float bitmapLeft = location.left + ScreenInfoUtil.dip2px(context, 8) + leftM;
            float bitmapTop = location.top + ScreenInfoUtil.dip2px(context, 3);
            float bitmapBottom = location.bottom - ScreenInfoUtil.dip2px(context, 3);
            // Only the ratio iw / ih is used here. The drawn height is the block height less 3dp
            // at top and bottom, and the width follows from that ratio.
            iconRect.set((int) bitmapLeft, (int) bitmapTop, (bitmapBottom - bitmapTop) / ih * iw + bitmapLeft,
                    bitmapBottom);
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, src, iconRect, bmpPaint);
            canvas.restoreToCount(sc);
        }
    }

    @Override
    public void setAlpha(int a) {
        super.setAlpha(a);
        bmpPaint.setAlpha(a);
    }

    @Override
    public void setPart(TimedPart part) {
        super.setPart(part);
        if (part instanceof TouchVideoSticker) {
            sticker = (TouchVideoSticker) part;
        }
    }

    /**
     * Ignores the argument and always passes false.
     */
    @Override
    public void setSmall(boolean isSmall) {
        super.setSmall(false);
    }

    @Override
    public void update() {
        super.update();
    }

}
