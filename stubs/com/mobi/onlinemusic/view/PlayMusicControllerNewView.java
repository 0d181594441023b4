package com.mobi.onlinemusic.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * Stand-in for the maker's music library (not served): the range bar over a track, two thumbs
 * that trim its ends and a play bar. It handles the touches; a subclass draws it and places the
 * thumbs at the ends on its first draw (isCreate).
 */
public class PlayMusicControllerNewView extends View {
    /** Told where the thumbs were let go, as parts (0..1) of the track. */
    public interface OnThumbMoveListener {
        void onThumbMove(float start, float end);
    }

    private static final int NONE = 0, LEFT = 1, RIGHT = 2;
    protected int mWidth, mHeight;
    protected float operationWidth, operationHeight, barHeight;
    protected float bgBarWidth, mValidDistance, mLeftThumbX, mRightThumbX, mLeftThumbY, mRightThumbY;
    protected float mPlayThumbY, mPlayEndY, mPlayEndX, mPlayDistance;
    protected boolean isCreate = true, showPlayThumb, above;
    protected Rect thumbLeftRect = new Rect(), thumbRightRect = new Rect();
    protected Rect touchThumbLeftRect = new Rect(), touchThumbRightRect = new Rect();
    protected RectF bgBarRect = new RectF(), selectRect = new RectF(), playRect = new RectF();
    protected Paint mBgBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG), mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mPlayBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int bgBarColor = 0xff555555, barColor = 0xffff5a5f;
    protected Drawable left, right;
    private int dragging = NONE;
    private OnThumbMoveListener listener;

    public PlayMusicControllerNewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayMusicControllerNewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        operationWidth = operationHeight = ScreenInfoUtil.dip2px(context, 30);
        mPlayBarPaint.setColor(0xffffffff);
    }

    public void setOnThumbMoveListener(OnThumbMoveListener listener) {
        this.listener = listener;
    }

    /** Puts the thumbs back at the ends (on the next draw) and empties the play bar. */
    public void reset() {
        isCreate = true;
        mPlayDistance = operationWidth / 2;
        invalidate();
    }

    /** Moves the play bar's end to a part (0..1) of the track. */
    public void setPlayProgress(float progress) {
        mPlayDistance = operationWidth / 2 + mValidDistance * Math.max(0, Math.min(1, progress));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mPlayDistance = Math.max(mPlayDistance, operationWidth / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX(), y = (int) event.getY();
        float min = operationWidth / 2, max = min + mValidDistance;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean l = touchThumbLeftRect.contains(x, y), r = touchThumbRightRect.contains(x, y);
                // Where both are hit, the thumb drawn on top is taken: the right one when above.
                dragging = r && (above || !l) ? RIGHT : l ? LEFT : NONE;
                if (dragging == NONE) {
                    return false;
                }
                above = dragging == RIGHT;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == LEFT) {
                    mLeftThumbX = Math.max(min, Math.min(x, mRightThumbX));
                } else if (dragging == RIGHT) {
                    mRightThumbX = Math.min(max, Math.max(x, mLeftThumbX));
                }
                mPlayDistance = mLeftThumbX;
                invalidate();
                return dragging != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != NONE && listener != null && mValidDistance > 0) {
                    listener.onThumbMove((mLeftThumbX - min) / mValidDistance, (mRightThumbX - min) / mValidDistance);
                }
                dragging = NONE;
                return true;
        }
        return false;
    }
}
