/*
 * Draws one filled circle whose radial gradient and growth are driven by a color. setColor and
 * setPalette turn a color into a two-stop gradient reaching fadeWidth past the current radius.
 * startAnimation then grows the radius by fadeWidth while fading the paint from opaque to clear
 * over 400 ms. onDraw only reads the radius and paint that these methods share.
 */
package mobi.alriro.lib.view.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import shared.lib.base.palette.PaletteColorLoader;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class TouchLayout extends View {

    /**
     * Scratch array filled by Color.colorToHSV and read by createGradientColors; each color call
     * overwrites it.
     */
    private float hsv[] = new float[3];

    private int radius;
    private int centerX;
    private int centerY;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Sets both the gradient's reach beyond the radius and the growth of each animation: 20dp,
     * e.g. 60px at density 3.
     */
    private int fadeWidth;

    public TouchLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    public void setColor(int color) {

        Color.colorToHSV(color, hsv);

        // Uses the radius at call time. On a first call radius is 0, so with fadeWidth 60 the
        // gradient spans the 60px the circle then grows to; REPEAT tiles it past that edge.
        RadialGradient radialGradient = new RadialGradient(centerX, centerY, radius + fadeWidth, createGradientColors(hsv),
                new float[]{0f, 1.0f}, Shader.TileMode.REPEAT);

        paint.setShader(radialGradient);

        startAnimation();
    }

    public void setPalette(int color) {

        // The callback only replaces the shader; the animation below starts when setPalette is
        // called.
        PaletteColorLoader.getInstance().loadColor(getResources(), color, new PaletteColorLoader.OnColorLoadedListener() {
            @Override
            public void onColorLoaded(Drawable resource, int colorc) {

                Color.colorToHSV(colorc, hsv);

                //设置阴影
                RadialGradient radialGradient = new RadialGradient(centerX, centerY, radius + fadeWidth, createGradientColors(hsv),
                        new float[]{0f, 1.0f}, Shader.TileMode.REPEAT);

                paint.setShader(radialGradient);

            }
        });

        startAnimation();
    }

    public TouchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public TouchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setStyle(Paint.Style.FILL);

        // The circle starts invisible and nothing here shrinks it, so each animation adds another
        // fadeWidth.
        radius = 0;
        fadeWidth = ScreenInfoUtil.dpToPx(getContext(), 20);
        centerX = 300;
        centerY = 300;
    }


    /**
     * Both stops share hue, saturation and value; alpha rises from 60 at the center to 200 at the
     * gradient edge.
     */
    public int[] createGradientColors(float[] hsv) {
        int[] colors;

        colors = new int[]{
                Color.HSVToColor(60, hsv),
                Color.HSVToColor(200, hsv)
        };

        return colors;
    }

    public void startAnimation() {
        ValueAnimator l = ValueAnimator.ofInt(radius, radius + fadeWidth);
        l.setDuration(400);

        l.setInterpolator(new AccelerateDecelerateInterpolator());

        l.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Integer) animation.getAnimatedValue();

                // The animator reports on the thread that started it; invalidate is only valid on
                // the main thread, so other threads use postInvalidate.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        });
        l.setTarget(this);
        l.start();

        // Paint alpha scales the shader's colors, so the circle fades out while it grows.
        ValueAnimator l1 = ValueAnimator.ofInt(255, 0);
        l1.setDuration(400);

        l1.setInterpolator(new AccelerateDecelerateInterpolator());

        l1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                paint.setAlpha((Integer) animation.getAnimatedValue());
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        });
        l1.setTarget(this);
        l1.start();
    }
}
