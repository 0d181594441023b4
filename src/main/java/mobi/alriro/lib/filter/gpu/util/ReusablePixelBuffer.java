package mobi.alriro.lib.filter.gpu.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.nio.IntBuffer;

import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;

/**
 * An off-screen surface of a fixed size that one renderer draws into, frame after frame. The
 * pixels come out as Bitmap.copyPixelsToBuffer lays them, so copyPixelsFromBuffer takes them back.
 */
public class ReusablePixelBuffer {
    private final int width;
    private final int height;
    private final IntBuffer pixels;
    private Bitmap surface;
    private GPUImageRenderer renderer;

    public ReusablePixelBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        pixels = IntBuffer.allocate(width * height);
    }

    public void setRenderer(GPUImageRenderer renderer) {
        this.renderer = renderer;
    }

    /** Renders one frame, stretched to the surface (black without one), and returns its pixels. */
    public IntBuffer renderInBuffer() {
        if (surface == null) {
            surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        surface.eraseColor(Color.BLACK);
        Bitmap frame = renderer == null ? null : renderer.render();
        if (frame != null) {
            new Canvas(surface).drawBitmap(frame, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        pixels.rewind();
        surface.copyPixelsToBuffer(pixels);
        pixels.rewind();
        return pixels;
    }

    public void destroy() {
        if (surface != null) {
            surface.recycle();
            surface = null;
        }
        renderer = null;
    }
}
