package mobi.alriro.lib.filter.gpu.normal;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * The input of a filter chain: a planar YUV 4:2:0 frame (BT.601 video range), turned into an
 * RGB picture whatever it is given.
 */
public class GPUImageYUV420PFilter extends GPUImageFilter {
    private final byte[][] planes = new byte[3][0];
    private int stride;
    private int width;
    private int height;

    /** The texture units and samplers name where the planes went on the GPU; the CPU needs none. */
    public GPUImageYUV420PFilter(int textureY, int textureU, int textureV, int samplerY, int samplerU, int samplerV) {
    }

    /** Copies the planes: Y is stride wide, U and V half of it, as a texture upload would. */
    public synchronized void setYuvData(ByteBuffer[] yuv, int stride, int width, int height) {
        for (int i = 0; i < 3; i++) {
            ByteBuffer plane = yuv[i].duplicate();
            plane.rewind();
            if (planes[i].length != plane.remaining()) {
                planes[i] = new byte[plane.remaining()];
            }
            plane.get(planes[i]);
        }
        this.stride = stride;
        this.width = width;
        this.height = height;
    }

    public synchronized boolean hasFrame() {
        return width > 0 && height > 0;
    }

    @Override
    public synchronized Bitmap apply(Bitmap ignored) {
        if (!hasFrame()) {
            return null;
        }
        int[] argb = new int[width * height];
        int cStride = (stride + 1) / 2;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int c = (row / 2) * cStride + col / 2;
                int y = 298 * ((at(0, row * stride + col)) - 16);
                int d = at(1, c) - 128;
                int e = at(2, c) - 128;
                argb[row * width + col] = 0xff000000 | clamp((y + 409 * e + 128) >> 8) << 16
                        | clamp((y - 100 * d - 208 * e + 128) >> 8) << 8 | clamp((y + 516 * d + 128) >> 8);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private int at(int plane, int i) {
        return i < planes[plane].length ? planes[plane][i] & 0xff : plane == 0 ? 16 : 128;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(v, 255);
    }
}
