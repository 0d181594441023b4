/*
 * Draws four evenly spaced time labels for a clip, at 0, 1/3, 2/3 and the full duration, with a
 * small dot after each label. The size comes from onSizeChanged, and setTotalTime triggers a
 * redraw.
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

public class TickView2 extends View {

    private Paint paint;
    private int radius;

    private int viewWidth;
    private int viewHeight;

    private long totalTime;
    private SimpleDateFormat formatter;

    public TickView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        radius = ScreenInfoUtil.dip2px(context, 1f);
        paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setTextSize(ScreenInfoUtil.sp2px(context, 9f));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#979797"));

        // Formats the millisecond offset as minutes and seconds of a duration, in a zero-offset
        // zone.
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
        invalidate();
    }

    private int getTextHeight(String str){
        Rect rect = new Rect();
        paint.getTextBounds(str,0,str.length(),rect);
        return rect.height();
    }

    /**
     * Returns the text's bound width plus 5 px of padding, which is used to pull labels back from
     * their anchor points.
     */
    private int getTextWhite(String str){
        Rect rect = new Rect();
        paint.getTextBounds(str,0,str.length(),rect);
        return rect.width()+5;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        for(int i =0; i< 4; i++){
            // DateFormat.format accepts the float as a Number of milliseconds. With 9000 ms the
            // labels read 00:00, 00:03, 00:06 and 00:09.
            String timeStr = formatter.format((totalTime / 3f) * i);
            float timeWidth = 0;
            // The first label starts at its anchor, the middle two are centred on theirs, and the
            // last one ends at its anchor, so none of them run past the view's edges.
            if(i ==0){
                timeWidth = (viewWidth /3f) *i ;
            }else if(i == 1 || i ==2){
                timeWidth = ((viewWidth /3f) *i ) - (getTextWhite(timeStr) / 2 );
            }else{
                timeWidth = ((viewWidth /3f) *i ) -  getTextWhite(timeStr);
            }

            // Using the text height as the baseline puts the top of the glyphs near y = 0.
            canvas.drawText(timeStr, timeWidth , getTextHeight(timeStr), paint);

            // Each dot sits one sixth of the width past its label's anchor, halfway to the next
            // anchor. On a 600 px view the first three dots fall at 100, 300 and 500 px.
            float linePos = (viewWidth /3f) *i + (viewWidth /3f )/2f;
            canvas.drawCircle(linePos,getTextHeight(timeStr)/2,radius,paint);

        }
    }
}
