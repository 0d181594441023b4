/*
 * Draws a two-state audio toggle icon and tests touches against it. The owner first calls update
 * with a right edge and a row's top and height; update right-aligns a 20×18 dp box there and
 * centres it vertically. draw then paints the open or the closed drawable depending on the current
 * state.
 */
package com.pribelio.prox.tracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.pribelio.prox.R;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.VideoTracksConfig;

public class CloseAudioButton {
    protected Context context;
    protected int width;
    protected int height;
    protected Drawable audioOpen;
    protected Drawable audioClose;
    private Rect drawPartRect;
    private Paint paint;
    private int rightPadding;
    private boolean isOpenAudio = true;

    public CloseAudioButton() {
        super();

        paint = new Paint();
        // VideoTracksConfig.appContext must already be set before this constructor runs, because
        // the sizes and drawables below read from it.
        context = VideoTracksConfig.appContext;
        width = ScreenInfoUtil.dip2px(context, 20);
        height = ScreenInfoUtil.dip2px(context, 18);
        rightPadding = ScreenInfoUtil.dip2px(context, 0);
        drawPartRect = new Rect();
        paint.setColor(Color.parseColor("#757575"));
        paint.setStyle(Paint.Style.FILL);
        audioOpen = context.getResources().getDrawable(R.mipmap.img_top_mute);
        audioClose = context.getResources().getDrawable(R.mipmap.img_top_mute_pressed);
    }

    public void draw(Canvas canvas) {
        if (isOpenAudio) {
            audioOpen.draw(canvas);
        } else {
            audioClose.draw(canvas);
        }
    }

    public int getWidth() {
        return width;
    }

    /**
     * Before the first update the rectangle is empty, and an empty Rect never contains a point, so
     * no click registers.
     */
    public boolean isClick(float x, float y) {

        if (drawPartRect.contains((int) x, (int) y)) {
            return true;
        }
        return false;
    }

    public boolean isOpenAudio() {
        return isOpenAudio;
    }

    /**
     * Applies the alpha to both drawables, so toggling the state keeps the current fade.
     */
    public void setAlpha(int alpha) {
        audioOpen.setAlpha(alpha);
        audioClose.setAlpha(alpha);
    }

    public void setOpenAudio(boolean openAudio) {
        isOpenAudio = openAudio;
    }

    /**
     * For example, right 300, height 100, top 50, and a box of 60×54 px give left 240 and a top of
     * (100 − 54) / 2 + 50 = 73.
     */
    public void update(float right, float height, float top) {

        int left = (int) (right - (rightPadding + this.width));
        int partTop = (int) (((height - this.height) / 2) + top);
        drawPartRect.set(left, partTop, left + this.width, partTop + this.height);
        audioOpen.setBounds(drawPartRect);
        audioClose.setBounds(drawPartRect);
    }
}
