/*
 * Draws a horizontal ruler of 21 ticks, indices 0 to 20, that stand for speeds from 1/4x to 4x,
 * with a rounded indicator the user drags to pick one. Two fields hold the choice and must agree:
 * selectIndex, and deviation, the indicator's pixel offset from the 1x tick, which equals
 * (selectIndex - 10) * spacing once a choice is settled. setSpeed sets both from a speed value,
 * and a drag moves deviation freely. Releasing the finger snaps deviation to a tick, derives
 * selectIndex from it and reports the speed through OnVaribleSpeedListenter. setMaxSpeed limits
 * both the ticks drawn and how far right the indicator can go.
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

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * 变速的尺
 */

public class VariableSpeedBar extends View {
    private int width;
    private int height;
    /**
     * X position of the 1x tick (index 10) and of the indicator when deviation is 0.
     */
    private int centerWidth;
    private int centerHeight;

    /**
     * Rightmost allowed deviation, a whole number of spacings taken from
     * getSpeed(maxSpeedMultiple); for a 2.5x maximum it is 6 * spacing.
     */
    private int maxDeviation;
    private int spacing = 30;
    /**
     * Positive values move the indicator right of centerWidth; settled values run from -10 *
     * spacing to 10 * spacing.
     */
    private int deviation = 0;
    private int textSize = 18;
    private int textColor = 0xff666666;
    private int textSelectColor = 0xffffffff;
    /**
     * Index 0 to 20 of the selected tick; getIndexToSpeed turns it into a speed.
     */
    private int selectIndex = 10;
    private Paint paint;
    private RectF indicatorRectf;
    private int indicatorColor = 0xff4A90E2;
    private int indicatorWidth = 3;
    private int indicatorHeight = 60;
    private int scaleColor = 0xff666666;
    private int scaleWidth = 3;
    private int scaleHeight = 20;
    private int scaleKeyColor = 0xffffffff;
    private int scaleKeyWidth = 3;
    private int scaleKeyHeight = 40;
    /**
     * Distance the key labels' baseline sits above the vertical center.
     */
    private int textSpacing = 60;
    private float maxSpeedMultiple = 4;
    private float downX = 0;
    private OnVaribleSpeedListenter listenter;

    public VariableSpeedBar(Context context) {
        super(context);
        initView(null);
    }

    public VariableSpeedBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public VariableSpeedBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    public VariableSpeedBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    /**
     * Measures with the paint's current text size, so onDraw calls it only after setTextSize.
     */
    private int getTextWidth(String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    /**
     * Replaces the field defaults with sizes from ScreenInfoUtil.dip2px and sp2px, so spacing here
     * is not the 30 set on the field.
     */
    private void initView(AttributeSet attrs) {
        maxSpeedMultiple = 4f;
        indicatorWidth = ScreenInfoUtil.dip2px(getContext(), 3);
        indicatorHeight = ScreenInfoUtil.dip2px(getContext(), 30);

        scaleWidth =  ScreenInfoUtil.dip2px(getContext(), 1);
        scaleHeight =  ScreenInfoUtil.dip2px(getContext(), 5);
        scaleKeyWidth =  ScreenInfoUtil.dip2px(getContext(), 1);
        scaleKeyHeight =  ScreenInfoUtil.dip2px(getContext(), 8);
        textSize =  ScreenInfoUtil.sp2px(getContext(), 8);
        spacing =  ScreenInfoUtil.dip2px(getContext(), 10);
        textSpacing =  ScreenInfoUtil.dip2px(getContext(), 20);
        paint = new Paint();
        paint.setARGB(255, 255, 255, 255);
        paint.setStyle(Paint.Style.FILL);
        indicatorRectf = new RectF();
        // setMaxSpeed keeps selectIndex and deviation, so a new view starts with the indicator at
        // 1x (index 10) until setSpeed is called.
        setMaxSpeed(maxSpeedMultiple);
    }

    /**
     * Rounds a speed down to a tick, scanning from 4x downward for the speeds of 1x and up and
     * from 1/4x upward for those below. It stores the tick in selectIndex and deviation and
     * returns the deviation; 2.5 gives index 16 and 6 * spacing.
     */
    public int getSpeed(float speed) {
        if (speed >= 4f) {
            selectIndex = 20;
            return deviation = spacing * 10;
        } else if (speed >= 3.6f) {
            selectIndex = 19;
            return deviation = spacing * 9;
        } else if (speed >= 3.2f) {
            selectIndex = 18;
            return deviation = spacing * 8;
        } else if (speed >= 2.8f) {
            selectIndex = 17;
            return deviation = spacing * 7;
        } else if (speed >= 2.4f) {
            selectIndex = 16;
            return deviation = spacing * 6;
        } else if (speed >= 2f) {
            selectIndex = 15;
            return deviation = spacing * 5;
        } else if (speed >= 1.8f) {
            selectIndex = 14;
            return deviation = spacing * 4;
        } else if (speed >= 1.6f) {
            selectIndex = 13;
            return deviation = spacing * 3;
        } else if (speed >= 1.4f) {
            selectIndex = 12;
            return deviation = spacing * 2;
        } else if (speed >= 1.2f) {
            selectIndex = 11;
            return deviation = spacing * 1;
        } else if (speed >= 1f) {
            selectIndex = 10;
            return deviation = -spacing * 0;
        } else if (speed <= 0.25) {
            selectIndex = 0;
            return deviation = -spacing * 10;
        } else if (speed <= 0.3f) {
            selectIndex = 1;
            return deviation = -spacing * 9;
        } else if (speed <= 0.35f) {
            selectIndex = 2;
            return deviation = -spacing * 8;
        } else if (speed <= 0.4f) {
            selectIndex = 3;
            return deviation = -spacing * 7;
        } else if (speed <= 0.45f) {
            selectIndex = 4;
            return deviation = -spacing * 6;
        } else if (speed <= 0.5f) {
            selectIndex = 5;
            return deviation = -spacing * 5;
        } else if (speed <= 0.6f) {
            selectIndex = 6;
            return deviation = -spacing * 4;
        } else if (speed <= 0.7f) {
            selectIndex = 7;
            return deviation = -spacing * 3;
        } else if (speed <= 0.8f) {
            selectIndex = 8;
            return deviation = -spacing * 2;
        } else if (speed <= 0.9f) {
            selectIndex = 9;
            return deviation = -spacing * 1;
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Stops at the first tick whose speed exceeds maxSpeedMultiple, so with a 2.5x maximum
        // ticks 0 to 16 are drawn.
        for (int i = 0; i < 21; i++) {
            if (getIndexToSpeed(i) > maxSpeedMultiple) {
                break;
            }
            int temp = spacing * 22;
            //左侧刻度标志
            int startX = centerWidth - temp / 2;
            // Every fifth tick is a taller key tick with a label above it; the paint is shared, so
            // its color and stroke width are set again for each tick.
            if (i == 0 || i == 5 || i == 10 || i == 15 || i == 20) {
                paint.setColor(scaleKeyColor);
                paint.setStrokeWidth(scaleKeyWidth);
                canvas.drawLine(spacing * (1 + i) + startX, centerHeight - scaleKeyHeight, spacing * (1 + i) + startX, centerHeight + scaleKeyHeight, paint);
                paint.setTextSize(textSize);
                paint.setColor(textColor);
                if (i == 0) {
                    if (selectIndex == 0) {
                        paint.setColor(textSelectColor);
                    }
                    // Subtracting half the text width centers the label over its tick.
                    canvas.drawText("1/4x", spacing * (1 + i) + startX - getTextWidth("1/4x") / 2, centerHeight - textSpacing, paint);
                } else if (i == 5) {
                    if (selectIndex == 5) {
                        paint.setColor(textSelectColor);
                    }
                    canvas.drawText("1/2x", spacing * (1 + i) + startX - getTextWidth("1/2x") / 2, centerHeight - textSpacing, paint);
                } else if (i == 10) {
                    if (selectIndex == 10) {
                        paint.setColor(textSelectColor);
                    }
                    canvas.drawText("1x", spacing * (1 + i) + startX - getTextWidth("1x") / 2, centerHeight - textSpacing, paint);
                } else if (i == 15) {
                    if (selectIndex == 15) {
                        paint.setColor(textSelectColor);
                    }
                    canvas.drawText("2x", spacing * (1 + i) + startX - getTextWidth("2x") / 2, centerHeight - textSpacing, paint);
                } else if (i == 20) {
                    if (selectIndex == 20) {
                        paint.setColor(textSelectColor);
                    }
                    canvas.drawText("4x", spacing * (1 + i) + startX - getTextWidth("4x") / 2, centerHeight - textSpacing, paint);
                }
            } else {
                paint.setColor(scaleColor);
                paint.setStrokeWidth(scaleWidth);
                canvas.drawLine(spacing * (1 + i) + startX, centerHeight - scaleHeight, spacing * (1 + i) + startX, centerHeight + scaleHeight, paint);
            }
        }
        paint.setColor(indicatorColor);
        paint.setStrokeWidth(indicatorWidth);
        // The indicator is indicatorWidth wide and indicatorHeight tall, centered on centerWidth +
        // deviation and the vertical center.
        indicatorRectf.set((centerWidth - indicatorWidth / 2f) + deviation, centerHeight - indicatorHeight / 2f, (centerWidth + indicatorWidth / 2f) + deviation, centerHeight + indicatorHeight / 2f);
        canvas.drawRoundRect(indicatorRectf, indicatorWidth, indicatorWidth, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // The center is pulled left by ScreenInfoUtil.dip2px(getContext(), 0.5f) pixels from the exact half width.
        centerWidth = width / 2 - ScreenInfoUtil.dip2px(getContext(), 0.5f);
        centerHeight = height / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN changes nothing, and the action is compared unmasked.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The offset is measured from half of ScreenInfoUtil.screenWidth(getContext()), not from centerWidth.
                // It is then clamped to ±10 spacings, and the upper side also to maxDeviation.
                deviation = (int) (event.getX() - ScreenInfoUtil.screenWidth(getContext()) / 2);
                // With spacing 30, an offset of 400 becomes 300 and -400 becomes -300.
                if (deviation > spacing * 10 || deviation < -spacing * 10) {
                    if (deviation >= spacing * 10) {
                        deviation = spacing * 10;
                    } else if (deviation <= -spacing * 10) {
                        deviation = -spacing * 10;
                    }
                }
                if (deviation >= maxDeviation) {
                    deviation = maxDeviation;
                }
                invalidate();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Snaps to the nearest tick on release, on either side of 1x. With spacing 30,
                // 50 becomes 60 and -50 becomes -60.
                int remainder = deviation % spacing;
                if (remainder != 0) {
                    if (Math.abs(remainder) > spacing / 2) {
                        deviation = (deviation / spacing + Integer.signum(remainder)) * spacing;
                    } else {
                        deviation = (deviation / spacing) * spacing;
                    }
                }
                // Once snapped, deviation is at most 10 * spacing, so this works out to 10 +
                // deviation / spacing; with spacing 30 a deviation of 60 gives 20 - 240 / 30 = 12.
                selectIndex = (20 - Math.abs(deviation - spacing * 10) / spacing);
                invalidate();
                if (listenter != null) {
                    int selectIndex = this.selectIndex;

                    //计算选中的值
                    if (selectIndex <= 5) {
                        listenter.onVaribleSpeed(0.25f + selectIndex * 0.05f);
                    } else if (selectIndex <= 10) {
                        listenter.onVaribleSpeed(0.5f + (selectIndex - 5) * 0.1f);
                    } else if (selectIndex <= 15) {
                        listenter.onVaribleSpeed(1f + (selectIndex - 10) * 0.2f);
                    } else if (
                            selectIndex <= 20) {
                        listenter.onVaribleSpeed(2f + (selectIndex - 15) * 0.4f);
                    }

                }
            }
        }
        // Returning true for every event, ACTION_DOWN included, keeps the move and up events of
        // the gesture coming to this view.
        return true;
    }

    /**
     * The listener hears only a choice made by releasing a drag; setSpeed and setMaxSpeed do not
     * call it.
     */
    public void setListenter(OnVaribleSpeedListenter listenter) {
        this.listenter = listenter;
    }

    /**
     * Caps at 4x but sets no lower bound. The current selection is kept and the view is redrawn.
     */
    public void setMaxSpeed(float speedMultiple) {
        this.maxSpeedMultiple = speedMultiple;
        if (maxSpeedMultiple > 4f) {
            maxSpeedMultiple = 4f;
        }
        int savedIndex = selectIndex;
        int savedDeviation = deviation;
        maxDeviation = getSpeed(maxSpeedMultiple);
        selectIndex = savedIndex;
        deviation = savedDeviation;
        invalidate();
    }

    /**
     * Receives the speed of the tick chosen when a drag ends.
     */
    public interface OnVaribleSpeedListenter {
        void onVaribleSpeed(float speedMultiple);
    }

    /**
     * Clamps to maxSpeedMultiple first, then rounds up to the nearest tick by checking each upper
     * bound in turn, so 1.1 selects index 11 (1.2x) where getSpeed would pick index 10. Redraws
     * but does not notify the listener.
     */
    public void setSpeed(float speedMultiple) {
        if (speedMultiple > maxSpeedMultiple) {
            speedMultiple = maxSpeedMultiple;
        }
        if (speedMultiple <= 0.25) {
            selectIndex = 0;
            deviation = -spacing * 10;
        } else if (speedMultiple <= 0.3f) {
            selectIndex = 1;
            deviation = -spacing * 9;
        } else if (speedMultiple <= 0.35f) {
            selectIndex = 2;
            deviation = -spacing * 8;
        } else if (speedMultiple <= 0.4f) {
            selectIndex = 3;
            deviation = -spacing * 7;
        } else if (speedMultiple <= 0.45f) {
            selectIndex = 4;
            deviation = -spacing * 6;
        } else if (speedMultiple <= 0.5f) {
            selectIndex = 5;
            deviation = -spacing * 5;
        } else if (speedMultiple <= 0.6f) {
            selectIndex = 6;
            deviation = -spacing * 4;
        } else if (speedMultiple <= 0.7f) {
            selectIndex = 7;
            deviation = -spacing * 3;
        } else if (speedMultiple <= 0.8f) {
            selectIndex = 8;
            deviation = -spacing * 2;
        } else if (speedMultiple <= 0.9f) {
            selectIndex = 9;
            deviation = -spacing * 1;
        } else if (speedMultiple <= 1f) {
            selectIndex = 10;
            deviation = -spacing * 0;
        } else if (speedMultiple <= 1.2f) {
            selectIndex = 11;
            deviation = spacing * 1;
        } else if (speedMultiple <= 1.4f) {
            selectIndex = 12;
            deviation = spacing * 2;
        } else if (speedMultiple <= 1.6f) {
            selectIndex = 13;
            deviation = spacing * 3;
        } else if (speedMultiple <= 1.8f) {
            selectIndex = 14;
            deviation = spacing * 4;
        } else if (speedMultiple <= 2f) {
            selectIndex = 15;
            deviation = spacing * 5;
        } else if (
                speedMultiple <= 2.4f) {
            selectIndex = 16;
            deviation = spacing * 6;
        } else if (
                speedMultiple <= 2.8f) {
            selectIndex = 17;
            deviation = spacing * 7;
        } else if (
                speedMultiple <= 3.2f) {
            selectIndex = 18;
            deviation = spacing * 8;
        } else if (
                speedMultiple <= 3.6f) {
            selectIndex = 19;
            deviation = spacing * 9;
        } else if (
                speedMultiple <= 4f) {
            selectIndex = 20;
            deviation = spacing * 10;
        }
        invalidate();
    }

    /**
     * Maps an index to a speed in four linear runs: steps of 0.05 from 0.25 to 0.5, 0.1 up to 1,
     * 0.2 up to 2 and 0.4 up to 4. Index 17 gives 2 + 2 * 0.4 = 2.8.
     */
    public float getIndexToSpeed(int selectIndex) {
        if (selectIndex <= 5) {
            return 0.25f + selectIndex * 0.05f;
        } else if (selectIndex <= 10) {
            return 0.5f + (selectIndex - 5) * 0.1f;
        } else if (selectIndex <= 15) {
            return 1f + (selectIndex - 10) * 0.2f;
        } else if (
                selectIndex <= 20) {
            return 2f + (selectIndex - 15) * 0.4f;
        }
        // Indices above 20 give 0, while negative ones take the first branch, so -1 gives 0.2.
        return 0f;
    }
}
