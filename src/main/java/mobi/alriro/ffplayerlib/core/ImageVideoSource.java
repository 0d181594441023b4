package mobi.alriro.ffplayerlib.core;

import android.graphics.BitmapFactory;

/**
 * A still picture shown as a video: the same frame at 25 frames a second, for as long as its part
 * lasts. Frames are the picture scaled to fit 720 px, with even sides.
 */
public class ImageVideoSource extends VideoSource {
    private static final int MAX_FRAME_SIDE = 720;
    private int imageWidth;
    private int imageHeight;

    public ImageVideoSource(String path) {
        this.path = path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        imageWidth = Math.max(options.outWidth, 0);
        imageHeight = Math.max(options.outHeight, 0);
        float scale = Math.min(1f, (float) MAX_FRAME_SIDE / Math.max(1, Math.max(imageWidth, imageHeight)));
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
}
