/*
 * Draws a horizontally scrollable strip of colour swatches and reports which swatch sits under the
 * view's horizontal centre as the chosen colour. Touches go to a GestureDetector, whose scroll
 * distances update xScroll through postXScroll. postXScroll clamps the offset, recomputes
 * selectPos with testSelectPos and redraws. onDraw paints every swatch shifted by xScroll, then
 * paints the selected one again at a fixed centre slot with outlines. On size change and on finger
 * lift, xScroll is snapped so the selected swatch straddles the centre.
 */
package com.pribelio.prox.widgets.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class TextColorSelectView2 extends View {
    /**
     * Scratch rectangle reused by testSelectPos and every draw step, so its value is only
     * meaningful right after each set call.
     */
    private RectF itemRect;
    private float itemWidth;
    private float itemHeight;
    private float padding;
    /**
     * seletPaint draws the outer selection outline, notPaint the diagonal shown when isNoneSelect
     * is true, and fillPaint the inner dark outline; all three are stroke paints.
     */
    private Paint paint, seletPaint,notPaint,fillPaint;
    private int[] colors;
    /**
     * Summed swatch widths without the gaps; scroll limits and centring use half of it as the
     * strip's midpoint.
     */
    private float barWidth;
    private float round;
    /**
     * Index into colors of the swatch under the centre, or -1 before any selection.
     */
    private int selectPos = -1;
    /**
     * Left offset that puts the midpoint of barWidth at the view's centre; recomputed in
     * onSizeChanged.
     */
    private float drawLeft;
    private float touchX = -1;
    private float spacing;
    private float dip1;
    /**
     * Horizontal scroll offset subtracted from every swatch's left edge; larger values move the
     * strip left.
     */
    private float xScroll;
    private GestureDetector mGesture;
    private boolean isNoneSelect;

    /**
     * Built once per class load; the 48 strings are parsed into colors for each new view, so their
     * order is the swatch order.
     */
    public static final String colorStrs[] = getColor();

    private static String[] getColor() {
        String colors = "" +
                "#FFFFF1CA\n" +
                "#FFFDE372\n" +
                "#FFF3AF5A\n" +
                "#FFFC7F3D\n" +
                "#FFED4010\n" +
                "#FFFFF1F1\n" +
                "#FFFFE1E3\n" +
                "#FFFFA4B9\n" +
                "#FFFB2D78\n" +
                "#FFFFFFFF\n" +
                "#FFD2D2D2\n" +
                "#FFA4A4A4\n" +
                "#FF585858\n" +
                "#FF323232\n" +
                "#FFFFD7CD\n" +
                "#FFF9AB9E\n" +
                "#FFEA6B74\n" +
                "#FFCB3344\n" +
                "#FFB20007\n" +
                "#FFD2A6D7\n" +
                "#FFB966AE\n" +
                "#FFA43B8F\n" +
                "#FF65228C\n" +
                "#FF98D2F8\n" +
                "#FF81ADEA\n" +
                "#FF2861A8\n" +
                "#FF0F2E89\n" +
                "#FF091469\n" +
                "#FFA5E7F7\n" +
                "#FF7BE3FE\n" +
                "#FF00B0D1\n" +
                "#FF068BC0\n" +
                "#FF08447E\n" +
                "#FFDEEFE9\n" +
                "#FFB2D0C4\n" +
                "#FF4DAF9E\n" +
                "#FF21887C\n" +
                "#FF0E664E\n" +
                "#FFD2E4A6\n" +
                "#FFAACE88\n" +
                "#FFA4AF39\n" +
                "#FF6E822B\n" +
                "#FF2F6529\n" +
                "#FFE4D8C0\n" +
                "#FFD5C391\n" +
                "#FFA3815B\n" +
                "#FF73462F\n" +
                "#FF3E3129\n";

        // Splitting on newline yields one entry per colour because the text ends with a newline
        // and split drops trailing empty strings.
        return colors.split("\\n");
    }

    /**
     * Called only when the centred swatch changes, from testSelectPos during scrolling, with the
     * ARGB int of the new swatch.
     */
    public interface TextColorSelectListener {
        void onSelectColor(int color);
    }

    private TextColorSelectListener listener;

    public void setListener(TextColorSelectListener listener) {
        this.listener = listener;
    }


    public TextColorSelectView2(Context context) {
        super(context);
        iniView();
    }

    public TextColorSelectView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * Both constructors run this, so every measurement and paint exists before the first layout,
     * draw or touch.
     */
    private void iniView() {
        colors = new int[colorStrs.length];
        for (int i = 0; i < colorStrs.length; i++) {
            colors[i] = Color.parseColor(colorStrs[i]);
        }

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        padding = ScreenInfoUtil.dip2px(getContext(), 2);

        itemWidth = ScreenInfoUtil.dip2px(getContext(), 17);
        itemHeight = ScreenInfoUtil.dip2px(getContext(), 30);
        drawLeft = ScreenInfoUtil.dip2px(getContext(), 4);
        round = ScreenInfoUtil.dip2px(getContext(), 2);
        spacing = ScreenInfoUtil.dip2px(getContext(), 5);
        dip1 = ScreenInfoUtil.dip2px(getContext(), 1);

        // barWidth depends on colors.length, so it is set after the colour array is filled.
        barWidth = itemWidth * colors.length;

        seletPaint = new Paint();
        seletPaint.setStyle(Paint.Style.STROKE);
        seletPaint.setColor(Color.WHITE);
        seletPaint.setStrokeWidth(dip1);

        notPaint = new Paint();
        notPaint.setStyle(Paint.Style.STROKE);
        notPaint.setColor(Color.RED);
        notPaint.setStrokeWidth(dip1);

        fillPaint=new Paint();
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setColor(0xFF222222);
        fillPaint.setStrokeWidth(dip1);

        itemRect = new RectF();

        mGesture = new GestureDetector(getContext(), new MyGestureListener());

    }

    /**
     * 手势监听
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * distanceX is the previous minus the current x position, so dragging the finger left
         * gives a positive value and scrolls toward later swatches.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            postXScroll(distanceX);
            return true;
        }


        @Override
        public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
                               float arg3) {
            return true;
        }
    }

    /**
     * Limits run from getxScrollForSelet(0) = -barWidth/2 to getxScrollForSelet(colors.length);
     * with itemWidth 17, spacing 5 and 48 colours that is -408 to 816 - 408 + 240 = 648.
     */
    private void postXScroll(float d) {
        xScroll = xScroll + d;
        float xScrollMax = getxScrollForSelet(colors.length);
        float xScrollLeft = getxScrollForSelet(0);
        if (xScroll > xScrollMax) {
            xScroll = xScrollMax;
        }
        if (xScroll < xScrollLeft) {
            xScroll = xScrollLeft;
        }
        testSelectPos();
        invalidate();
    }

    /**
     * Walks the swatches left to right and stops at the first one whose rectangle holds the centre
     * point; if the centre falls in a gap, or on the already selected swatch, nothing changes and
     * no callback fires.
     */
    private void testSelectPos() {
        float left = padding + drawLeft - xScroll;
        int len = colors.length;
        for (int i = 0; i < len; i++) {
            itemRect.set(left, padding, itemWidth + left, getHeight() - padding);
            if (itemRect.contains(getWidth() / (float) 2, itemHeight / 2f) && selectPos != i) {
                if (listener != null) {
                    listener.onSelectColor(colors[i]);
                }
                selectPos = i;
                return;
            }
            left = left + itemWidth + spacing;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int len = colors.length;
        float left = padding + drawLeft - xScroll;
        // Swatches are centred vertically inside the view.
        float top = (getHeight() - itemHeight) / 2f;

        for (int i = 0; i < len; i++) {
            itemRect.set(left, top, itemWidth + left, top + itemHeight);
            left = left + itemWidth + spacing;
            paint.setColor(colors[i]);
            if (i == 0) {
                canvas.drawRoundRect(itemRect, round, round, paint);
            } else if (i == len - 1) {
                canvas.drawRoundRect(itemRect, round, round, paint);
            } else {
                canvas.drawRoundRect(itemRect, round, round, paint);
            }
        }
        // The selected swatch is painted again at a fixed centre slot, above the scrolling strip,
        // so the highlight never moves while the strip slides under it.
        if (selectPos != -1) {
            float layleft = (getWidth() - itemWidth - padding / 2) / 2;
            float layTop = top;
            itemRect.set(layleft + spacing / 4, layTop, layleft + itemWidth + spacing / 4, layTop + itemHeight);

            paint.setColor(colors[selectPos]);
            canvas.drawRoundRect(itemRect, round, round, paint);

            // Grows the rectangle by 1.5 dip1 per side so the white outline sits just outside the
            // swatch.
            itemRect.set(itemRect.left - dip1 * 1.5f, itemRect.top - dip1 * 1.5f, itemRect.right + dip1 * 1.5f, itemRect.bottom + dip1 * 1.5f);
            if (isNoneSelect) {
                canvas.drawLine(itemRect.left + round, itemRect.bottom - round, itemRect.right - round, itemRect.top + round, notPaint);
            }
            canvas.drawRoundRect(itemRect, round * 1.5f, round * 1.5f, seletPaint);

            // d is negative, so this set shrinks the outline rectangle by 0.75 dip1 per side and
            // the dark outline is drawn inside the white one.
            float d=-dip1 * 1.5f/2;
            itemRect.set(itemRect.left - d, itemRect.top - d, itemRect.right + d, itemRect.bottom + d);
            canvas.drawRoundRect(itemRect, round * 1.5f, round * 1.5f, fillPaint);
        }


    }

    /**
     * Both branches give drawLeft = w/2 - barWidth/2, which puts the strip's midpoint at the
     * view's centre whether or not the strip fits the width.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (barWidth < w) {
            drawLeft = (w - barWidth) / 2f;
        } else {
            drawLeft = -(barWidth / 2 - w / 2f);
        }
        // Tracing swatch p: its left edge becomes padding + w/2 - itemWidth/2 - spacing/4, so the
        // selected swatch straddles the centre. With selectPos -1 the helper returns 0.
        xScroll = getxScrollForSelet(selectPos) + itemWidth / 2 + spacing / 4;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGesture.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Stops parent views from taking the gesture so horizontal drags stay with this strip.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // At either end, the parent may intercept again and no snap is applied, so the strip
            // stays wherever the clamp left it.
            if (selectPos == 0 || selectPos == colors.length - 1) {
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            }
            // Same snap as onSizeChanged: after a drag the selected swatch is recentred under the
            // highlight.
            xScroll = getxScrollForSelet(selectPos) + itemWidth / 2 + spacing / 4;
            invalidate();
        }
        return true;
    }

    /**
     * Gives the scroll base for swatch p as p * (itemWidth + spacing) - barWidth/2; callers add
     * the half-width offset themselves, and -1 maps to 0.
     */
    private float getxScrollForSelet(int selectPos) {
        return selectPos != -1 ? itemWidth * selectPos - barWidth / 2 + selectPos * spacing : 0;
    }

    /**
     * Changes the highlight only; xScroll is left as is until the next size change or finger lift,
     * and the listener is not called.
     */
    public void setSelectPos(int pos) {
        if (this.selectPos == pos) return;
        this.selectPos = pos;
        invalidate();
    }


    public void setNoneSelect(boolean noneSelect) {
        isNoneSelect = noneSelect;
    }

    public boolean isNoneSelect() {
        return isNoneSelect;
    }

    /**
     * Returns 0 when nothing is selected, so callers cannot tell that case apart from a fully
     * transparent colour.
     */
    public int getNowColor(){
        return selectPos!=-1?colors[selectPos]:0;
    }
}
