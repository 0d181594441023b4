/*
 * Draws a horizontal time ruler: evenly spaced "mm:ss" labels across the view's width, each
 * followed by a small dot. onSizeChanged decides how many intervals fit and how wide each is.
 * setTotalTime supplies the duration the labels divide and triggers a redraw. Drawing depends on
 * onSizeChanged having run first, because number and itemWidth stay 0 until then.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class TickView3 extends View {

    private Paint paint;
    private int radius;
    private SimpleDateFormat formatter;
    private long totalTime;
    private int viewWidth;
    private int viewHeight;
    private int number;
    float itemWidth;

    public TickView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = ScreenInfoUtil.dip2px(context,1);
        paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setTextSize(ScreenInfoUtil.sp2px(context, 9));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#979797"));

        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        // Formatting in GMT makes a millisecond duration read as elapsed minutes and seconds with
        // no local offset, e.g. 90500 → "01:30". Only "mm" is shown, so a full hour wraps back to
        // "00:00".
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    private int getTextHeight(String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    /**
     * Measured label width plus 5 px of padding, used to pull labels left from their tick.
     */
    private int getTextWhite(String mText) {
        Rect bounds = new Rect();
        paint.getTextBounds(mText, 0, mText.length(), bounds);
        return bounds.width() + 5;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The loop is inclusive, so number + 1 labels are drawn, one on each boundary. Example: a
        // 1080 px view on a 1080 px screen gives number 2 and itemWidth 540. With totalTime 60000,
        // the labels are "00:00", "00:30" and "01:00" at x = 0, 540 and 1080.
        for (int i = 0; i <= number; i++) {
            // The float is boxed and DateFormat formats it through its long value, so fractional
            // milliseconds are dropped.
            String time = formatter.format(((float) totalTime / number) * i);
            float tickHeight = getTextHeight(time);
            float xPosition = i * itemWidth;

            // The first label stays left-aligned at 0. The last is shifted by its full width so it
            // ends at the right edge. Middle labels are centred on their tick.
            if (i != 0) {
                if (i==number){
                    xPosition -= getTextWhite(time);
                }else{
                    xPosition -= getTextWhite(time) / 2;
                }
            }

            canvas.drawText(time, xPosition, tickHeight, paint);
            float pointY = tickHeight / 2;
            // The dot sits halfway into the interval after tick i, vertically at half the label
            // height.
            canvas.drawCircle(i * itemWidth + itemWidth / 2,pointY,radius,paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        // Integer division: one interval per half screen width. A view narrower than half the
        // screen gets number 0.
        number = viewWidth / (ScreenInfoUtil.screenWidth(getContext()) / 2);
        itemWidth = (float) viewWidth / number;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
        invalidate();
    }

}
