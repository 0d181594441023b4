package mobi.alriro.lib.filter.gpu.father;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * A picture filter, run on the CPU: it turns a frame into the filtered frame. The base passes
 * the frame through, or maps its colours by a colour matrix when it has one.
 */
public class GPUImageFilter {
    private final ColorMatrix matrix;

    public GPUImageFilter() {
        this(null);
    }

    public GPUImageFilter(ColorMatrix matrix) {
        this.matrix = matrix;
    }

    /** The filtered frame: the source itself or a new bitmap; null stays null. */
    public Bitmap apply(Bitmap source) {
        if (matrix == null || source == null) {
            return source;
        }
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        return out;
    }
}
