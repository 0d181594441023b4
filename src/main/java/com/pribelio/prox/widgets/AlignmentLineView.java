/*
 * Draws a rule-of-thirds grid over its whole area: two horizontal and two vertical white lines,
 * each 1 dp thick.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class AlignmentLineView extends View {
    private Paint paint;
    public AlignmentLineView(Context context) {
        super(context);
        iniView();
    }
    /**
     * Both constructors call this, so the paint exists before the first draw.
     */
    private void iniView(){
        paint=new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(ScreenInfoUtil.dip2px(getContext(),1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width=getWidth();
        int height=getHeight();

        // The thirds use integer division, so a width of 100 pixels puts the vertical lines at 33
        // and 66.
        canvas.drawLine(0,height/3,width,height/3,paint);
        canvas.drawLine(0,height*2/3,width,height*2/3,paint);
        canvas.drawLine(width/3,0,width/3,height,paint);
        canvas.drawLine(width*2/3,0,width*2/3,height,paint);

    }

    public AlignmentLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }
}
