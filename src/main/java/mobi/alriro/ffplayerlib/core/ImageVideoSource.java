/*
 * Reads only the picture's bounds when built, to fix a frame size that fits 720 px on the longest
 * side, with both sides even and at least 2. The full picture is decoded on the first frame
 * request, scaled to that size, turned into I420 once and cached. Every later frame read copies
 * those same cached planes.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A still picture shown as a video: the same frame at 25 frames a second, for as long as its part
 * lasts. Frames are the picture scaled to fit 720 px, with even sides.
 */
public class ImageVideoSource extends VideoSource {
    private static final int MAX_FRAME_SIDE = 720;
    private int imageWidth;
    private int imageHeight;
    private byte[] i420;

    public ImageVideoSource(String path) {
        this.path = path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        imageWidth = Math.max(options.outWidth, 0);
        imageHeight = Math.max(options.outHeight, 0);
        // The scale is capped at 1, so small pictures are never enlarged. Max(1, ...) keeps a
        // zero-size, unreadable picture from dividing by zero. Example: 1920x1080 gives 720/1920 =
        // 0.375, so 720x405.
        float scale = Math.min(1f, (float) MAX_FRAME_SIDE / Math.max(1, Math.max(imageWidth, imageHeight)));
        // Clearing the low bit makes each side even, as I420's half-size chroma planes need: 405
        // becomes 404.
        width = Math.max(2, Math.round(imageWidth * scale) & ~1);
        height = Math.max(2, Math.round(imageHeight * scale) & ~1);
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getFrameWidth() {
        return width;
    }

    public int getFrameHeight() {
        return height;
    }

    /** The picture scaled to the size, or null when it cannot be read. */
    public Bitmap getThumbnail(int thumbWidth, int thumbHeight) {
        Bitmap picture = decode(Math.max(thumbWidth, thumbHeight));
        if (picture == null) {
            return null;
        }
        Bitmap thumb = Bitmap.createScaledBitmap(picture, thumbWidth, thumbHeight, true);
        // createScaledBitmap can hand back the same bitmap when the size already matches;
        // recycling it then would spoil the returned thumbnail.
        if (thumb != picture) {
            picture.recycle();
        }
        return thumb;
    }

    private Bitmap decode(int side) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the subsample while the decoded side would still reach the side asked for.
        // Example: 4000 px against 720 gives 2, then 4, and stops at 8 since 500 < 720, so about
        // 1000 px is decoded.
        while (Math.max(imageWidth, imageHeight) / (options.inSampleSize * 2) >= side) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /** The picture's frame in I420 (BT.601), made once. */
    private synchronized byte[] frame() {
        if (i420 == null) {
            // Allocated before decoding, so an unreadable picture caches a zeroed buffer and is
            // not decoded again.
            i420 = new byte[width * height * 3 / 2];
            Bitmap picture = decode(Math.max(width, height));
            if (picture != null) {
                Bitmap scaled = Bitmap.createScaledBitmap(picture, width, height, true);
                int[] argb = new int[width * height];
                scaled.getPixels(argb, 0, width, 0, 0, width, height);
                if (scaled != picture) {
                    scaled.recycle();
                }
                picture.recycle();
                toI420(argb, i420, width, height);
            }
        }
        return i420;
    }

    private static void toI420(int[] argb, byte[] out, int w, int h) {
        int u = w * h;
        int v = u + u / 4;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                // BT.601 limited-range integer luma; the +128 rounds before the shift by 8.
                out[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma is taken from the top-left pixel of each 2x2 block, not averaged.
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int i = (y / 2) * (w / 2) + x / 2;
                    out[u + i] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    out[v + i] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    @Override
    public void readYuvFrame(byte[][] planes) {
        VideoSource.copyPlanes(frame(), width, height, planes);
    }

    /** Fills the player's own planes with the picture. */
    public void setFrameData(byte[][] planes) {
        readYuvFrame(planes);
    }
}
