/*
 * Draws a thin progress line for video playback, with the position measured in thousandths of the
 * view width, and lets the user drag it when moving is enabled. setPosition stores the position
 * and redraws. onDraw fills from the left edge to width*position/1000 and, during a touch, centres
 * a round thumb bitmap at that x. onTouchEvent turns the finger x into the same scale and reports
 * down, move and up to OnControlListener.
 */
package com.pribelio.prox.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

import com.pribelio.prox.R;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class VideoProgress extends View {
    /**
     * Progress in thousandths of the view width; in onDraw, 0 to 1000 spans the full width.
     */
    private int position;
    private Paint paint;
    private int height;
    private int white;
    private int linearHeight;
    private OnControlListener listener;
    private Bitmap drawable;
    private boolean isShowBitmap;
    /**
     * Touches get the default View handling, with no listener calls, unless setCanMove turned this
     * on.
     */
    private boolean isCanMove;

    public VideoProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public VideoProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public VideoProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoProgress(Context context) {
        super(context);
        initView();
    }
    private void initView(){
        position = 0;
        white = 0;
        height=0;
        linearHeight=2;
        isShowBitmap=false;
        isCanMove=false;
        drawable = getBitmap(R.mipmap.img_settings_round);
        linearHeight= ScreenInfoUtil.dip2px(getContext(),1.5f);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff999999);
    }

    public Bitmap getBitmap(int resId) {
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        TypedValue value = new TypedValue();
        try {
            // Opening the raw resource only fills value with the resource file's density; a failed
            // close is ignored and value keeps its defaults.
            this.getResources().openRawResource(resId, value).close();
        } catch (IOException ignored) {
        }
        opts.inTargetDensity = value.density;
        // Using the file's own density as the target with scaling off keeps the bitmap at its
        // stored pixel size, rather than scaling it to the screen density.
        opts.inScaled = false;
        bitmap = BitmapFactory.decodeResource(this.getResources(), resId, opts);
        return bitmap;
    }

    public int getPosition() {
        return position;
    }

    public boolean isCanMove() {
        return isCanMove;
    }

    public void setCanMove(boolean canMove) {
        isCanMove = canMove;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A 500 px wide view at position 250 fills to x = 125.
        int progress=(int)(white / 1000.0 * position);
        // The line is linearHeight tall and sits just above the vertical centre.
        canvas.drawRect(0,height/2-linearHeight,progress,height/2,paint);
        if (isShowBitmap)
            canvas.drawBitmap(drawable, progress-drawable.getWidth()/2, height/2-drawable.getHeight()/2-linearHeight/2, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width and height are kept for the position-to-pixel conversions in onDraw and
        // onTouchEvent.
        this.white=w;
        this.height =h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!isCanMove){
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isShowBitmap=true;
                if(listener!=null){
                    listener.onControlDown();
                }
                // Returning true on down is what makes this view receive the following move and up
                // events.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Inverse of onDraw: x = 125 on a 500 px view gives 125 / 0.5 = 250. The value is
                // not clamped, so a finger past either edge gives less than 0 or more than 1000.
                position = (int) (event.getX() / (white / 1000.0));
                invalidate();
                if(listener!=null){
                    listener.onControlMove(position);
                }
                break;
            case MotionEvent.ACTION_UP:
                isShowBitmap=false;
                position = (int) (event.getX() / (white / 1000.0));
                invalidate();
                if(listener!=null){
                    listener.onControlUP(position);
                }
                break;
        }
        // Move and up also pass to the default View handling after the listener has been called.
        return super.onTouchEvent(event);
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    public void setListener(OnControlListener listener) {
        this.listener = listener;
    }

    public interface OnControlListener {
        void onControlDown();

        void onControlMove(int position);

        void onControlUP(int position);
    }
}
