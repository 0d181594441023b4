package mobi.alriro.ffplayerlib.core;

import android.content.res.Resources;
import android.graphics.Bitmap;

import lib.bitmap.asset.util.ImageAssetLoader;

/**
 * The watermark drawn over the video: its width and offsets as fractions of the background, and
 * the image.
 */
public class Watermark {
    private Bitmap bitmap;
    private float widthRatio;
    private float offsetX;
    private float offsetY;

    public void setImage(Resources res, String assetPath) {
        recycle();
        bitmap = ImageAssetLoader.loadAssetBitmap(res, assetPath);
    }

    /** Width as a fraction of the background width, then the x and y offsets as fractions of it. */
    public void setPosition(float widthRatio, float offsetX, float offsetY) {
        this.widthRatio = widthRatio;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Image width over height; 1 without an image. */
    public float getAspectRatio() {
        if (bitmap == null || bitmap.getHeight() == 0) {
            return 1;
        }
        return (float) bitmap.getWidth() / bitmap.getHeight();
    }

    public float getWidthRatio() {
        return widthRatio;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
