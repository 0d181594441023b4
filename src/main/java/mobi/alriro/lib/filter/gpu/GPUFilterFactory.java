/*
 * Maps each filter type to a filter that works on bitmaps on the CPU. Tone types become a single
 * colour matrix through tone. Effects wrap either a PixelOp, which reads the frame into an int
 * array and writes a new one, or a CanvasOp, which draws the source onto a blank bitmap of the
 * same size. Each wrapped filter keeps its own frame counter, raised on every non-null apply, so
 * animated effects step once per frame, and one instance shared by two streams advances for both.
 */
package mobi.alriro.lib.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

import java.util.Random;

import imagekit.core.util.filter.blur.impl.BlurProcessor;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;

/**
 * Makes the filter a filter type names, in the plainest CPU form: colour matrices for the tones,
 * and pixel or canvas work for the effects. Animated effects move on with every frame filtered.
 */
public class GPUFilterFactory {
    /**
     * Pixels are packed ARGB ints in row order at y*w+x; out starts as all zeros, so each entry
     * the op leaves unset becomes transparent black.
     */
    private interface PixelOp {
        void run(int[] in, int[] out, int w, int h, int frame);
    }

    /**
     * Draws onto a canvas over a blank bitmap the size of src; the paint has bitmap filtering and
     * may be given a colour filter.
     */
    private interface CanvasOp {
        void draw(Canvas canvas, Bitmap src, int w, int h, int frame, Paint paint);
    }

    /**
     * The context is used only by the blur; a null type throws, since Java cannot switch on a null
     * enum.
     */
    public static GPUImageFilter createFilterForType(Context context, GPUFilterType type) {
        switch (type) {
            case TONE_NATURAL: return tone(1.05f, 1.05f, 1.0f, 0, 1.1f);
            case TONE_BLUE: return tone(0.9f, 1f, 1.2f, 10, 1f);
            case TONE_HULK: return tone(0.85f, 1.15f, 0.85f, 0, 0.9f);
            case TONE_ONCE: return tone(1.1f, 1f, 0.8f, 10, 0.4f);
            case TONE_PINK: return tone(1.15f, 0.95f, 1.05f, 15, 1f);
            case TONE_PURE: return tone(1f, 1f, 1f, 25, 0.8f);
            case TONE_ROMANCE: return tone(1.1f, 0.95f, 0.95f, 10, 1.1f);
            case TONE_WARM: return tone(1.15f, 1.05f, 0.85f, 0, 1f);
            case TONE_YELLOW: return tone(1.1f, 1.1f, 0.75f, 5, 1f);
            case TONE_YOUNG: return tone(1.05f, 1.05f, 1.05f, 10, 1.3f);
            case DREAM: return tone(0.85f, 0.85f, 0.9f, 45, 0.8f);
            case MISS: return tone(0.9f, 0.9f, 0.9f, 20, 0.3f);
            case SPOOKY: return tone(0.6f, 0.9f, 0.6f, -10, 0.2f);
            case VIDEO_GRAY: return tone(1, 1, 1, 0, 0);
            case VIDEO_INVERT:
                // Each channel becomes 255 minus itself and alpha is kept; for example, red 200
                // becomes 55.
                return new GPUImageFilter(new ColorMatrix(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0}));
            case RED_COLOR_INVERT:
                // The negative of the grey picture, in red only.
                return new GPUImageFilter(new ColorMatrix(new float[]{-0.3f, -0.59f, -0.11f, 0, 255, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0}));
            case VIDEO_DUOTONE:
                // Grey from a dark blue to a pink.
                return new GPUImageFilter(new ColorMatrix(new float[]{0.27f, 0.53f, 0.1f, 0, 30, 0.1f, 0.2f, 0.04f, 0, 40,
                        0.08f, 0.16f, 0.03f, 0, 110, 0, 0, 0, 1, 0}));
            // The hue turns 12 degrees per frame, a full turn every 30 frames; the psychedelic
            // case below turns 40 degrees per frame and saturates more.
            case VIDEO_RAINBOW: return canvas((c, s, w, h, f, p) -> hue(c, s, p, f * 12, 1.3f));
            case PSYCHEDLIC: return canvas((c, s, w, h, f, p) -> hue(c, s, p, f * 40, 2.5f));
            case DISCO: return canvas((c, s, w, h, f, p) -> {
                c.drawBitmap(s, 0, 0, p);
                // A translucent colour whose hue steps 60 degrees per frame, repeating every six
                // frames, is laid over the frame.
                c.drawColor(Color.HSVToColor(90, new float[]{f * 60 % 360, 1, 1}));
            });
            case LIGHTNING: return canvas((c, s, w, h, f, p) -> {
                c.drawBitmap(s, 0, 0, p);
                // Flashes white on two frames of every eight, those whose counter is 0 or 1 modulo
                // 8.
                if (f % 8 < 2) {
                    c.drawColor(Color.argb(150, 255, 255, 255));
                }
            });
            // The x offset cycles through -1, 0 and +1 fortieths of the width over three frames,
            // and the y offset through 0 and one fortieth of the height over two; edges left
            // uncovered stay transparent.
            case VIDEO_SHADER: return canvas((c, s, w, h, f, p) -> c.drawBitmap(s, (f % 3 - 1) * w / 40f, (f % 2) * h / 40f, p));
            case SCALE_ANIM: return canvas((c, s, w, h, f, p) -> {
                // The zoom about the centre swings between 1 and 1.15 as |sin(f/6)|, which repeats
                // about every 19 frames.
                float z = 1 + 0.15f * (float) Math.abs(Math.sin(f / 6.0));
                c.scale(z, z, w / 2f, h / 2f);
                c.drawBitmap(s, 0, 0, p);
            });
            case VIDEO_SWIRL_BULGE_ANIM: return canvas((c, s, w, h, f, p) -> {
                // A round lens in the middle magnifies, its size breathing.
                c.drawBitmap(s, 0, 0, p);
                // The radius runs from 0.2 to 0.3 of the shorter side, for example 160 to 240 on a
                // 1000 by 800 frame; the clip is set before the scale, so the circle stays in view
                // coordinates.
                float r = Math.min(w, h) * (0.2f + 0.1f * (float) Math.abs(Math.sin(f / 8.0)));
                android.graphics.Path lens = new android.graphics.Path();
                lens.addCircle(w / 2f, h / 2f, r, android.graphics.Path.Direction.CW);
                c.clipPath(lens);
                c.scale(1.6f, 1.6f, w / 2f, h / 2f);
                c.drawBitmap(s, 0, 0, p);
            });
            // Two rows by two columns; the three-grid case is one row of three cells.
            case FOUR_GRID: return grid(2, 2);
            case THREE_GRID_FILTER: return grid(1, 3);
            case SCREEN: return canvas((c, s, w, h, f, p) -> {
                // The left half, and its mirror on the right.
                c.drawBitmap(s, 0, 0, p);
                // The scale mirrors about x = w/2, so the clip set after it, in mirrored
                // coordinates, selects the right half of the view, where the flipped left half is
                // drawn.
                c.scale(-1, 1, w / 2f, 0);
                c.clipRect(0, 0, w / 2f, h);
                c.drawBitmap(s, 0, 0, p);
            });
            case SPOTLIGHT: return canvas((c, s, w, h, f, p) -> {
                c.drawBitmap(s, 0, 0, p);
                Paint dark = new Paint();
                // Darkening begins halfway out and reaches its full colour at 0.6 of the longer
                // side; RadialGradient rejects a zero radius, hence the minimum of 1.
                dark.setShader(new RadialGradient(w / 2f, h / 2f, Math.max(1, Math.max(w, h) * 0.6f),
                        new int[]{Color.TRANSPARENT, Color.TRANSPARENT, 0xe0000000}, new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP));
                c.drawRect(0, 0, w, h, dark);
            });
            case VIDEO_BLUR: return new GPUImageFilter() {
                @Override
                public Bitmap apply(Bitmap source) {
                    // Overrides apply directly, so it uses no colour matrix and keeps no frame
                    // counter.
                    return BlurProcessor.blur(context, source, 4);
                }
            };
            case VIDEO_SCANLINES: return pixels((in, out, w, h, f) -> {
                for (int i = 0; i < in.length; i++) {
                    // Rows 0 and 1 of every four are kept, and rows 2 and 3 are halved: shifting
                    // right by one and masking with 0x7f7f7f halves each channel without bits
                    // crossing channels, then alpha is set opaque, so 0xffc08040 becomes
                    // 0xff604020.
                    out[i] = (i / w) % 4 < 2 ? in[i] : (in[i] >> 1 & 0x7f7f7f) | 0xff000000;
                }
            });
            // The red and blue offset is a sixtieth of the width, at least one pixel; a width of
            // 600 gives 10.
            case VIDEO_RGB: case VIDEO_GLITCHER: return pixels((in, out, w, h, f) -> split(in, out, w, h, Math.max(1, w / 60), 0));
            // Passing f+1 keeps the wave from being 0, which split reads as no wave.
            case WARP_RGB: return pixels((in, out, w, h, f) -> split(in, out, w, h, Math.max(1, w / 80), f + 1));
            case VIDEO_WOBBLE: return pixels((in, out, w, h, f) -> {
                for (int y = 0; y < h; y++) {
                    // Each row slides by up to a fiftieth of the width along a sine of its row
                    // index that moves 4 rows per frame; clampI repeats the edge pixel rather than
                    // reading into the next row.
                    int shift = (int) Math.round(Math.sin((y + f * 4) / 12.0) * w / 50.0);
                    for (int x = 0; x < w; x++) {
                        out[y * w + x] = in[y * w + clampI(x + shift, w)];
                    }
                }
            });
            case VIDEO_BAD_TV: case BURR: return pixels((in, out, w, h, f) -> {
                // Grain; bad TV also jolts some rows sideways.
                Random random = new Random(f);
                for (int y = 0; y < h; y++) {
                    // About one row in twelve jolts, by 0 to a tenth of the width; the +1 keeps
                    // nextInt's bound positive on narrow frames. For BURR the && short-circuits,
                    // so no shift values are drawn.
                    int shift = type == GPUFilterType.VIDEO_BAD_TV && random.nextInt(12) == 0 ? random.nextInt(w / 10 + 1) : 0;
                    for (int x = 0; x < w; x++) {
                        int c = in[y * w + clampI(x + shift, w)];
                        // The same noise, from -30 to 30, is added to each channel and clamped by
                        // ch; alpha is set opaque.
                        int n = random.nextInt(61) - 30;
                        out[y * w + x] = 0xff000000 | ch(c >> 16, n) << 16 | ch(c >> 8, n) << 8 | ch(c, n);
                    }
                }
            });
            case VIDED_MEIT: return pixels((in, out, w, h, f) -> {
                for (int i = 0; i < in.length; i++) {
                    // Weighted grey above 110 becomes opaque white, and anything else opaque
                    // black.
                    out[i] = gray(in[i]) > 110 ? Color.WHITE : Color.BLACK;
                }
            });
            case VIDEO_SOBELW_EDGE: return pixels((in, out, w, h, f) -> {
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        // Sobel kernels over grey, where off-frame neighbours repeat the border;
                        // the magnitude is capped at 255, so a vertical step from 0 to 255 gives
                        // gx = 4*255 = 1020 and m = 255.
                        int gx = g(in, w, h, x + 1, y - 1) + 2 * g(in, w, h, x + 1, y) + g(in, w, h, x + 1, y + 1)
                                - g(in, w, h, x - 1, y - 1) - 2 * g(in, w, h, x - 1, y) - g(in, w, h, x - 1, y + 1);
                        int gy = g(in, w, h, x - 1, y + 1) + 2 * g(in, w, h, x, y + 1) + g(in, w, h, x + 1, y + 1)
                                - g(in, w, h, x - 1, y - 1) - 2 * g(in, w, h, x, y - 1) - g(in, w, h, x + 1, y - 1);
                        int m = Math.min(255, (int) Math.sqrt(gx * gx + gy * gy));
                        out[y * w + x] = Color.rgb(m, m, m);
                    }
                }
            });
            default:
                return new GPUImageNoFilter();
        }
    }

    /** Channel gains, a brightness offset and a saturation. */
    private static GPUImageFilter tone(float r, float g, float b, float offset, float saturation) {
        // postConcat runs the gains and offset after the saturation. Saturation 0 gives grey, 1
        // keeps the colour, and more than 1 strengthens it; with gain 1.1 and offset 10, a red of
        // 100 becomes 120.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        matrix.postConcat(new ColorMatrix(new float[]{r, 0, 0, 0, offset, 0, g, 0, 0, offset, 0, 0, b, 0, offset, 0, 0, 0, 1, 0}));
        return new GPUImageFilter(matrix);
    }

    /**
     * Sets the colour filter on the paint that canvas() creates fresh for each apply, so the
     * filter does not carry over to the next frame.
     */
    private static void hue(Canvas canvas, Bitmap src, Paint paint, float degrees, float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        ColorMatrix rotate = new ColorMatrix();
        rotate.setRotate(0, degrees % 360);
        rotate.setRotate(1, degrees % 360);
        rotate.setRotate(2, degrees % 360);
        matrix.postConcat(rotate);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(src, 0, 0, paint);
    }

    /** The whole picture shrunk into each cell of a grid of rows by columns. */
    private static GPUImageFilter grid(int rows, int columns) {
        return canvas((c, s, w, h, f, p) -> {
            for (int r = 0; r < rows; r++) {
                for (int col = 0; col < columns; col++) {
                    // Integer cell edges make neighbouring cells meet exactly; a width of 100 over
                    // 3 columns gives 0 to 33, 33 to 66 and 66 to 100.
                    c.drawBitmap(s, null, new Rect(col * w / columns, r * h / rows, (col + 1) * w / columns, (r + 1) * h / rows), p);
                }
            }
        });
    }

    /** Red from the right and blue from the left; a wave bends the split row by row. */
    private static void split(int[] in, int[] out, int w, int h, int d, int wave) {
        for (int y = 0; y < h; y++) {
            // Without a wave every row shifts by d; with one, rows shift by up to 2d either way
            // along a sine that moves 3 rows per frame, so d = 10 gives -20 to 20.
            int s = wave == 0 ? d : (int) Math.round(d * 2 * Math.sin((y + wave * 3) / 10.0));
            for (int x = 0; x < w; x++) {
                int i = y * w;
                // Red is read s pixels to the right, green in place and blue s pixels to the left,
                // clamped at the edges; alpha is set opaque.
                out[i + x] = 0xff000000 | (in[i + clampI(x + s, w)] & 0xff0000) | (in[i + x] & 0xff00) | (in[i + clampI(x - s, w)] & 0xff);
            }
        }
    }

    private static GPUImageFilter pixels(PixelOp op) {
        return new GPUImageFilter() {
            private int frame;

            @Override
            public Bitmap apply(Bitmap source) {
                if (source == null) {
                    return null;
                }
                int w = source.getWidth();
                int h = source.getHeight();
                int[] in = new int[w * h];
                int[] out = new int[w * h];
                source.getPixels(in, 0, w, 0, 0, w, h);
                // frame++ passes the count before raising it, so the first frame sees 0; a null
                // source returns early without counting.
                op.run(in, out, w, h, frame++);
                return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
            }
        };
    }

    private static GPUImageFilter canvas(CanvasOp op) {
        return new GPUImageFilter() {
            private int frame;

            @Override
            public Bitmap apply(Bitmap source) {
                if (source == null) {
                    return null;
                }
                // The new bitmap starts transparent, so whatever the op leaves undrawn stays
                // transparent.
                Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                op.draw(new Canvas(out), source, source.getWidth(), source.getHeight(), frame++, new Paint(Paint.FILTER_BITMAP_FLAG));
                return out;
            }
        };
    }

    private static int gray(int c) {
        // Weights are 30, 59 and 11 per hundred, and integer division floors, so white gives 255
        // and pure red 255 gives 76.
        return (30 * (c >> 16 & 0xff) + 59 * (c >> 8 & 0xff) + 11 * (c & 0xff)) / 100;
    }

    private static int g(int[] px, int w, int h, int x, int y) {
        // Clamping before indexing makes neighbours outside the frame repeat the border pixel.
        return gray(px[clampI(y, h) * w + clampI(x, w)]);
    }

    private static int clampI(int v, int size) {
        // Clamps into 0 to size-1; for example, -3 gives 0 and size+2 gives size-1.
        return v < 0 ? 0 : Math.min(v, size - 1);
    }

    private static int ch(int c, int noise) {
        // Only the low 8 bits count as the channel, so callers pass c already shifted without
        // masking; the sum is clamped to 0 to 255.
        return Math.max(0, Math.min(255, (c & 0xff) + noise));
    }
}
