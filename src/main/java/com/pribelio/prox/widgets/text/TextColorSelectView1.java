/*
 * Draws a horizontally scrollable strip of rounded color swatches and picks the swatch lying under
 * the view's horizontal center, redrawing it larger at the center inside a two-tone frame. Drag
 * deltas arrive through the GestureDetector's onScroll. postXScroll then clamps the shared xScroll
 * offset, testSelectPos stores the swatch under the center in selectPos and reports its color to
 * the listener, and onDraw repaints. onSizeChanged computes drawLeft and the starting offset. On
 * release the offset snaps back to the selection unless it is the first or last swatch.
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

public class TextColorSelectView1 extends View {

    private int[] colors;
    /**
     * Palette as #AARRGGBB strings in left-to-right swatch order; index i here, in colors and in
     * selectPos all name the same swatch.
     */
    public static final String[]colorStrs=getColor();


    private TextColorSelectListener listener;

    /**
     * Splits one newline-separated literal into the palette; each added line must keep the
     * #AARRGGBB form, or Color.parseColor in iniView throws.
     */
    private static String[]getColor(){

        String str =
                "#FFFFF1CA\n"
                +"#FFFDE372\n"
                +"#FFF3AF5A\n"
                +"#FFFC7F3D\n"
                +"#FFED4010\n"

                +"#FFFFF1F1\n"
                +"#FFFFE1E3\n"
                +"#FFFFA4B9\n"
                +"#FFFB2D78\n"

                +"#FFFFFFFF\n"
                +"#FFD2D2D2\n"
                +"#FFA4A4A4\n"
                +"#FF585858\n"
                +"#FF323232\n"

                +"#FFFFD7CD\n"
                +"#FFF9AB9E\n"
                +"#FFEA6B74\n"
                +"#FFCB3344\n"
                +"#FFB20007\n"

                +"#FFD2A6D7\n"
                +"#FFB966AE\n"
                +"#FFA43B8F\n"
                +"#FF65228C\n"

                +"#FF98D2F8\n"
                +"#FF81ADEA\n"
                +"#FF2861A8\n"
                +"#FF0F2E89\n"
                +"#FF091469\n"

                +"#FFA5E7F7\n"
                +"#FF7BE3FE\n"
                +"#FF00B0D1\n"
                +"#FF068BC0\n"
                +"#FF08447E\n"

                +"#FFDEEFE9\n"
                +"#FFB2D0C4\n"
                +"#FF4DAF9E\n"
                +"#FF21887C\n"
                +"#FF0E664E\n"

                +"#FFD2E4A6\n"
                +"#FFAACE88\n"
                +"#FFA4AF39\n"
                +"#FF6E822B\n"
                +"#FF2F6529\n"

                +"#FFE4D8C0\n"
                +"#FFD5C391\n"
                +"#FFA3815B\n"
                +"#FF73462F\n"
                +"#FF3E3129";
        return str.split("\\n");
    }



    /**
     * Index into colors of the selected swatch, or -1 for none; onDraw and getNowColor read
     * colors[selectPos], so any other value must be a valid index.
     */
    private int selectPos=-1;
    private float touchX=-1;
    private GestureDetector mGesture;
    private float padding;
    private Paint paint;
    private float itemWidth;
    private float itemHeight;
    /**
     * Subtracted from every swatch's left edge, so a larger value moves the strip left.
     */
    private float xScroll;
    private float drawLeft;
    private float barWidth;
    private float round;
    private float spacing;
    private RectF itemRect;
    private Paint seletPaint;
    private Paint fillPaint;
    private float dip1;
    private boolean isNoneSelect;
    /**
     * Size of the enlarged overlay for the selected swatch; onDraw trims padding amounts from it.
     */
    private float selectItemHeight;
    private float selectItemWidth;
    public TextColorSelectView1(Context context) {
        super(context);
        iniView();
    }

    public TextColorSelectView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }
    /**
     * Returns position*(itemWidth+spacing) - barWidth/2, or 0 for -1. Example with itemWidth 20,
     * spacing 10 and 48 palette entries (barWidth 960): position 2 gives 40 - 480 + 20 = -420.
     */
    private float getxScrollForSelet( int position) {
        if (position!=-1){
            return position*itemWidth - barWidth/2 + position*spacing;
        }
        return 0;

    }
    /**
     * Used by both constructors: parses the palette, takes all sizes from ScreenInfoUtil.dip2px,
     * and builds the paints, scratch rect and gesture detector once, so onDraw creates no objects.
     */
    private void iniView() {
        colors = new int[colorStrs.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.parseColor(colorStrs[i]);
        }
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        padding = ScreenInfoUtil.dip2px(getContext(), 2);
        itemWidth = ScreenInfoUtil.dip2px(getContext(), 20);
        selectItemWidth = ScreenInfoUtil.dip2px(getContext(), 24);
        itemHeight = ScreenInfoUtil.dip2px(getContext(), 30);
        selectItemHeight = ScreenInfoUtil.dip2px(getContext(), 34);
        drawLeft=ScreenInfoUtil.dip2px(getContext(), 4);
        round = ScreenInfoUtil.dip2px(getContext(), 2);
        spacing = ScreenInfoUtil.dip2px(getContext(), 10);
        dip1 = ScreenInfoUtil.dip2px(getContext(), 1);
        barWidth = (itemWidth) * colors.length;

        seletPaint = new Paint();
        seletPaint.setStyle(Paint.Style.STROKE);
        seletPaint.setColor(0xffffffff);
        seletPaint.setStrokeWidth(dip1);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setColor(0xff222222);
        fillPaint.setStrokeWidth(dip1);
        itemRect = new RectF();
        mGesture = new GestureDetector(getContext(), new MyGestureListener());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemNum = colors.length;
        // All swatches are laid out from this origin; subtracting xScroll scrolls the strip.
        float left = padding+
                drawLeft- xScroll;
        float top =(getHeight()-itemHeight)/2;
        for (int i = 0; i < itemNum; i++) {
            itemRect.set(left, top, left + itemWidth, top + itemHeight);
            left += itemWidth+spacing;
            paint.setColor(colors[i]);
            if (i==0){
                canvas.drawRoundRect(itemRect, round, round, paint);
            }else if (i==itemNum-1){
                canvas.drawRoundRect(itemRect, round, round, paint);
            }else {
                canvas.drawRoundRect(itemRect, round, round, paint);
            }
        }
        if (selectPos != -1) {

            // selected color is drawn larger and centered with a frame around it
            left = (getWidth() -
                    (selectItemWidth+ padding / 2f)) / 2f;
            // Centered horizontally, since the width selectItemWidth+padding/2 matches the term in
            // left, and runs from top-padding/2 to top+selectItemHeight-1.5*padding. With an
            // overlay size of 24 by 34 and padding 2, it is 25 wide and 32 tall, reaching 1 above
            // and 2 below a 30-tall swatch.
            itemRect.set(left, top- padding / 2f, left + selectItemWidth+ padding / 2f, top + selectItemHeight-
                    (padding / 2f+ padding));
            paint.setColor(colors[selectPos]);
            canvas.drawRoundRect(itemRect, round, round, paint);


            // Grows the rect by 1.5*dip1 per side so the white stroke lies just outside the fill.
            itemRect.left-=dip1*1.5f;
            itemRect.top-=dip1*1.5f;
            itemRect.right+=dip1*1.5f;
            itemRect.bottom+=dip1*1.5f;
            // With the flag set, a white corner-to-corner diagonal is drawn with the frame paint.
            if (isNoneSelect)
            canvas.drawLine(itemRect.left,itemRect.bottom,itemRect.right,itemRect.top,seletPaint);
            canvas.drawRoundRect(itemRect,round*1.5f,round*1.5f,seletPaint);



            // f is negative, so this pulls each side back in by 0.75*dip1; the dark stroke, drawn
            // last, sits inside the white ring.
            float f=-(dip1*1.5f/2f);
            itemRect.left-=f;
            itemRect.top-=f;
            itemRect.right+=f;
            itemRect.bottom+=f;
            canvas.drawRoundRect(itemRect,round*1.5f,round*1.5f,fillPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both branches give (w - barWidth)/2, centering a bar of barWidth in the view.
        if (barWidth < w) {
            drawLeft = (w - barWidth) / 2f;
        } else {
            drawLeft = -(barWidth / 2f - w / 2f);
        }
        // With that drawLeft, swatch i's left edge lands at w/2 - itemWidth/2 + padding -
        // spacing/4 for any i.
        xScroll = itemWidth  / 2f+
                getxScrollForSelet(selectPos) + spacing/4f;


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, DOWN included; returning true for all of them keeps
        // the later events of a gesture coming here.
        mGesture.onTouchEvent(event);
         if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

            // Snaps only when the selection is neither the first nor the last swatch; -1 also
            // passes, and then the helper contributes 0.
            if (selectPos!=0&&selectPos!=colors.length-1){
                xScroll=itemWidth  / 2f+
                        getxScrollForSelet(selectPos) + spacing/4f;
                invalidate();
            }

        }
        return true;
    }

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {


            postXScroll(distanceX);
            return true;
        }


    }

    /**
     * Clamped to the helper values for 0 and colors.length; with the example sizes that is -480 to
     * 48*30 - 480 = 960. Selection is tested after clamping.
     */
    private void postXScroll(float distanceX) {
        xScroll+=distanceX;

        float maxX=getxScrollForSelet(colors.length);
        float minX=getxScrollForSelet(0);

        if (xScroll>maxX){
            xScroll=maxX;
        }
        if (xScroll<minX){
            xScroll=minX;
        }
        testSelectPos();
        invalidate();
    }

    /**
     * Tests the point at the horizontal center and height itemHeight/2 against each swatch's hit
     * area, which spans padding to getHeight()-padding. The first swatch that holds it and is not
     * already selected becomes selectPos, with the listener called first. A gap or the current
     * swatch changes nothing.
     */
    private void testSelectPos() {
        float left = padding +
                drawLeft- xScroll;
        int itemNum = colors.length;
        for (int i = 0; i < itemNum; i++) {
            itemRect.set(left, padding, left + itemWidth, getHeight() - padding);
            if (itemRect.contains(getWidth()/2f,itemHeight/2f)&&selectPos!=i){
                if (listener!=null){
                    listener.onSelectColor(colors[i]);
                }
                selectPos=i;
                break;
            }
            left+=itemWidth+spacing;
        }
    }

    public void setListener(TextColorSelectListener listener) {
        this.listener = listener;
    }

    public interface TextColorSelectListener{
        void onSelectColor(int color);

    }

    /**
     * Every palette entry has FF alpha, so 0 can only mean no selection.
     */
    public int getNowColor(){
        if (selectPos!=-1)
            return colors[selectPos];
        return 0;
    }


    /**
     * Only stores the flag; the diagonal shows from the next redraw.
     */
    public void setNoneSelect(boolean noneSelect) {
        isNoneSelect = noneSelect;
    }

    public boolean isNoneSelect() {
        return isNoneSelect;
    }

    /**
     * Neither calls the listener nor moves xScroll, so the strip follows the new index only at the
     * next onSizeChanged or touch release.
     */
    public void setSelectPos(int selectPos) {
        if (this.selectPos!=selectPos){
            this.selectPos = selectPos;
            invalidate();
        }

    }
}
