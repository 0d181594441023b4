/*
 * Draws a horizontal bar with evenly spaced ticks and a rounded handle, and snaps the handle to
 * the nearest tick while the user drags. A move picks a tick index, scrollBy eases handleMove
 * toward that tick's pixel x over 80 ms by re-posting to mHandler, and panBy applies each step and
 * redraws. nowPosition holds the chosen index and reaches the listener when the finger lifts.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pribelio.prox.R;

import it.sephiroth.android.library.easing.Cubic;
import it.sephiroth.android.library.easing.Easing;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class DialSeekBar extends View {
    private Easing mEasing = new Cubic();
    /**
     * Number of ticks; their spacing is getBarWidth() / (lineSum - 1), so the count must be at
     * least 2.
     */
    private int lineSum = 11;
    private int handleWidth = 3;
    private int handleHeight = 30;
    private int tickMarkHeight = 15;
    private int tickMarkWidth = 1;
    private int barWidth = 2;
    /**
     * Height of the band everything is drawn in; bar, ticks and handle are all centred vertically
     * on barMaxHeight / 2.
     */
    private int barMaxHeight = 40;
    private Paint paint = new Paint();
    private Paint handlePaint = new Paint();
    private PointF pointStart;
    private PointF pointEnd;
    private int slideOffset;
    private int position = 0;
    private int nowPosition = 0;
    private int handleMove = 0;
    private boolean isScrollBy, isTouch;
    private Handler mHandler = new Handler();
    private RectF handleRect;

    private int padding=2;//手柄半径值
    private int getBarWidth(){
        return getWidth()-padding*2;
    }
    private onSeekBarListener listener;

    public DialSeekBar(Context context) {
        this(context, null);
    }

    public DialSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniView();
    }

    private void iniView() {
        handleWidth = ScreenInfoUtil.dip2px(getContext(), handleWidth);
        handleHeight = ScreenInfoUtil.dip2px(getContext(), handleHeight);
        tickMarkHeight = ScreenInfoUtil.dip2px(getContext(), tickMarkHeight);
        tickMarkWidth = ScreenInfoUtil.dip2px(getContext(), tickMarkWidth);
        barWidth = ScreenInfoUtil.dip2px(getContext(), barWidth);
        barMaxHeight = ScreenInfoUtil.dip2px(getContext(), barMaxHeight);
        padding=ScreenInfoUtil.dip2px(getContext(),padding);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_color));

        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_thumb_color));


        pointStart = new PointF();
        pointEnd = new PointF();
        handleRect = new RectF();
    }

    /**
     * Only dx is used; += on the int field truncates each fractional step, and the final snap in
     * scrollBy corrects the drift.
     */
    private void panBy(final double dx, final double dy) {
        handleMove+= dx;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Moves the origin right by padding so x = 0 is the first tick and a handle centred there
        // still has room on its left.
        canvas.translate(padding,0);
        pointStart.x = 0f;
        pointStart.y = barMaxHeight / 2f;
        pointEnd.x = getBarWidth();
        pointEnd.y = barMaxHeight / 2f;
        paint.setStrokeWidth(barWidth);
        canvas.drawLine(pointStart.x, pointStart.y, pointEnd.x, pointEnd.y, paint);  // 绘制线条

        paint.setStrokeWidth(tickMarkWidth);
        for (int i = 0; i < lineSum; i++) {
            // With a 1000 px bar and 11 ticks, tick i sits at 100 * i, running from 0 to 1000.
            float x = (float) getBarWidth() / (lineSum - 1) * i;
            pointStart.y = (barMaxHeight - tickMarkHeight) / 2f;
            pointEnd.y = pointStart.y + tickMarkHeight;
            pointStart.x = pointEnd.x = x;
            canvas.drawLine(pointStart.x, pointStart.y, x, pointEnd.y, paint);  // 绘制线条
        }

        handleRect.set(handleMove - (handleWidth / 2f), (barMaxHeight - handleHeight) / 2f, handleMove + (handleWidth / 2f), (barMaxHeight - handleHeight) / 2f + handleHeight);
        canvas.drawRoundRect(handleRect, handleWidth / 2f, handleWidth / 2f, handlePaint);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            isTouch = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP){
            isTouch = false;
            // The listener gets nowPosition, the last tick snapped to during the drag, posted to
            // run after this event is handled.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null){
                        listener.onChanged(nowPosition);
                    }
                }
            });
        } else if (event.getAction() == MotionEvent.ACTION_MOVE){
            slideOffset = Math.round(event.getX()-padding);
            //计算当前位置,找出偏移量最小的点
            position=0;
            float x=-1;
            int index=-1;
            // Takes the first tick within half a spacing of the touch. Example: 1000 px bar, touch
            // at 260: tick 2 at 200 is 60 away, not under 50; tick 3 at 300 is 40 away, so index
            // becomes 3. A touch further out than that past either end leaves index at -1.
            for(position=0;position<lineSum;position++){
               x = (float) getBarWidth() / (lineSum - 1) * position;
                float offset=(float) getBarWidth() / (lineSum - 1)/2f;
                float current=Math.abs(slideOffset-x);
                if(current<offset){
                    index=position;
                    break;
                }
            }
            //判断是否已经移动超过一个单位距离
            if (!isScrollBy && x!=-1 && index!=-1 && index != nowPosition){
                nowPosition = index;
                scrollBy(x-handleMove, 0, 80, Math.round(x));
            }
        }
        return isTouch;
    }

    /**
     * durationMs is the animation length; index is the pixel x handleMove is set to when the
     * animation ends, not a tick number.
     */
    protected void scrollBy(final float x, final float y, final double durationMs, final int index) {
        final double dx = x;
        final double dy = y;
        final long startTime = System.currentTimeMillis();
        isScrollBy = true;
        mHandler.post(new Runnable() {

            double old_x = 0, old_y = 0;

            @Override
            public void run() {
                final long t = System.currentTimeMillis();
                final double currentMs = Math.min(durationMs, t - startTime);

                // Cubic ease-out from 0 to dx at the clamped elapsed time; only the change since
                // the previous frame is passed to panBy.
                final double x = mEasing.easeOut(currentMs, 0, dx, durationMs);
                final double y = mEasing.easeOut(currentMs, 0, dy, durationMs);

                panBy((x - old_x), (y - old_y));
                old_x = x;
                old_y = y;
                // 过渡动画还未完成的话继续通过mHandler等待动画完成
                if (currentMs < durationMs) {
                    mHandler.post(this);
                } else {
                    isScrollBy = false;
                    handleMove = index;
                    invalidate();
                }
            }
        });
    }

    public void setListener(onSeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * Places the handle on the given tick's pixel x without animating or calling the listener;
     * with a 1000 px bar, index 3 gives 300. The result depends on the width at call time.
     */
    public void setNowPosition(int nowPosition) {
        this.nowPosition = nowPosition;
        handleMove= Math.round(getBarWidth()/(lineSum- 1F)*nowPosition);
        invalidate();
    }

    public interface onSeekBarListener{
        public void onChanged(int position);
    }
}
