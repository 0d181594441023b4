/*
 * Draws a horizontally scrollable strip of rounded color swatches and picks the swatch lying under
 * the view's horizontal center. A drag reaches onScroll through the GestureDetector. postXScroll
 * then shifts and clamps the shared xScroll offset, testSelectPos records the swatch under the
 * center in selectPos and reports its color to the listener, and onDraw repaints. On release the
 * offset snaps so the selected swatch sits near the center, and onDraw paints that swatch again at
 * the center inside a two-tone frame. drawLeft and the starting offset come from onSizeChanged,
 * which the framework calls once the view has a size.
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

public class TextColorSelectView extends View {

    private int[] colors;
    /**
     * Palette as #AARRGGBB strings in left-to-right swatch order; iniView parses them into colors,
     * so index i here, in colors and in selectPos all name the same swatch.
     */
    public static final String[] colorStrs=getColor();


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
     * Subtracted from every swatch's left edge, so a larger value moves the strip left; changed by
     * drags and reset from selectPos on size change and release.
     */
    private float xScroll;
    /**
     * The value set in iniView is replaced in onSizeChanged.
     */
    private float drawLeft;
    /**
     * Counts swatch widths only, not the spacing between them.
     */
    private float barWidth;
    private float round;
    private float spacing;
    private RectF itemRect;
    private Paint seletPaint;
    private Paint fillPaint;
    private float dip1;
    private boolean isNoneSelect;
    private Paint notPaint;
    public TextColorSelectView(Context context) {
        super(context);
        iniView();
    }

    public TextColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }
    /**
     * Returns position*(itemWidth+spacing) - barWidth/2, which callers add to half-swatch terms to
     * bring that swatch to the center; -1 gives 0. Example with itemWidth 17, spacing 5 and the 48
     * palette entries (barWidth 816): position 2 gives 34 - 408 + 10 = -364.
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
        itemWidth = ScreenInfoUtil.dip2px(getContext(), 17);
        itemHeight = ScreenInfoUtil.dip2px(getContext(), 30);
        drawLeft=ScreenInfoUtil.dip2px(getContext(), 4);
        round = ScreenInfoUtil.dip2px(getContext(), 2);
        spacing = ScreenInfoUtil.dip2px(getContext(), 5);
        dip1 = ScreenInfoUtil.dip2px(getContext(), 1);
        barWidth = (itemWidth) * colors.length;

        seletPaint = new Paint();
        seletPaint.setStyle(Paint.Style.STROKE);
        seletPaint.setColor(0xffffffff);
        seletPaint.setStrokeWidth(dip1);
        seletPaint.setAntiAlias(true);

        notPaint = new Paint();
        notPaint.setStyle(Paint.Style.STROKE);
        notPaint.setColor(0xffff0000);
        notPaint.setStrokeWidth(dip1);
        notPaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setColor(0xff222222);
        fillPaint.setStrokeWidth(dip1);
        fillPaint.setAntiAlias(true);
        itemRect = new RectF();
        mGesture = new GestureDetector(getContext(), new MyGestureListener());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemNum = colors.length;
        // All swatches are laid out from this one origin; subtracting xScroll is what scrolls the
        // strip.
        float left = padding+
                drawLeft- xScroll;
        float top =(getHeight()-itemHeight)/2;
        // Each swatch is a rounded rect in its palette color, itemWidth+spacing after the previous
        // one; all three branches issue the same call.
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

            // selected color is drawn centered with a frame around it
            left = (getWidth() - (itemWidth + padding / 2f)) / 2f;
            // Drawn after the strip, so it covers whichever swatch lies beneath; its left edge is
            // w/2 - itemWidth/2 - padding/4.
            itemRect.set(left, top, left + itemWidth, top + itemHeight);
            paint.setColor(colors[selectPos]);
            canvas.drawRoundRect(itemRect, round, round, paint);


            // Grows the rect by 1.5*dip1 per side so the dip1-wide white stroke lies just outside
            // the swatch fill.
            itemRect.left-=dip1*1.5f;
            itemRect.top-=dip1*1.5f;
            itemRect.right+=dip1*1.5f;
            itemRect.bottom+=dip1*1.5f;
            // Red lower-left to upper-right diagonal, inset by round at both ends, marking the
            // state set through setNoneSelect.
            if (isNoneSelect){
                canvas.drawLine(itemRect.left+round,itemRect.bottom-round,itemRect.right-
                        round,itemRect.top+round,notPaint);
            }
            canvas.drawRoundRect(itemRect,round*1.5f,round*1.5f,seletPaint);



            // f is negative, so this pulls each side back in by 0.75*dip1; the dark stroke, drawn
            // last, sits inside the white ring and covers its inner edge.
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
        // Both branches give (w - barWidth)/2, the left edge that centers a bar of barWidth in the
        // view.
        if (barWidth < w) {
            drawLeft = (w - barWidth) / 2f;
        } else {
            drawLeft = -(barWidth / 2f - w / 2f);
        }
        // With drawLeft from above, swatch i's left edge lands at w/2 - itemWidth/2 + padding -
        // spacing/2 for any i; with no selection the helper gives 0, leaving only the half-swatch
        // and half-spacing terms.
        xScroll = itemWidth  / 2f+
                getxScrollForSelet(selectPos) + spacing/2f;


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first, so it sees the DOWN that starts each drag.
        mGesture.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Keeps a scrolling parent from taking the horizontal drag; returning true on DOWN
            // keeps the later MOVE and UP events coming here.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }else if (event.getAction()==MotionEvent.ACTION_MOVE){

        }
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Snaps with the same formula as onSizeChanged so the swatch chosen during the drag
            // ends up centered.
            xScroll=itemWidth  / 2f+
                    getxScrollForSelet(selectPos)
                    + spacing/2f;
            invalidate();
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
     * Clamp example with itemWidth 17, spacing 5, itemHeight 30 and 48 colors: maxX = 648 - 8.5 -
     * 2.5 = 637, minX = -408 + 15 - 3.775 = -396.775. Selection is tested after clamping, so it
     * sees the final offset.
     */
    private void postXScroll(float distanceX) {
        xScroll+=distanceX;

        float maxX=getxScrollForSelet(colors.length);
        float minX=getxScrollForSelet(0);
                maxX-=(+itemWidth/2f
                +spacing*0.5f);
        minX+=(+itemHeight/2f
                -spacing*0.755f);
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
     * Rebuilds each swatch rect from onDraw's origin, with a hit area from padding to
     * getHeight()-padding, and tests the point at the horizontal center and height itemHeight/2.
     * The first swatch holding it that is not already selected becomes selectPos, and the listener
     * hears before selectPos changes. A point in a gap or on the current swatch changes nothing.
     * itemRect is scratch shared with onDraw, which sets it again before each use.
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
     * Every palette entry has FF alpha, so no palette color equals the 0 returned when nothing is
     * selected.
     */
    public int getNowColor(){
        if (selectPos!=-1)
        return colors[selectPos];
        return 0;
    }


    /**
     * Only stores the flag; the diagonal appears or disappears at the next redraw.
     */
    public void setNoneSelect(boolean noneSelect) {
        isNoneSelect = noneSelect;
    }

    public boolean isNoneSelect() {
        return isNoneSelect;
    }

    /**
     * Neither calls the listener nor moves xScroll, so the strip is re-centred on the new index
     * only at the next onSizeChanged or touch release.
     */
    public void setSelectPos(int selectPos) {
        if (this.selectPos!=selectPos){
            this.selectPos = selectPos;
            invalidate();
        }

    }
}
