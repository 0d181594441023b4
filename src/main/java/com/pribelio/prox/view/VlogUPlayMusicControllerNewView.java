/*
 * Draws a two-thumb range bar over a music track, reusing the size, position and paint fields of
 * PlayMusicControllerNewView. onSizeChanged must run before the first onDraw, because it sets
 * operationHeight, barHeight and the left and right drawables that onDraw uses. Each onDraw
 * recomputes the layout from the current size and places both thumbs at the bar ends once, while
 * isCreate is set. It then paints the background track, the selected span between the thumbs, the
 * play progress and finally the thumbs.
 */
package com.pribelio.prox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.mobi.onlinemusic.utils.MusicSysConfig;
import com.mobi.onlinemusic.view.PlayMusicControllerNewView;
import com.pribelio.prox.R;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class VlogUPlayMusicControllerNewView extends PlayMusicControllerNewView {
    public VlogUPlayMusicControllerNewView(Context context) {
        super(context,null);
    }

    public VlogUPlayMusicControllerNewView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public VlogUPlayMusicControllerNewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 进行画图操作
     */
    @Override
    protected void onDraw(Canvas canvas) {
        mWidth = getWidth();
        mHeight = getHeight();
        // The track leaves half an operationWidth at each end so the thumbs fit; for example,
        // width 400 and operationWidth 40 give bgBarWidth 360.
        bgBarWidth = mWidth - operationWidth;
        if (MusicSysConfig.isMymovie){
            mLeftThumbY = mHeight / 2 ;
        }else{
            mLeftThumbY = mHeight / 2;
        }
        mRightThumbY = mLeftThumbY;
        // Runs once: the thumbs start at the track ends, so with the numbers above the left thumb
        // sits at x 20 and the right at 20 + 360 = 380; later draws keep the stored positions.
        if (isCreate) {
            mPlayThumbY = mLeftThumbY;
            mPlayEndY = mLeftThumbY;
            mLeftThumbX = operationWidth / 2.0f;
            mValidDistance = bgBarWidth;
            mRightThumbX = mLeftThumbX + mValidDistance;
            isCreate = false;
        }

        // Thumb rects are half an operationWidth wide and centred on the thumb, so with
        // operationWidth 40 the left rect spans x 10 to 30; here the height uses operationHeight,
        // which onSizeChanged makes equal to operationWidth.
        if (MusicSysConfig.isMymovie ) {
            thumbLeftRect.set((int) (mLeftThumbX - operationWidth / 4.0f),
                    (int) (mLeftThumbY - operationHeight / 4.0f),
                    (int) (mLeftThumbX + operationWidth / 4.0f),
                    (int) (mLeftThumbY + operationHeight / 4.0f));
            thumbRightRect.set((int) (mRightThumbX - operationWidth / 4.0f),
                    (int) (mRightThumbY - operationHeight / 4.0f),
                    (int) (mRightThumbX + operationWidth / 4.0f),
                    (int) (mRightThumbY + operationHeight / 4.0f));

        } else {
            thumbLeftRect.set((int) (mLeftThumbX - operationWidth / 4.0f),
                    (int) (mLeftThumbY - operationWidth / 4.0f),
                    (int) (mLeftThumbX + operationWidth / 4.0f),
                    (int) (mLeftThumbY + operationWidth / 4.0f));
            thumbRightRect.set((int) (mRightThumbX - operationWidth / 4.0f),
                    (int) (mRightThumbY - operationWidth / 4.0f),
                    (int) (mRightThumbX + operationWidth / 4.0f),
                    (int) (mRightThumbY + operationWidth / 4.0f));
        }

        // Touch rects grow each thumb rect by 5 dp on every side, so the small thumb is easier to
        // hit.
        int padding = ScreenInfoUtil.dip2px(getContext(),5.0f);
        touchThumbLeftRect.set(thumbLeftRect.left-padding,thumbLeftRect.top-padding,thumbLeftRect.right+padding,thumbLeftRect.bottom+padding);
        touchThumbRightRect.set(thumbRightRect.left-padding,thumbRightRect.top-padding,thumbRightRect.right+padding,thumbRightRect.bottom+padding);

        mBgBarPaint.setColor(bgBarColor);
        mBarPaint.setColor(barColor);
        bgBarRect.set(operationWidth / 2.0f, mHeight / 2.0f - barHeight / 2.0f,
                mWidth - operationWidth / 2.0f, mHeight / 2.0f + barHeight / 2.0f);
        canvas.drawRoundRect(bgBarRect, barHeight / 2.0f, barHeight / 2.0f,
                mBgBarPaint);

        selectRect.set(mLeftThumbX, mHeight / 2.0f - barHeight / 2.0f,
                mRightThumbX, mHeight / 2.0f + barHeight / 2.0f);
        canvas.drawRoundRect(selectRect, barHeight / 2.0f, barHeight / 2.0f,
                mBarPaint);

        /**
         * 播放条，表示播放进度，它就是个进度条
         */
        mPlayEndX = mPlayDistance;
        // Progress runs from the left thumb to mPlayDistance and is 1 px taller above and below
        // the bar, so it covers the selected span drawn just before it.
        playRect.set(mLeftThumbX, mHeight / 2.0f - barHeight / 2.0f - 1, mPlayEndX, mHeight / 2.0f + barHeight / 2.0f + 1);
        canvas.drawRoundRect(playRect, barHeight / 2.0f, barHeight / 2.0f,
                mPlayBarPaint);

        if (!showPlayThumb) {
            // Drawables paint in call order, so above decides which thumb ends up on top when they
            // overlap: true puts the right thumb over the left.
            if(above){
                left.setBounds(thumbLeftRect);
                left.draw(canvas);
                right.setBounds(thumbRightRect);
                right.draw(canvas);
            }else {
                right.setBounds(thumbRightRect);
                right.draw(canvas);
                left.setBounds(thumbLeftRect);
                left.draw(canvas);
            }

        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both thumbs use the same drawable; the bounds set here are only a default, since onDraw
        // resets them to the thumb rects.
        operationHeight = operationWidth;
        barHeight= ScreenInfoUtil.dip2px(getContext(),2.0f);
        left = getResources().getDrawable(R.drawable.icon_musicc_contro);
        right = getResources().getDrawable(R.drawable.icon_musicc_contro);
        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        this.invalidate();
    }
}
