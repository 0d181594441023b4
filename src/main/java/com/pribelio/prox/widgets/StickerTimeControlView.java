/*
 * Draws a time-range selector for a sticker over a clip. The range between startTime and endTime
 * is shaded, with a bitmap handle at each end and its length printed in the middle, and dragging a
 * handle moves that end and reports it through StickerControlListener. Times map to pixels as time
 * / totalTime * viewWidth, so setViewWidth and setTotalTime must be set before drawing or
 * dragging. The setters only store values; the next invalidate shows them.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pribelio.prox.R;

import lib.bitmap.asset.util.ImageAssetLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class StickerTimeControlView extends View {

    private int viewWidth;
    private long startTime;
    private long endTime;
    private long totalTime;
    private Bitmap sThumbBitmap;
    private Bitmap eThumbBitmap;
    private int moveThumb;
    private float touchX;
    private RectF sThumbRect;
    private RectF eThumbRect;

    private RectF cThumbRect;

    private boolean touchFlag;
    private int centerThumbWidth = 15;

    /**
     * A drag that would leave a shorter range is pinned to exactly this gap.
     */
    private long minimumTime = 500;  //最小剪切时间

    private int  circularWidth;//圆环线条宽

    private int bgColor = Color.parseColor("#33000000");
    private int lifeColor = Color.parseColor("#593290FF");

    private int thumbHeight = 50;
    private int thumbWidth = 12;

    private Paint linePaint;
    private Paint mLinearPaint;
    private StickerControlListener listener;

    /**
     * Formats a duration as mm:ss under one hour and as HH:mm:ss from one hour up, in UTC so no
     * zone offset shifts the value. For example, 4000 ms gives 00:04 and 3,725,000 ms gives
     * 01:02:05. The formatter is rebuilt on each call and kept in sdf.
     */
    public String getTimeToStr(long timeMs){
            if(timeMs / 1000 / 60 < 60)
                sdf=new SimpleDateFormat("mm:ss");
            else sdf=new SimpleDateFormat("HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.format(new Date(timeMs));
    }
    //获取高度
    private int getTextheight(String text){
        rect = new Rect();
        mLinearPaint.getTextBounds(text,0,text.length(),rect);
        return rect.height();
    }
    Rect rect;
    SimpleDateFormat sdf;

    public StickerTimeControlView(Context context) {
        super(context);
        iniView();
    }

    public StickerTimeControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * Fields given in dp are turned into pixels here, once per construction.
     */
    private void iniView() {
        thumbWidth = ScreenInfoUtil.dip2px(getContext(), thumbWidth);
        thumbHeight = ScreenInfoUtil.dip2px(getContext(), thumbHeight);
        centerThumbWidth = ScreenInfoUtil.dip2px(getContext(), centerThumbWidth);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(lifeColor);
        // The fill line is drawn as thick as a handle is tall, so a single drawLine shades the
        // whole selected band.
        linePaint.setStrokeWidth(thumbHeight);

        sThumbRect = new RectF();
        eThumbRect = new RectF();
        cThumbRect = new RectF();
        sThumbBitmap = ImageAssetLoader.getBitmapFromResource(getResources(), R.mipmap.img_choice_left);
        eThumbBitmap = ImageAssetLoader.getBitmapFromResource(getResources(), R.mipmap.img_choice_right);

        mLinearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinearPaint.setStrokeWidth(ScreenInfoUtil.dip2px(getContext(),2f));
        mLinearPaint.setColor(Color.WHITE);
        mLinearPaint.setTextSize(ScreenInfoUtil.sp2px(getContext(),12f));

        circularWidth = ScreenInfoUtil.sp2px(getContext(),4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(bgColor);

        // Example: totalTime 10000, startTime 2000, endTime 6000 and viewWidth 1000 put start at
        // 200 px, end at 600 px and the label centre at 400 px.
        float start = (float) (startTime / (double) totalTime) * viewWidth;
        float end = (float) (endTime / (double) totalTime) * viewWidth;
        float center =(start + end)/2;

        float linePos = (thumbHeight / 2f);

        // The start handle extends inward from the range's left edge, and the end handle extends
        // inward from its right edge.
        sThumbRect.set(start, 0, start + thumbWidth, thumbHeight);
        eThumbRect.set(end - thumbWidth, 0, end, thumbHeight);

        cThumbRect.set(center - centerThumbWidth/2f, 0, center + centerThumbWidth/2f, thumbHeight);

        canvas.drawLine(start, linePos, end, linePos, linePaint);

        canvas.drawBitmap(sThumbBitmap, new Rect(0, 0, sThumbBitmap.getWidth(), sThumbBitmap.getHeight()), sThumbRect, null);
        canvas.drawBitmap(eThumbBitmap, new Rect(0, 0, eThumbBitmap.getWidth(), eThumbBitmap.getHeight()), eThumbRect, null);

        // White lines along the top and bottom edges of the range, inset by circularWidth at each
        // end.
        canvas.drawLine(start +circularWidth,0, end- circularWidth,0, mLinearPaint);
        canvas.drawLine(start +circularWidth,getHeight(),end- circularWidth,getHeight(), mLinearPaint);

        String allTimeStr = getTimeToStr(endTime - startTime);

        // Drops leading characters while the label is wider than the gap between the handles minus
        // one handle bitmap width. Because the loop bound re-reads the shrinking length, 00:04 can
        // lose at most three characters, ending as 04.
        float allWidth1 = end -start - sThumbBitmap.getWidth();
        for (int i = 0; i < allTimeStr.length(); i++){
            if(mLinearPaint.measureText(allTimeStr) > allWidth1){
                    allTimeStr = allTimeStr.substring(1,allTimeStr.length());
                }
            }
            // Centres the label horizontally on the range and sets the baseline half a text height
            // below the view's middle, which centres the glyphs vertically.
            canvas.drawText(allTimeStr, center - mLinearPaint.measureText(allTimeStr) /2, (getHeight()/2f)+((getTextheight(allTimeStr)/2)),mLinearPaint);



            Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        canvas.drawRect(cThumbRect, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The return value decides whether this view keeps the gesture: returning false on
        // ACTION_DOWN outside both handles lets the rest of that gesture go elsewhere.
        touchFlag = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Each handle's hit area is widened by 3 dp on both sides. The end handle is tested
            // first, so where the two areas overlap the end handle is picked.
            int baseLine = ScreenInfoUtil.dip2px(getContext(), 3f);
            RectF temp1 = new RectF(sThumbRect);
            temp1.left -= baseLine;
            temp1.right += baseLine;

            RectF temp2 = new RectF(eThumbRect);
            temp2.left -= baseLine;
            temp2.right += baseLine;

            if(temp2.contains(event.getX(), event.getY())){
                touchFlag = true;
                touchX = event.getX();
                moveThumb = 2;
            }else if(temp1.contains(event.getX(), event.getY())){
                touchFlag = true;
                touchX = event.getX();
                moveThumb = 1;
            }else{
                touchFlag = false;
            }
        }else if(event.getAction() == MotionEvent.ACTION_MOVE){
            touchFlag = true;
            // Converts the finger's movement since the last accepted position into milliseconds.
            // For example, 50 px on a 1000 px view with totalTime 10000 is 500 ms.
            float moveFraction = (event.getX() - touchX) / viewWidth;
            double newPos = moveFraction * totalTime;
            if (moveThumb == 1) {
                // The move is applied only if the new start stays within [0, endTime). Otherwise
                // touchX is kept, so the offset keeps growing until a later move fits. A range
                // shorter than minimumTime is restored to exactly minimumTime by moving the start
                // back.
                if (0 <= startTime + newPos && startTime + newPos <  endTime) {
                    // The compound assignment narrows the double back to long, dropping the
                    // fraction toward zero.
                    startTime += newPos;
                    if(endTime - startTime < minimumTime){
                        startTime = endTime - minimumTime;
                    }
                    touchX = event.getX();
                    if(listener != null){
                        listener.onChangeStart(startTime);
                    }
                }
            } else if (moveThumb == 2) {
                // Mirrors the start case: the new end must stay within (startTime, totalTime], and
                // a range that is too short is widened by moving the end.
                if (totalTime >= endTime + newPos && endTime + newPos >  startTime) {
                    endTime += newPos;
                    if(endTime - startTime < minimumTime){
                        endTime = startTime + minimumTime;
                    }
                    touchX = event.getX();
                    if(listener != null){
                        listener.onChangeEnd(endTime);
                    }
                }
            } else if (moveThumb == 3) {
                startTime += newPos;
                endTime += newPos;
                touchX = event.getX();
            }
            invalidate();
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            // Single-end changes are reported on every accepted move; only the mode that shifts
            // both ends reports when the finger lifts.
            if (moveThumb == 3) {
                if(listener != null){
                    listener.onMoveTime(startTime,endTime);
                }
            }
            touchFlag = false;
        }
        return touchFlag;
    }

    /**
     * Width in pixels used for the time-to-pixel mapping. It is not taken from the view's measured
     * size.
     */
    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setListener(StickerControlListener listener) {
        this.listener = listener;
    }

    public interface StickerControlListener{
        void onChangeStart(long time);
        void onChangeEnd(long time);
        void onMoveTime(long start, long end);
    }
}
