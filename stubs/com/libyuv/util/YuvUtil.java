package com.libyuv.util;

/**
 * Stand-in for the app-level libyuv wrapper (no artifact has this API), in plain Java. Packed I420
 * here is the Y plane (w×h) then U and V planes of (w/2)×(h/2), rounded down, so it fits in
 * w*h*3/2 bytes; colours use the BT.601 video-range formulas. RGB_565 pixels are 16-bit
 * little-endian (low byte first), as Android's Bitmap buffers hold them.
 */
public class YuvUtil {
    /** Scales the three planes of a stride-wide frame into one packed I420 buffer (point sampling; mode 0 only). */
    public static void compressI420(byte[] y, byte[] u, byte[] v, int yStride, int srcHeight,
                                    byte[] dstI420, int dstWidth, int dstHeight, int mode) {
        int cw = dstWidth / 2;
        int ch = dstHeight / 2;
        scalePlane(y, yStride, srcHeight, dstI420, 0, dstWidth, dstHeight);
        scalePlane(u, yStride / 2, srcHeight / 2, dstI420, dstWidth * dstHeight, cw, ch);
        scalePlane(v, yStride / 2, srcHeight / 2, dstI420, dstWidth * dstHeight + cw * ch, cw, ch);
    }

    private static void scalePlane(byte[] src, int srcW, int srcH, byte[] dst, int offset, int dstW, int dstH) {
        for (int row = 0; row < dstH; row++) {
            int srcRow = (int) ((long) row * srcH / dstH) * srcW;
            for (int col = 0; col < dstW; col++) {
                dst[offset + row * dstW + col] = src[srcRow + (int) ((long) col * srcW / dstW)];
            }
        }
    }

    public static void I420Torgb565(byte[] i420, byte[] dstRgb565, int width, int height) {
        int cw = width / 2;
        int ch = height / 2;
        int uOffset = width * height;
        int vOffset = uOffset + cw * ch;
        for (int row = 0; row < height; row++) {
            int cRow = Math.min(row / 2, ch - 1) * cw;
            for (int col = 0; col < width; col++) {
                int c = cRow + Math.min(col / 2, cw - 1);
                int yy = 298 * ((i420[row * width + col] & 0xff) - 16);
                int d = (i420[uOffset + c] & 0xff) - 128;
                int e = (i420[vOffset + c] & 0xff) - 128;
                int r = clamp((yy + 409 * e + 128) >> 8);
                int g = clamp((yy - 100 * d - 208 * e + 128) >> 8);
                int b = clamp((yy + 516 * d + 128) >> 8);
                int pixel = (r >> 3) << 11 | (g >> 2) << 5 | (b >> 3);
                int o = 2 * (row * width + col);
                dstRgb565[o] = (byte) pixel;
                dstRgb565[o + 1] = (byte) (pixel >> 8);
            }
        }
    }

    public static void rgb565ToI420(byte[] srcRgb565, byte[] dstI420, int srcStrideBytes, int width, int height) {
        int cw = width / 2;
        int ch = height / 2;
        int uOffset = width * height;
        int vOffset = uOffset + cw * ch;
        int[] rgb = new int[3];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                readRgb(srcRgb565, row * srcStrideBytes + col * 2, rgb);
                dstI420[row * width + col] = (byte) (((66 * rgb[0] + 129 * rgb[1] + 25 * rgb[2] + 128) >> 8) + 16);
            }
        }
        // Each chroma sample comes from the mean colour of its 2×2 block.
        for (int row = 0; row < ch; row++) {
            for (int col = 0; col < cw; col++) {
                int r = 0, g = 0, b = 0;
                for (int k = 0; k < 4; k++) {
                    readRgb(srcRgb565, (2 * row + k / 2) * srcStrideBytes + (2 * col + k % 2) * 2, rgb);
                    r += rgb[0];
                    g += rgb[1];
                    b += rgb[2];
                }
                r /= 4;
                g /= 4;
                b /= 4;
                dstI420[uOffset + row * cw + col] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                dstI420[vOffset + row * cw + col] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
            }
        }
    }

    private static void readRgb(byte[] src, int offset, int[] rgb) {
        int p = (src[offset] & 0xff) | (src[offset + 1] & 0xff) << 8;
        int r = p >> 11 & 0x1f;
        int g = p >> 5 & 0x3f;
        int b = p & 0x1f;
        rgb[0] = r << 3 | r >> 2;
        rgb[1] = g << 2 | g >> 4;
        rgb[2] = b << 3 | b >> 2;
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : Math.min(c, 255);
    }
}
