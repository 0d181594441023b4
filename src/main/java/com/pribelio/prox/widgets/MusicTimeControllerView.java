/*
 * Keeps the two thumb positions in pixels and draws a tinted span between them with the name
 * centred over it. A press picks the thumb within 1.5 thumb widths of its centre; each move then
 * clamps that thumb between its padding limit and the other thumb and reports its fraction.
 * Lifting the finger after a drag asks for playback. setBarWidth must be called before the
 * positions mean anything, because its first call places the right thumb and reports both ends.
 */
package com.pribelio.prox.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * A range bar over one clip: a left and a right thumb that can be dragged within limits, each
 * reported as a 0..1 fraction of the bar, and the span's label between them.
 */
public class MusicTimeControllerView extends View {
    /** Told about presses and thumb drags. */
    public interface OnDragTouchListener {
        /**
         * Called on lifting a finger that was dragging a thumb.
         */
        void onPlay();

        /**
         * Given the press's x in this view's pixels.
         */
        void onTouch(int currentPosition);

        /**
         * percent is the thumb's x over barWidth minus the thumb width, clamped to 0..1;
         * leftMargin is x in whole pixels; this view always passes false for isNext.
         */
        void dragLeft(float percent, int leftMargin, boolean isNext);

        void dragRight(float percent, int leftMargin, boolean isNext);
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp, fixed at construction.
     */
    private final float mThumbWidth;
    private OnDragTouchListener listener;
    private String musicName = "";
    /**
     * Used only as a floor for the measured width.
     */
    private int musicWidth;
    private int barWidth;
    private float mLeftThumbX;
    /**
     * -1 marks a bar that is not yet sized; setBarWidth replaces it once.
     */
    private float mRightThumbX = -1;
    private float mLeftPadding;
    private float mRightPadding;
    /**
     * 0 means no thumb, 1 the left thumb, 2 the right; set on press and cleared on lift.
     */
    private int dragging;

    public MusicTimeControllerView(Context context) {
        super(context);
        mThumbWidth = ScreenInfoUtil.dip2px(context, 12);
        barPaint.setColor(0x663290FF);
        thumbPaint.setColor(0xFFFFFFFF);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(ScreenInfoUtil.sp2px(context, 11));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
        invalidate();
    }

    public void setMusicWidth(int musicWidth) {
        this.musicWidth = musicWidth;
        requestLayout();
    }

    /** The bar's length; the right thumb starts at its end, and both ends are reported. */
    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        // Only the first call places the right thumb; later calls change barWidth without moving
        // it.
        if (mRightThumbX < 0) {
            mRightThumbX = barWidth - mThumbWidth;
            if (listener != null) {
                // Reported only if a listener is already set; a listener set afterwards misses
                // these first values.
                listener.dragLeft(percent(mLeftThumbX), (int) mLeftThumbX, false);
                listener.dragRight(percent(mRightThumbX), (int) mRightThumbX, false);
            }
        }
    }

    public void setOnDragTouchListener(OnDragTouchListener listener) {
        this.listener = listener;
    }

    public float getmThumbWidth() {
        return mThumbWidth;
    }

    public float getmLeftThumbX() {
        return mLeftThumbX;
    }

    public void setmLeftThumbX(float x) {
        mLeftThumbX = x;
        invalidate();
    }

    public float getmRightThumbX() {
        return mRightThumbX;
    }

    /** The left thumb's lowest place. */
    public void setmLeftPadding(float leftPadding) {
        mLeftPadding = leftPadding;
    }

    /** The right thumb's highest place; 0 lets it reach the end of the bar. */
    public void setmRightPadding(float rightPadding) {
        mRightPadding = rightPadding;
    }

    private float percent(float x) {
        // The distance a thumb can travel; e.g. bar 300 and thumb 12 give 288, so x 144 reports
        // 0.5. A bar no wider than a thumb reports 0.
        float span = barWidth - mThumbWidth;
        return span <= 0 ? 0 : Math.max(0, Math.min(1, x / span));
    }

    /** Whether the event, in the parent's coordinates, lies on this bar's span. */
    public boolean getLocationRect(MotionEvent event) {
        // Converts from the parent's coordinates by subtracting this view's left edge.
        return onSpan(event.getX() - getLeft());
    }

    /** Whether x, in this bar's coordinates, lies on its span. */
    private boolean onSpan(float x) {
        // Allows one thumb width of slack before the left thumb and, since the right thumb's
        // position is its left edge, one thumb width past the right thumb's right edge.
        return x >= mLeftThumbX - mThumbWidth && x <= mRightThumbX + 2 * mThumbWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the larger of the clip width and the bar width; the height takes whatever
        // the parent offers.
        setMeasuredDimension(Math.max(musicWidth, barWidth), MeasureSpec.getSize(heightMeasureSpec));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The left thumb is tested first, so when both thumbs are within reach the left
                // one wins.
                if (Math.abs(x - (mLeftThumbX + mThumbWidth / 2)) <= mThumbWidth * 1.5f) {
                    dragging = 1;
                } else if (Math.abs(x - (mRightThumbX + mThumbWidth / 2)) <= mThumbWidth * 1.5f) {
                    dragging = 2;
                } else {
                    dragging = 0;
                }
                // The selected state records whether the press landed on the span.
                setSelected(onSpan(x));
                if (listener != null) {
                    listener.onTouch((int) x);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Targets the thumb's left edge so the finger stays at the thumb's centre.
                float target = x - mThumbWidth / 2;
                if (dragging == 1) {
                    // Kept at least mLeftPadding and at most one thumb width left of the right
                    // thumb.
                    mLeftThumbX = Math.max(mLeftPadding, Math.min(target, mRightThumbX - mThumbWidth));
                    if (listener != null) {
                        listener.dragLeft(percent(mLeftThumbX), (int) mLeftThumbX, false);
                    }
                } else if (dragging == 2) {
                    // A positive padding is the right thumb's upper limit; otherwise the limit is
                    // the end of the bar.
                    float max = mRightPadding > 0 ? mRightPadding : barWidth - mThumbWidth;
                    // If the limits cross, the lower bound wins, so the right thumb never overlaps
                    // the left one.
                    mRightThumbX = Math.max(mLeftThumbX + mThumbWidth, Math.min(target, max));
                    if (listener != null) {
                        listener.dragRight(percent(mRightThumbX), (int) mRightThumbX, false);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A press that grabbed no thumb does not trigger playback.
                if (dragging != 0 && listener != null) {
                    listener.onPlay();
                }
                dragging = 0;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // The span runs from the left thumb's left edge to the right thumb's right edge.
        canvas.drawRect(mLeftThumbX, 0, mRightThumbX + mThumbWidth, h, barPaint);
        canvas.drawRect(mLeftThumbX, 0, mLeftThumbX + mThumbWidth, h, thumbPaint);
        canvas.drawRect(mRightThumbX, 0, mRightThumbX + mThumbWidth, h, thumbPaint);
        // The text is centred between the thumbs; adding a third of the text size to half the
        // height roughly centres the glyphs vertically.
        canvas.drawText(musicName, (mLeftThumbX + mRightThumbX + mThumbWidth) / 2, h / 2 + textPaint.getTextSize() / 3, textPaint);
    }
}
