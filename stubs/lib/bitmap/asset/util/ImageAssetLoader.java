package lib.bitmap.asset.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the maker's bitmap helper, which is not served: decodes asset and resource
 * bitmaps (sample = BitmapFactory.Options.inSampleSize), rounds corners, and releases the bitmap
 * an ImageView holds. The callers name it under several method names; each is one of these.
 */
public final class ImageAssetLoader {
    private ImageAssetLoader() {
    }

    public static Bitmap loadAssetBitmap(Resources res, String assetPath, int sample) {
        if (res == null || assetPath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, sample);
        try (InputStream in = res.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap loadAssetBitmap(Resources res, String assetPath) {
        return loadAssetBitmap(res, assetPath, 1);
    }

    public static Bitmap loadSampledAssetBitmap(Resources res, String assetPath, int sample) {
        return loadAssetBitmap(res, assetPath, sample);
    }

    public static Bitmap load(Resources res, String assetPath) {
        return loadAssetBitmap(res, assetPath, 1);
    }

    public static Bitmap load(Resources res, String assetPath, int sample) {
        return loadAssetBitmap(res, assetPath, sample);
    }

    public static Bitmap loadBitmap(Resources res, String assetPath) {
        return loadAssetBitmap(res, assetPath, 1);
    }

    public static Bitmap loadBitmap(Resources res, String assetPath, int sample) {
        return loadAssetBitmap(res, assetPath, sample);
    }

    public static Bitmap loadBitmapFromAsset(Resources res, String assetPath) {
        return loadAssetBitmap(res, assetPath, 1);
    }

    public static Bitmap loadBitmapFromAsset(Resources res, String assetPath, int sample) {
        return loadAssetBitmap(res, assetPath, sample);
    }

    public static Bitmap loadResBitmap(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }

    public static Bitmap loadBitmapFromRes(Resources res, int resId) {
        return loadResBitmap(res, resId);
    }

    public static Bitmap getBitmapFromResource(Resources res, int resId) {
        return loadResBitmap(res, resId);
    }

    public static Bitmap loadBitmap(Resources res, int resId) {
        return loadResBitmap(res, resId);
    }

    /** A new bitmap with corners rounded to radiusPx; the source is left as it is. */
    public static Bitmap roundBitmap(Bitmap src, int radiusPx) {
        if (src == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radiusPx, radiusPx, paint);
        return out;
    }

    /** Takes the bitmap out of the view, clears the view and recycles the bitmap. */
    public static void recycleImageView(ImageView view) {
        if (view == null) {
            return;
        }
        Drawable drawable = view.getDrawable();
        view.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public static void recycle(ImageView view) {
        recycleImageView(view);
    }

    public static void clearImage(ImageView view) {
        recycleImageView(view);
    }

    public static void clear(ImageView view) {
        recycleImageView(view);
    }
}
