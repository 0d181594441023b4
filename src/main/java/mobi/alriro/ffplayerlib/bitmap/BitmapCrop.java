/*
 * Makes a square thumbnail from a content URI in two decodes: the first reads only the bounds, the
 * second decodes at a power-of-two subsample, then the centre square is cut and scaled to the
 * asked size.
 */
package mobi.alriro.ffplayerlib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Square icons of pictures. */
public class BitmapCrop {
    /** The centre square of the picture, size by size pixels; null when it cannot be read. */
    public static Bitmap cropBitmap(Context context, Uri uri, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        int side = Math.min(options.outWidth, options.outHeight);
        // No usable bounds were read, so the picture cannot be decoded.
        if (side <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the subsample while the subsampled side stays at least size: side 1000 and size
        // 200 stop at 4, decoding a 250 side that is then scaled down.
        while (side / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        Bitmap full = decode(context, uri, options);
        if (full == null) {
            return null;
        }
        int square = Math.min(full.getWidth(), full.getHeight());
        Bitmap cropped = Bitmap.createBitmap(full, (full.getWidth() - square) / 2, (full.getHeight() - square) / 2, square, square);
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, size, size, true);
        // createBitmap and createScaledBitmap can hand back their input, so only a distinct source
        // is recycled.
        if (cropped != full) {
            full.recycle();
        }
        if (scaled != cropped) {
            cropped.recycle();
        }
        return scaled;
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
