package mobi.alriro.ffplayerlib.tools;

/**
 * Tells whether the encoder can make a video of a size. The H.264 encoder here takes even sides
 * up to 4096 and at most 4096 x 2304 pixels (level 5.1 bounds).
 */
public class SizeChecker {
    private static final int MAX_SIDE = 4096;
    private static final int MAX_PIXELS = 4096 * 2304;

    public boolean isSizeSupported(int width, int height) {
        return width > 0 && height > 0 && width % 2 == 0 && height % 2 == 0
                && width <= MAX_SIDE && height <= MAX_SIDE && (long) width * height <= MAX_PIXELS;
    }

    /** Nothing is held open. */
    public void release() {
    }
}
