package cutout.shape.lib.path;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import lib.bitmap.asset.util.ImageAssetLoader;

/**
 * Stand-in for the maker's shape library (not served): the outline of a shape image (an asset)
 * as a Path. load() traces the image's opaque pixels (alpha at least half) into a region, on a
 * copy at most 200 px a side, and keeps the region's boundary; getPath stretches it over a rect.
 */
public class ShapePath {
    private static final int MAX_SIDE = 200;

    private final Context context;
    private final String imageFileName;
    private Path outline;
    private int width;
    private int height;

    public ShapePath(Context context, String imageFileName) {
        this.context = context;
        this.imageFileName = imageFileName;
    }

    public void load() {
        Bitmap image = ImageAssetLoader.loadAssetBitmap(context.getResources(), imageFileName);
        if (image == null) {
            return;
        }
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(image.getWidth(), image.getHeight()));
        Bitmap mask = scale < 1f ? Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                Math.max(1, Math.round(image.getHeight() * scale)), true) : image;
        width = mask.getWidth();
        height = mask.getHeight();
        int[] pixels = new int[width * height];
        mask.getPixels(pixels, 0, width, 0, 0, width, height);
        if (mask != image) {
            mask.recycle();
        }
        image.recycle();
        // Each run of opaque pixels in a row is added to the region as a one-pixel-high rect.
        Region region = new Region();
        for (int y = 0; y < height; y++) {
            int start = -1;
            for (int x = 0; x <= width; x++) {
                boolean opaque = x < width && pixels[y * width + x] >>> 24 >= 128;
                if (opaque && start < 0) {
                    start = x;
                } else if (!opaque && start >= 0) {
                    region.op(start, y, x, y + 1, Region.Op.UNION);
                    start = -1;
                }
            }
        }
        outline = region.isEmpty() ? null : region.getBoundaryPath();
    }

    /** The outline stretched over bounds, or null before a successful load(). */
    public Path getPath(RectF bounds) {
        if (outline == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, width, height), bounds, Matrix.ScaleToFit.FILL);
        Path path = new Path();
        outline.transform(matrix, path);
        return path;
    }
}
