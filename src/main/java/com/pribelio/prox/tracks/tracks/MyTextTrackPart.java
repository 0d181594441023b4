/*
 * Draws a text clip on a timeline track. The parent draws the block, then a text icon and one line
 * of the clip's text are drawn, both clipped to the block and shifted right when selected. The
 * text is re-read from the part on every draw when it is an AnimTextSticker, so edits appear
 * without a separate update. For other part types the text is not refreshed, and it stays null if
 * never set.
 */
package com.pribelio.prox.tracks.tracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.pribelio.prox.R;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.VideoTracksConfig;

public class MyTextTrackPart extends MyTouchTrackPartHolder {
    private Drawable textIcon;
    private String text;

    private Rect iconRect;
    private Paint textPaint;
    private RectF clipRect;
    private int iconWidth;
    private int iconHeight;

    protected Context context = VideoTracksConfig.appContext;

    public MyTextTrackPart() {
        super();
        // 设置填充color
        paint.setColor(Color.parseColor("#6885FF"));
        // 设置滑块的竖线color
        thumbLinePaint.setColor(Color.parseColor("#6885FF"));
        // small view 的 paint
        smallPaint.setColor(Color.parseColor("#CCFFA8A8"));

        textPaint = new Paint();

        textPaint.setTypeface(VideoTracksConfig.typeface);
        textPaint.setColor(Color.parseColor("#EEEEEE"));
        textPaint.setTextSize(ScreenInfoUtil.dip2px(context, 12));

        clipRect = new RectF();
        iconRect = new Rect();

        textIcon = context.getResources().getDrawable(R.mipmap.img_text_edittop);
        iconWidth = ScreenInfoUtil.dip2px(context, 10);
        iconHeight = ScreenInfoUtil.dip2px(context, 12);

        trackHeight = ScreenInfoUtil.dip2px(context, 30f);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isSmall) {
            if (part instanceof AnimTextSticker) {
                // Concatenating with an empty string turns the CharSequence into a String, and a
                // null sequence becomes "null". Carriage returns and line feeds are then removed,
                // so the label stays on one line.
                this.text = "" + ((AnimTextSticker) part).getCharSequence();
                this.text = this.text.replaceAll("[\r\n]", "");
            }
            int sc = canvas.save();
            // The clip stops 3dp short of the right edge, so long text ends before the border;
            // restoreToCount removes the clip after drawing.
            clipRect.set(location.left, location.top, location.right - ScreenInfoUtil.dip2px(context, 3), location.bottom);
            canvas.clipRect(clipRect);

            float leftM = 0;
            if (isSelect) {
                leftM = iconLeftMagin;
            }
            //绘制图标
            float bitmapLeft = location.left + ScreenInfoUtil.dip2px(context, 8) + leftM;
            // Centres the icon vertically in the block, 8dp from its left edge plus the selection
            // shift.
            float bitmapTop = location.top + (location.height() - iconHeight) / 2f;
            iconRect.set((int) bitmapLeft, (int) bitmapTop, (int) bitmapLeft + iconWidth, (int) bitmapTop + iconHeight);
            textIcon.setBounds(iconRect);
            textIcon.draw(canvas);

            //绘制文字
            if (text != null) {
                Rect textRect = new Rect();
                textPaint.getTextBounds(text, 0, text.length(), textRect);
                // The bounds' left and top turn the ink box into the drawText origin. The text
                // starts 22dp from the block's left, is centred vertically, then moves down 2dp.
                float textLeft = location.left - textRect.left + ScreenInfoUtil.dip2px(context, 22) + leftM;
                float textTop = location.top + (location.height() - textRect.height()) / 2f - textRect.top + ScreenInfoUtil.dip2px(context, 2);
                canvas.drawText(text, textLeft, textTop, textPaint);
            }
            canvas.restoreToCount(sc);
        }
    }

    /**
     * Passes the alpha to the label paint and the icon after the parent call.
     */
    @Override
    public void setAlpha(int a) {
        super.setAlpha(a);
        textPaint.setAlpha(a);
        textIcon.setAlpha(a);
    }

    @Override
    public void setPart(TimedPart part) {
        super.setPart(part);
    }

    /**
     * Ignores the argument and always passes false.
     */
    @Override
    public void setSmall(boolean isSmall) {
        super.setSmall(false);
    }
}
