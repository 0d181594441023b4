/*
 * Draws a sticker segment on the timeline with a small copy of the sticker image at its left end.
 * setPart keeps the part as a TouchVideoSticker, and draw scales that sticker's bitmap to a fixed
 * width, shrinking it further when it would be taller than the track, and paints it clipped inside
 * the bar. Alpha changes reach the bitmap through its own paint.
 */
package mobi.alriro.videotracks.parts;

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

/*****************************************************************************
 * 在时间线中的贴纸
 * 部分是一个封装了TimedPart and BaseTrack 的类
 * -------------------------------------
 *****************************************************************************/
public class StickerTrackPart extends PartTrack {


    protected Context appContext = VideoTracksConfig.appContext;

    public StickerTrackPart() {
        paint.setColor(Color.parseColor("#E4B0E8"));
        thumbLinePaint.setColor(Color.parseColor("#E4B0E8"));
        smallPaint.setColor(Color.parseColor("#CCE4B0E8"));
        clipRect = new RectF();
        stickerRect = new RectF();
        // Preferred on-screen width of the sticker image, in pixels for 21 dp.
        stickerWidth = ScreenInfoUtil.dip2px(appContext, 21);
        stickerPaint = new Paint();
    }

    private float stickerWidth;


    private Paint stickerPaint;
    private TouchVideoSticker sticker;
    private RectF stickerRect;
    private RectF clipRect;
    @Override
    public void setPart(TimedPart part) {
        super.setPart(part);
        if (part instanceof TouchVideoSticker){


            // Kept only when the part is a sticker; draw reads its bitmap.
            sticker = (TouchVideoSticker) part;

        }
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);

        // The sticker image fades with the rest of the track through its own paint.
        stickerPaint.setAlpha(alpha);

    }

    @Override
    public void update() {
        super.update();


    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (!isSmall) {
            Bitmap bitmap = this.sticker.getStickerBmp();


            // A missing or recycled bitmap skips the image. This return comes before canvas.save,
            // so no restore is needed.
            if (null == bitmap || bitmap.isRecycled()) {
                return;
            }


            //计算一下大小
            int saveCount = canvas.save();
            float stickerWidth = this.stickerWidth;
            // Height keeps the bitmap's aspect ratio at the preferred width.
            float stickerHeight = stickerWidth * ((float) bitmap.getHeight() / bitmap.getWidth());
            // Too tall an image is capped at the track height less 2 dp, and the width is
            // recomputed from it. For example, a 100x200 bitmap at 42 px wide would be 84 px tall;
            // with an 80 px track and 2 dp = 4 px it becomes 76 px tall and 38 px wide.
            if (stickerHeight > trackHeight - ScreenInfoUtil.dip2px(appContext, 2)) {
                stickerHeight = trackHeight - ScreenInfoUtil.dip2px(appContext, 2);
                stickerWidth = stickerHeight * bitmap.getWidth() / bitmap.getHeight();

            }


            // The clip ends 5 dp before the right edge so a short segment crops the image instead
            // of letting it spill out.
            clipRect.set(location.left, location.top, location.right - ScreenInfoUtil.dip2px(appContext, 5), location.bottom);
            canvas.clipRect(clipRect);

            float leftOffset = 0;
            if (isSelect) {
                leftOffset = iconLeftMagin;
            }


            float left = this.location.left + ScreenInfoUtil.dip2px(appContext, 8) + leftOffset;
            float top = this.location.top + (location.height() - stickerHeight) / 2f;
            // Left and top are truncated to whole pixels; the image sits 8 dp from the left, plus
            // iconLeftMagin when selected, and is centered vertically.
            stickerRect.set((int) left, (int) top, (int) left + stickerWidth, (int) top + stickerHeight);

            // The whole bitmap is scaled into stickerRect.
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), stickerRect, stickerPaint);

            canvas.restoreToCount(saveCount);


        }


    }
}
