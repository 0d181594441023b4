/*
 * Paints a blurred, rounded, filled rectangle inset from the view edges, giving a soft coloured
 * glow.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class ShadowView extends View {

    private Paint paint;
    private int padding;
    private int radian;

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    public ShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniView();
    }

    private void iniView() {
        padding = ScreenInfoUtil.dip2px(getContext(), 3f);
        radian = ScreenInfoUtil.dip2px(getContext(), 2f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // The blur radius equals the inset, so the blurred edge fades out near the view's border
        // instead of being clipped.
        paint.setMaskFilter(new BlurMaskFilter(padding, BlurMaskFilter.Blur.NORMAL));
        paint.setColor(Color.parseColor("#01d4ce"));
        // Blur mask filters are not drawn by the hardware renderer before API 28, so the view is
        // switched to a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a 3 dp inset, the rectangle is the view size less 6 dp in each direction, with
        // corners rounded by 2 dp.
        canvas.drawRoundRect(new RectF(padding, padding, getWidth() - padding, getHeight() - padding), radian, radian, paint);
    }
}
