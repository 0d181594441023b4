/*
 * Draws a time ruler: evenly spaced ticks across viewWidth, with every fourth tick taller and
 * labelled with the time at that point as mm:ss followed by "s". The owner sets the width and the
 * total duration. setTotalTime redraws at once, while setViewWidth and setTickWidth take effect on
 * the next draw.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class TickView extends View {


    private int tickWidth = 30;     //刻度线间隔
    private int smallTick = 3;      //小刻度线高度
    private int bigTick = 10;       //大刻度线高度
    private int strokeWidth = 1;
    private int textSize = 9;
    private int textBase = 8;
    private int textOutWidth = 36;
    private int textOffset = 3;

    private int viewWidth;
    private long totalTime;
    private Paint paint;
    private Paint textPaint;

    private SimpleDateFormat formatter;

    /**
     * All sizes start in dp and are turned into pixels here, including the text size, which uses
     * dip2px rather than an sp conversion.
     */
    public TickView(Context context, AttributeSet attrs) {
        super(context, attrs);

        tickWidth = ScreenInfoUtil.dip2px(getContext(), tickWidth);
        smallTick = ScreenInfoUtil.dip2px(getContext(), smallTick);
        bigTick = ScreenInfoUtil.dip2px(getContext(), bigTick);
        strokeWidth = ScreenInfoUtil.dip2px(getContext(), strokeWidth);
        textSize = ScreenInfoUtil.dip2px(getContext(), textSize);
        textBase = ScreenInfoUtil.dip2px(getContext(), textBase);
        textOutWidth = ScreenInfoUtil.dip2px(getContext(), textOutWidth);
        textOffset = ScreenInfoUtil.dip2px(getContext(), textOffset);

        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#979797"));

        // A fixed zone and locale make the formatter print durations rather than clock times.
        // Because mm shows only the minutes within an hour, 3,725,000 ms prints as 02:05.
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.parseColor("#979797"));
        textPaint.setAntiAlias(true);
    }

    public int getTextOutWidth() {
        return textOutWidth;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    /**
     * The interval is used as pixels exactly as given, with no dp conversion.
     */
    public void setTickWidth(int interval){
        tickWidth = interval;
    }

    public void setTotalTime(long totalTime){
        this.totalTime = totalTime;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer division drops any partial interval at the right. For example, 900 px at 30 px
        // per tick gives 30 intervals and 31 ticks.
        int tickCount =  viewWidth / tickWidth;
        for(int i = 0; i <= tickCount; i++){
            int tickPos = i * tickWidth;
            if(i % 4 == 0){
                canvas.drawLine(tickPos, 0, tickPos, bigTick, paint);
            }else{
                canvas.drawLine(tickPos, 0, tickPos, smallTick, paint);
            }
        }

        for(int i = 0; i <= tickCount; i+=4){
            int position =  i * tickWidth + textOffset;
            // Label times are spread across tickCount intervals. With 30 intervals and 15000 ms,
            // tick 4 gets 15000 * 4 / 30 = 2000 ms, shown as 00:02s.
            long time = (long) ((float)totalTime * i / tickCount);
            canvas.drawText(formatter.format(time) + "s", position, textBase, textPaint);
        }
    }
}
