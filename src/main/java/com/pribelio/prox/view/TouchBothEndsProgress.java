/*
 * A horizontal range selector with a dark track and two round handles. Each handle holds a
 * progress value from 0 to maxProgress, starting at 0 and 1000. onSizeChanged sets the track
 * rectangle, the pixel scale and the minimum gap between handles. Both setters and touch drags
 * turn a progress value into a handle rectangle and a larger hit rectangle through the same
 * pixels-per-unit scale, then ask for a redraw. A drag starts on ACTION_DOWN by picking the handle
 * whose hit area holds the touch. Later move and up events pass the touch x to that handle's
 * setter.
 */
package com.pribelio.prox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TouchBothEndsProgress extends View {

    // 距离屏幕宽度 进度view之间的距离
    private int padding = 100;

    // 进度高度
    private float progressHeight;

    // 滑块的直径
    private int controlPoinDiameter;

    // 最大进度
    private int maxProgress;

    // 两个滑块之间的最小进度间隔
    private int minimumProgress;

    /**
     * Handle positions in progress units. After either setter runs, rightRectProgress minus
     * leftRectProgress is at least minimumProgress.
     */
    private int rightRectProgress, leftRectProgress;

    // 默认进度条颜色
    private Paint progressPaint;

    /**
     * progressRect is the track, and leftRect and rightRect are the drawn handles. The two Touch
     * rectangles are hit areas grown by one diameter on every side.
     */
    private RectF progressRect, leftRect, rightRect, leftRectTouch, rightRectTouch;

    /**
     * Which handle the current gesture drags: -1 none, 0 left, 1 right, 2 a touch that began
     * outside both hit areas, which moves ignore.
     */
    private int pos = -1;

    /**
     * viewWhite is the track width in pixels, the view width less padding on both sides.
     * viewHeight is the full view height. Both are set in onSizeChanged.
     */
    private int viewHeight, viewWhite;

    public void setLeftProgress(int leftProgress) {
        // The gap check runs before the range clamp, so any request too close to or beyond the
        // right handle is pulled back to right minus the gap. With right 600 and gap 20, a request
        // of 590 or 700 both give 580.
        if (rightRectProgress - leftProgress <= minimumProgress) {
            this.leftRectProgress = rightRectProgress - minimumProgress;
        } else {
            if (leftProgress < 0) {
                this.leftRectProgress = 0;
            } else if (leftProgress > this.maxProgress) {
                this.leftRectProgress = this.maxProgress;
            } else {
                this.leftRectProgress = leftProgress;
            }
        }

        computationalLeftProgress();

        invalidate();
    }

    /**
     * Mirrors setLeftProgress. With left 100 and gap 20, a request of 110 or 50 both give 120.
     */
    public void setRightProgress(int rightProgress) {
        if (rightProgress - leftRectProgress <= minimumProgress) {
            this.rightRectProgress = leftRectProgress + minimumProgress;
        } else {
            if (rightProgress < 0) {
                this.rightRectProgress = 0;
            } else if (rightProgress > this.maxProgress) {
                this.rightRectProgress = this.maxProgress;
            } else {
                this.rightRectProgress = rightProgress;
            }
        }

        computationalRightProgress();

        invalidate();
    }

    public int getLeftProgress() {
        return this.leftRectProgress;
    }

    public int getRightProgress() {
        return this.rightRectProgress;
    }

    private void computationalLeftProgress() {
        // Pixels per progress unit. With track width 1000 and maxProgress 1000 this is 1, so progress
        // 500 puts the centre at 100 + 500 = 600 px.
        float leftWhite = (float) viewWhite / maxProgress;
        float centerX = leftWhite * this.leftRectProgress;
        // A square of side controlPoinDiameter, centred at padding plus centerX and at half the
        // view height. Integer division halves 24 to 12.
        this.leftRect.set(padding + (centerX - controlPoinDiameter / 2), viewHeight / 2 - controlPoinDiameter / 2, padding +
                (centerX + controlPoinDiameter / 2), viewHeight / 2 + controlPoinDiameter / 2);

        // Growing each edge by one diameter makes a 24 px handle take touches in a 72 px square.
        this.leftRectTouch.set(this.leftRect.left - controlPoinDiameter, this.leftRect.top - controlPoinDiameter, this.leftRect.right + controlPoinDiameter, this.leftRect.bottom + controlPoinDiameter);
    }

    private void computationalRightProgress() {
        float rightWhite = (float) viewWhite / maxProgress;
        float centerX = rightWhite * this.rightRectProgress;
        this.rightRect.set(padding + (centerX - controlPoinDiameter / 2), viewHeight / 2 - controlPoinDiameter / 2, padding +
                (centerX + controlPoinDiameter / 2), viewHeight / 2 + controlPoinDiameter / 2);

        this.rightRectTouch.set(this.rightRect.left - controlPoinDiameter, this.rightRect.top - controlPoinDiameter, this.rightRect.right + controlPoinDiameter, this.rightRect.bottom + controlPoinDiameter);
    }

    /**
     * Shared by all four constructors. The RectF objects must exist before onSizeChanged calls set
     * on them. Track and handle geometry stays unset until that first size change.
     */
    private void initView() {
        // 进度高度
        this.progressHeight = 8.0F;

        // 最大进度
        this.maxProgress = 1000;

        // 默认进度条
        this.progressRect = new RectF();
        this.progressPaint = new Paint();
        this.progressPaint.setColor(0xFF272727);

        // 左侧滑动进度
        this.leftRectProgress = 0;
        this.leftRect = new RectF();
        this.leftRectTouch = new RectF();

        // 右侧滑动进度
        this.rightRectProgress = maxProgress;
        this.rightRect = new RectF();
        this.rightRectTouch = new RectF();

        // 控制滑块直径
        this.controlPoinDiameter = (int) (progressHeight * 3);
    }

    public TouchBothEndsProgress(Context context) {
        super(context);
        initView();
    }

    public TouchBothEndsProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TouchBothEndsProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public TouchBothEndsProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track is drawn first, so both handles, painted in the same colour, sit on top of it.
        super.onDraw(canvas);

        // 默认进度条
        canvas.drawRect(progressRect, progressPaint);

        // 左滑块
        canvas.drawOval(leftRect, progressPaint);

        // 右滑块
        canvas.drawOval(rightRect, progressPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // With width 1200 and padding 100 the track is 1000 px wide.
        this.viewWhite = w - 2 * padding;
        this.viewHeight = h;

        // 默认进度条
        this.progressRect.set(padding + 0, h / 2 - progressHeight / 2, w - padding, h / 2 + progressHeight / 2);

        // The handle diameter expressed in progress units, so the two handles cannot overlap. With
        // track width 1200 it is 24 / 1.2 = 20. It stays 0 until the first size change.
        this.minimumProgress = (int) (controlPoinDiameter / ((double) viewWhite / maxProgress));

        // Rebuilds both handles at the new scale, so they keep their progress values across a
        // resize.
        computationalLeftProgress();
        computationalRightProgress();
    }

    /**
     * Last progress reached by each handle during a drag, used to skip setter calls when a new
     * event maps to the same unit. Starting at -1 means the first move always calls the setter.
     */
    private int lastLeftProgress = -1;
    private int lastRightProgress = -1;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (leftRectTouch.contains(event.getX(), event.getY())) {
                pos = 0;
            } else if (rightRectTouch.contains(event.getX(), event.getY())) {
                pos = 1;
            } else {
                pos = 2;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (pos == 0) {
                // Touch x, less the left padding, converted to progress units. With track width 1000, x 350 gives 250.
                int progress = (int) ((event.getX() - padding) / ((float) viewWhite / maxProgress));
                if (lastLeftProgress != progress) {
                    setLeftProgress(progress);
                }
                lastLeftProgress = progress;
            } else if (pos == 1) {
                int progress = (int) ((event.getX() - padding) / ((float) viewWhite / maxProgress));
                if (lastRightProgress != progress) {
                    setRightProgress(progress);
                }
                lastRightProgress = progress;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pos == 0) {
                // The release position is applied too, so the handle ends where the finger lifts.
                int progress = (int) ((event.getX() - padding) / ((float) viewWhite / maxProgress));
                if (lastLeftProgress != progress) {
                    setLeftProgress(progress);
                }
                lastLeftProgress = progress;
            } else if (pos == 1) {
                int progress = (int) ((event.getX() - padding) / ((float) viewWhite / maxProgress));
                if (lastRightProgress != progress) {
                    setRightProgress(progress);
                }
                lastRightProgress = progress;
            }
            // Clearing pos means only a new ACTION_DOWN can start another drag.
            pos = -1;
        }

        // Returning true for every event, pos 2 included, keeps move and up events for the gesture
        // coming to this view.
        return true;
    }
}
