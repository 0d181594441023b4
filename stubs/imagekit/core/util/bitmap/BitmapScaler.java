package imagekit.core.util.bitmap;

import android.graphics.Bitmap;

/** Stand-in for the maker's image kit (not served): a filtered copy of a bitmap at a given size. */
public class BitmapScaler {
    public static Bitmap scale(Bitmap src, int width, int height) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
