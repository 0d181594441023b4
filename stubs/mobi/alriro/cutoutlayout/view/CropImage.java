package mobi.alriro.cutoutlayout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import cutout.shape.lib.path.ShapePath;

/** Stand-in for the maker's cut-out library (not served): cuts a bitmap to an oval or a shape; outside becomes transparent. */
public class CropImage {
    public static Bitmap cropOval(Bitmap src) {
        Path oval = new Path();
        oval.addOval(new RectF(0, 0, src.getWidth(), src.getHeight()), Path.Direction.CW);
        return cut(src, oval);
    }

    /** The shape outline stretched over the whole bitmap; with no loaded outline the bitmap is returned as it is. */
    public static Bitmap cropShape(Context context, Bitmap src, ShapePath shapePath) {
        Path outline = shapePath == null ? null : shapePath.getPath(new RectF(0, 0, src.getWidth(), src.getHeight()));
        return outline == null ? src : cut(src, outline);
    }

    private static Bitmap cut(Bitmap src, Path outline) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawPath(outline, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, paint);
        return out;
    }
}
