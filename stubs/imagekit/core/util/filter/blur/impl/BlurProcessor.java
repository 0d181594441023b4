package imagekit.core.util.filter.blur.impl;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the maker's image kit (not served): a box blur in plain Java. Each pixel becomes
 * the mean of the (2r+1) pixels around it, first along rows, then along columns; edges repeat.
 */
public class BlurProcessor {
    public static Bitmap blur(Context context, Bitmap src, float radius) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int r = Math.max(0, Math.round(radius));
        if (r > 0) {
            int[] tmp = new int[w * h];
            boxPass(pixels, tmp, w, h, 1, w, r);
            boxPass(tmp, pixels, h, w, w, 1, r);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Blurs lines of length len (count of them) from in to out: pixel i of line j is at
     * j * lineStep + i * step. A running sum per channel slides along each line.
     */
    private static void boxPass(int[] in, int[] out, int len, int count, int step, int lineStep, int r) {
        int div = 2 * r + 1;
        for (int j = 0; j < count; j++) {
            int base = j * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int k = -r; k <= r; k++) {
                int p = in[base + clamp(k, len) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | (b / div);
                int add = in[base + clamp(i + r + 1, len) * step];
                int sub = in[base + clamp(i - r, len) * step];
                a += (add >>> 24) - (sub >>> 24);
                red += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                b += (add & 0xff) - (sub & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : Math.min(i, len - 1);
    }
}
