package lib.bitmap.crop.callback;

import android.graphics.Bitmap;

/** Stand-in for the maker's crop library callback (not served): receives a finished bitmap. */
public interface OnBitmapCropListener {
    void onBitmapCropFinish(Bitmap bitmap);
}
