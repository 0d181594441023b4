/*
 * Draws a horizontal speed ruler from 1/4x to 4x with a draggable indicator, and reports the
 * chosen speed. The padded ruler bounds in location drive everything. setSpeed and refreshLocation
 * turn a speed into an x position, and onTouchEvent and refreshIndicatorLocation turn an x
 * position back into a speed. onDraw paints ticks, labels, indicator and speed text from those
 * shared fields. The left half maps reciprocally, with 1/4x, 1/3x, 1/2x and 1x at equal steps, and
 * the right half maps linearly from 1x to 4x. onSizeChanged re-runs setSpeed so the indicator
 * follows a new size, and the listener hears the speed only when a touch ends.
 */
package com.pribelio.prox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * 变速标尺
 */
public class VariableSpeedBar2 extends View {
    /**
     * Upper cap on the speed, which setMaxSpeed keeps at 4 or below; it also stops tick drawing
     * past its position and blocks dragging beyond it.
     */
    private float maxSpeedMultiple = 4;//最大变速倍数
    private RectF scaleKeyRect;//主刻度区域
    private int scaleKeyHeight = 60;//主刻度高
    private int scaleKeyWhite = 3;//主刻度宽
    private int textColor = 0xff666666;//文字颜色
    private int textSelectColor = 0xffffffff;//选中文字颜色
    private int indicatorColor = 0xff4a90e2;//指示器颜色
    private int scaleKeyColor = 0xffffffff;//主刻度
    private int scaleColor = 0xff666666;//次刻度
    private int scaleHeight;//次刻度高
    private int scaleWhite;//次刻度宽
    private int indicatorWhite;//指示大小
    private int indicatorHeight;
    private int textSize;//字体大小
    private int textSpacing;//字体与标尺间距

    /**
     * Index 0 to 6 of the key mark the indicator snapped to, whose label onDraw paints in
     * textSelectColor; -1 means the indicator sits on no key mark.
     */
    private int selectIndex = -1;//当前选择的index

    private int white;//宽
    private int height;//高
    private int centerHeight;//高的中线
    private int centerWhite;//宽的中线

    private Paint paint;//画笔
    /**
     * Ruler bounds inside the horizontal padding; its width is split into 30 tick steps and 6
     * label steps, so both speed mappings and all drawing depend on it.
     */
    private RectF location;//标尺位置
    private RectF indicatorRect;//指示器位置
    /**
     * Absolute x of the indicator centre in view coordinates, not an offset from location.left.
     */
    private float indicatorLocation;//指示器坐标
    /**
     * setSpeed and refreshIndicatorLocation leave this rounded to two decimals and no greater than
     * maxSpeedMultiple; onDraw prints it as it stands.
     */
    private double selectSpeed;//当前选择的速度

    private OnVariableSpeedListener listener;

    private DecimalFormat decimalFormat;

    public VariableSpeedBar2(Context context) {
        super(context);
        initView(null);
    }

    /**
     * 得到高
     * @param text
     * @return
     */
    private int getTextHeight(String text) {
        // Measures with the paint's current text size, so the result depends on the size onDraw
        // last set on the shared paint.
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    /**
     * 得到宽
     * @param text
     * @return
     */
    private int getTextWhite(String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    private void initView(AttributeSet attrs) {
        maxSpeedMultiple = 4;
        paint = new Paint();
        paint.setARGB(255, 255, 255, 255);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        location = new RectF();
        scaleKeyRect = new RectF();
        indicatorRect = new RectF();
        decimalFormat=new DecimalFormat("#.##");

        // The dp and sp conversions here replace the pixel defaults given in the field
        // declarations.
        scaleKeyWhite = ScreenInfoUtil.dip2px(getContext(), 1);
        scaleKeyHeight = ScreenInfoUtil.dip2px(getContext(), 15);
        scaleWhite = ScreenInfoUtil.dip2px(getContext(), 1);
        scaleHeight = ScreenInfoUtil.dip2px(getContext(), 8);
        indicatorWhite = ScreenInfoUtil.dip2px(getContext(), 3);
        indicatorHeight = ScreenInfoUtil.dip2px(getContext(), 30);
        textSpacing = ScreenInfoUtil.dip2px(getContext(), 20);
        textSize = ScreenInfoUtil.sp2px(getContext(), 8);
    }

    /**
     * 刷新指示器位置
     */
    private void refreshIndicatorLocation() {
        // Updates the indicator rect at the current x before deriving the speed, so the drawn
        // indicator and the speed come from the same position.
        indicatorRect.set(indicatorLocation - indicatorWhite / 2f, centerHeight - indicatorHeight / 2f,
                indicatorLocation + indicatorWhite / 2f, centerHeight + indicatorHeight / 2f);
        // The offset from the ruler's left edge shadows the field; width below is half the ruler.
        float indicatorLocation = this.indicatorLocation - this.location.left;//偏移值
        float width = this.location.width() / 2;
        // Left half: speed = 1/(4 - 3x/half), so x = 0, half/3, 2half/3 and half give 1/4, 1/3,
        // 1/2 and 1. On a 300 px ruler, x = 50 gives 1/(4 - 1), which rounds to 0.33.
        if (indicatorLocation < width) {
            selectSpeed=1/(3-indicatorLocation/width*3+1);
        } else {
            // The right half grows linearly by 3 across the half, so x = 150, 200, 250 and 300 on
            // a 300 px ruler give 1, 2, 3 and 4.
            selectSpeed=(indicatorLocation-width) / width * 3 + 1;
        }
        // Rounds half up to two decimals. A touch slightly past the right edge, such as an offset
        // of 303.3 on a 300 px ruler, gives 4.07, which the check below cuts back to
        // maxSpeedMultiple.
        BigDecimal decimal = new BigDecimal(selectSpeed);
        selectSpeed = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        if(selectSpeed>maxSpeedMultiple){
            selectSpeed=maxSpeedMultiple;
        }
    }

    /**
     * 刷新标尺位置
     */
    private void refreshLocation() {
        // Only the horizontal span of location is used for positions; the vertical values are set
        // from the key mark height around the centre line.
        location.set(0, centerHeight + scaleKeyHeight / 2f, white, centerHeight - scaleKeyHeight / 2f);
        location.left += getPaddingLeft();
        location.right -= getPaddingRight();
        if (selectSpeed > maxSpeedMultiple) {
            selectSpeed = maxSpeedMultiple;
        }
        // Zero is handled on its own because the reciprocal branch below would divide by it; the
        // indicator goes to a quarter of the ruler width.
        if (selectSpeed == 0) {
            indicatorLocation = location.left + location.width() / 4f;
        } else if (selectSpeed > 1) {
            float width = this.location.width() / 2;
            indicatorLocation = (float) ((selectSpeed - 1) / 3 * width) + width + this.location.left;
        }else {
            // This is the width of one left-half segment. Speeds below 1 invert the reciprocal
            // left-half mapping used when dragging.
            double width=this.location.width()/2/3;
            // On a 300 px ruler the segment is 50, so speed 0.5 gives (4 - 2)*50 = 100 and speed
            // 0.25 gives 0.
            indicatorLocation=(float)((4-1/selectSpeed)*width+this.location.left);
        }
        indicatorRect.set(indicatorLocation - indicatorWhite / 2f, centerHeight - indicatorHeight / 2f,
                indicatorLocation + indicatorWhite / 2f, centerHeight + indicatorHeight / 2f);
        // Only schedules a redraw, so setSpeed can still move the indicator onto a key mark before
        // that draw runs.
        invalidate();
    }

    /**
     * Walks 31 tick slots spaced width/30 apart. Every fifth slot is a key mark whose label sits
     * at the width/6 step of the same x, and the other slots get short minor lines.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //画标尺,1/4x,1/3x,1/2x，1x,2x，3x，4x，
        paint.setColor(0xff00ffff);
        paint.setStrokeWidth(scaleWhite);
        float allScaleWhite = location.width() / 30;
        float textAverageWhite = location.width() / 6;
        int textIndex = 0;
        String floatText = "";
        for (int i = 0; i < 31; i++) {
            // Slot i stands for (i-15)*0.2+1 on the right half, so ticks stop after the cap. With
            // maxSpeedMultiple 2 the loop breaks at i = 21, right after the 2x mark at i = 20.
            if ((i - 15) * 0.2f + 1 > maxSpeedMultiple) {//到达最大刻度
                break;
            }
            // The seven key marks are the multiples of 5, and textIndex counts them, so textIndex
            // equals i/5 and picks the label.
            if (i == 0 || i == 10 || i == 20 || i == 30 || i == 5 || i == 15 || i == 25) {
                paint.setColor(scaleKeyColor);
                scaleKeyRect.set(location.left + textIndex * textAverageWhite - scaleKeyWhite / 2f, centerHeight - scaleKeyHeight / 2f,
                        location.left + textIndex * textAverageWhite + scaleKeyWhite / 2f, centerHeight + scaleKeyHeight / 2f);
                canvas.drawRect(scaleKeyRect, paint);
                paint.setTextSize(this.textSize);
                paint.setColor(textColor);
                if (selectIndex == textIndex) {
                    paint.setColor(textSelectColor);
                }
                if (textIndex == 0) {
                    floatText = "1/4x";
                } else if (textIndex == 1) {
                    floatText = "1/3x";
                } else if (textIndex == 2) {
                    floatText = "1/2x";
                } else if (textIndex == 3) {
                    floatText = "1x";
                } else if (textIndex == 4) {
                    floatText = "2x";
                } else if (textIndex == 5) {
                    floatText = "3x";
                } else if (textIndex == 6) {
                    floatText = "4x";
                }
                // The label is centred on its key mark and raised textSpacing above the centre
                // line.
                canvas.drawText(floatText, location.left + textIndex * textAverageWhite - getTextWhite(floatText) / 2f, centerHeight - textSpacing, paint);
                textIndex++;
            } else {
                paint.setColor(scaleColor);
                canvas.drawLine(location.left + i * allScaleWhite - scaleWhite / 2f, centerHeight + scaleHeight / 2f,
                        location.left + i * allScaleWhite - scaleWhite / 2f, centerHeight - scaleHeight / 2f,paint);
            }
        }
        paint.setColor(indicatorColor);
        // A corner radius of half the indicator height rounds the narrow indicator into a pill.
        canvas.drawRoundRect(indicatorRect, indicatorHeight / 2f, indicatorHeight / 2f, paint);
        paint.setColor(textSelectColor);
        String speed=String.valueOf(selectSpeed);
        // The speed text is centred under the indicator, textSpacing plus one text height below
        // the centre line.
        canvas.drawText(speed, indicatorLocation - getTextWhite(speed) / 2f, centerHeight + textSpacing + getTextHeight(speed), paint);
    }

    /**
     * Stores the new size and re-applies the current speed through setSpeed, which recomputes
     * location and the indicator for the new width. centerHeight is set first because the
     * indicator rect uses it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.white = w;
        this.height = h;
        this.centerWhite = w / 2 - ScreenInfoUtil.dip2px(getContext(), 0.5f);
        this.centerHeight = this.height / 2;
        setSpeed((float) selectSpeed);
    }

    /**
     * Acts on move, up and cancel only. It returns true for every event, including the down it
     * ignores, so the whole gesture is delivered here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            float allSpeedWhite = location.width() / 30;
            // Accepts x only within the ruler widened by a third of a tick step on each side;
            // outside that band the indicator and speed stay unchanged.
            if (event.getX() >= location.left - allSpeedWhite / 3f && event.getX() <= location.right + allSpeedWhite / 3f) {
                indicatorLocation = event.getX();
                if(maxSpeedMultiple<4){//限制在最大刻度内
                    float width = this.location.width() / 2;
                    // This is the right-half x of the cap speed. On a 300 px ruler with cap 2 it
                    // is 200, so a drag past 200 holds there.
                    float maxLocation = (maxSpeedMultiple - 1) / 3 * width + width + this.location.left;
                    if(indicatorLocation>maxLocation){
                        indicatorLocation=maxLocation;
                    }
                }
                float textAverageWhite = location.width() / 6;
                selectIndex = -1;
                for (int i = 0; i < 7; i++) {
                    // Snaps to a key mark within a third of a tick step. On a 300 px ruler the
                    // tolerance is 3.33 px, so x = 52 snaps to the 1/3x mark at 50.
                    if (Math.abs(indicatorLocation - (location.left + i * textAverageWhite)) <= allSpeedWhite / 3f) {//吸附
                        indicatorLocation = location.left + i * textAverageWhite;
                        selectIndex = i;//吸附
                        break;
                    }
                }
                // Derives selectSpeed from the x after clamping and snapping.
                refreshIndicatorLocation();
                invalidate();
            }
        }

        // The listener is told only when the gesture ends, with the last computed speed, even when
        // the final point fell outside the ruler.
        if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
            if(listener!=null){
                listener.onVariableSpeed((float) selectSpeed);
            }
        }
        return true;
    }

    /**
     * 设置变速
     * @param speed
     */
    public void setSpeed(float speed) {
        // Caps and then rounds to two decimals. The second cap catches a rounded value that ends
        // up above a cap with more than two decimals.
        this.selectSpeed = speed>maxSpeedMultiple?maxSpeedMultiple:speed;
        BigDecimal decimal = new BigDecimal(selectSpeed);
        selectSpeed = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        if(selectSpeed>maxSpeedMultiple){
            selectSpeed=maxSpeedMultiple;
        }
        // Places the indicator from the speed; the loop below may then snap it to a nearby key
        // mark, which moves only the indicator and leaves selectSpeed as set.
        refreshLocation();
        float allSpeedWhite = location.width() / 30;
        float textAverageWhite = location.width() / 6;
        selectIndex = -1;
        for (int i = 0; i < 7; i++) {
            if (Math.abs(indicatorLocation - (location.left + i * textAverageWhite)) <= allSpeedWhite / 3f) {//吸附
                indicatorLocation = location.left + i * textAverageWhite;
                selectIndex = i;//吸附
                break;
            }
        }
        // Rebuilds the rect after snapping, and the redraw scheduled in refreshLocation paints
        // this final position.
        indicatorRect.set(indicatorLocation - indicatorWhite / 2f, centerHeight - indicatorHeight / 2f,
                indicatorLocation + indicatorWhite / 2f, centerHeight + indicatorHeight / 2f);
    }
    public void setOnVariableSpeedListener(OnVariableSpeedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // Recomputes the ruler bounds so the new horizontal padding applies at once.
        refreshLocation();
    }

    public float getIndexToSpeed(int index){
        return index*0.2f;
    }

    /**
     * 设置最大变速倍数
     * @param maxSpeed
     */
    public void setMaxSpeed(float maxSpeed){
        // Only the upper bound is enforced. The current speed is not re-clamped here, so the new
        // cap reaches the speed at the next setSpeed or touch, and reaches the ticks at the next
        // draw.
        this.maxSpeedMultiple=maxSpeed;
        if(this.maxSpeedMultiple>4){
            this.maxSpeedMultiple=4;
        }
    }

    /**
     * Receives the speed, rounded to two decimals, when a touch gesture on the bar ends or is
     * cancelled.
     */
    public interface OnVariableSpeedListener {
        void onVariableSpeed(float speed);
    }

    public VariableSpeedBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public VariableSpeedBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    public VariableSpeedBar2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }
}
