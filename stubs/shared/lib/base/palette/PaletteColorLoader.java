package shared.lib.base.palette;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the maker's palette helper (not served): loads a drawable on a worker thread, takes
 * the average colour of its visible pixels (weighted by alpha) and calls back on the main thread (not at all if there is no such drawable).
 */
public class PaletteColorLoader {
    private static final int SAMPLE = 32;
    private static PaletteColorLoader instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnColorLoadedListener {
        void onColorLoaded(Drawable resource, int color);
    }

    public static synchronized PaletteColorLoader getInstance() {
        if (instance == null) {
            instance = new PaletteColorLoader();
        }
        return instance;
    }

    public void loadColor(Resources res, int drawableRes, OnColorLoadedListener listener) {
        new Thread(() -> {
            Drawable drawable;
            try {
                drawable = res.getDrawable(drawableRes, null);
            } catch (Resources.NotFoundException e) {
                return;
            }
            int color = averageColor(drawable);
            mainHandler.post(() -> listener.onColorLoaded(drawable, color));
        }).start();
    }

    private static int averageColor(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(SAMPLE, SAMPLE, Bitmap.Config.ARGB_8888);
        Drawable copy = drawable.getConstantState() != null ? drawable.getConstantState().newDrawable() : drawable;
        copy.setBounds(0, 0, SAMPLE, SAMPLE);
        copy.draw(new Canvas(bitmap));
        int[] pixels = new int[SAMPLE * SAMPLE];
        bitmap.getPixels(pixels, 0, SAMPLE, 0, 0, SAMPLE, SAMPLE);
        bitmap.recycle();
        long r = 0, g = 0, b = 0, weight = 0;
        for (int p : pixels) {
            int a = Color.alpha(p);
            r += (long) Color.red(p) * a;
            g += (long) Color.green(p) * a;
            b += (long) Color.blue(p) * a;
            weight += a;
        }
        if (weight == 0) {
            return Color.TRANSPARENT;
        }
        return Color.rgb((int) (r / weight), (int) (g / weight), (int) (b / weight));
    }
}
