/*
 * Plays an animated image asset over the video. On the first draw, load copies the asset into the
 * cache directory and decodes it with FFmpegFrameGrabber into ARGB bitmaps and their start times,
 * then deletes the copy. Later draws only find the frame for the elapsed time modulo the loop
 * length and stretch it over the rectangle from place. If nothing decodes, draw shows a rounded
 * white outline whose alpha pulses.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * An animated picture over the video: the frames of a GIF or WebP asset, read through FFmpeg and
 * played in a loop, stretched over the frame. Without the asset a plain rounded border pulses in
 * its place.
 */
public class GifFramePart extends FramePart {
    /**
     * Caps how many frames are decoded, and so how many bitmaps stay in memory; a longer animation
     * loops over its first 120 frames only.
     */
    private static final int MAX_FRAMES = 120;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Context context;
    private final String assetPath;
    /**
     * Null until load runs; after that it is a list, which is empty when the asset is missing or
     * fails to decode.
     */
    private List<Bitmap> frames;
    /** When each frame starts, ms into the loop. */
    private List<Long> starts = new ArrayList<>();
    /**
     * Length of one loop in ms: the last frame's start plus one average frame gap.
     */
    private long loopLength;

    public GifFramePart(int phoneWidth, Context context, String framePath, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(phoneWidth, startTime, endTime, viewWidth, viewHeight);
        this.context = context;
        this.assetPath = framePath;
    }

    @Override
    public void draw(Canvas canvas, long time) {
        // Decoding happens lazily on the first draw. load is synchronized, so concurrent draws
        // decode only once.
        load();
        long t = time - startTime;
        RectF place = place(t);
        if (frames.isEmpty()) {
            float unit = Math.min(frameWidth, frameHeight) / 20f;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(unit);
            paint.setColor(0xffffffff);
            // Alpha swings between 40 and 240, with a period of about 1.9 s (2π × 300 ms).
            paint.setAlpha(140 + (int) (100 * Math.sin(t / 300.0)));
            // The stroke is centered on the path, so insetting by its width keeps it inside the
            // frame.
            place.inset(unit, unit);
            canvas.drawRoundRect(place, unit * 2, unit * 2, paint);
            // Alpha and style are reset because the same paint draws bitmaps on later calls, and
            // those need full opacity.
            paint.setAlpha(255);
            paint.setStyle(Paint.Style.FILL);
            return;
        }
        // Position inside the loop; when loopLength is 0 the first frame is shown.
        long at = loopLength > 0 ? t % loopLength : 0;
        int i = 0;
        // Linear scan for the last frame whose start is at or before at. For example, starts 0,
        // 100, 200 with at = 150 give i = 1.
        while (i + 1 < starts.size() && starts.get(i + 1) <= at) {
            i++;
        }
        canvas.drawBitmap(frames.get(i), null, place, paint);
    }

    /** Where the picture goes at t ms into the part: the whole frame. */
    protected RectF place(long t) {
        return new RectF(0, 0, frameWidth, frameHeight);
    }

    /** Reads the asset's frames once; a missing or unreadable asset leaves none. */
    private synchronized void load() {
        // frames doubles as the loaded flag. It is set before any early return, so a failed load
        // is not retried.
        if (frames != null) {
            return;
        }
        frames = new ArrayList<>();
        starts = new ArrayList<>();
        if (context == null || assetPath == null) {
            return;
        }
        // The grabber is given a File, so the asset is first copied into the cache directory. The
        // hex hash of the whole path keeps assets with the same file name in different folders
        // apart.
        File copy = new File(context.getCacheDir(), "frame_" + Integer.toHexString(assetPath.hashCode()) + "_" + new File(assetPath).getName());
        try (InputStream in = context.getAssets().open(assetPath); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read signals the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // A missing or unreadable asset leaves frames empty, so draw falls back to the pulsing
            // outline.
            return;
        }
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(copy)) {
            // BGRA bytes read as little-endian ints come out as 0xAARRGGBB, the ARGB layout
            // Bitmap.createBitmap takes.
            grabber.setPixelFormat(avutil.AV_PIX_FMT_BGRA);
            grabber.start();
            Frame frame;
            long last = 0;
            while (frames.size() < MAX_FRAMES && (frame = grabber.grabImage()) != null) {
                int w = frame.imageWidth;
                int h = frame.imageHeight;
                int[] argb = new int[w * h];
                // duplicate gives its own position, so moving it row by row leaves the frame's
                // buffer position untouched.
                ByteBuffer data = ((ByteBuffer) frame.image[0]).duplicate().order(ByteOrder.LITTLE_ENDIAN);
                for (int row = 0; row < h; row++) {
                    // Rows may be padded, so each row starts at row × imageStride and only w
                    // pixels are copied from it.
                    data.position(row * frame.imageStride);
                    data.asIntBuffer().get(argb, row * w, w);
                }
                frames.add(Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888));
                // Turns the grabber's microsecond timestamp into ms.
                last = frame.timestamp / 1000;
                starts.add(last);
            }
            // The last frame gets one average gap. With 10 frames and the last starting at 900 ms,
            // the loop is 900 + 900 / 9 = 1000 ms; a single frame gets 100 ms.
            loopLength = last + (starts.size() > 1 ? last / (starts.size() - 1) : 100);
        } catch (Exception e) {
            // A decode failure drops frames already read, so the part shows the outline rather
            // than a partial loop.
            frames.clear();
            starts.clear();
        }
        // The cached copy is only needed while decoding and is removed whether decoding worked or
        // not.
        copy.delete();
    }
}
