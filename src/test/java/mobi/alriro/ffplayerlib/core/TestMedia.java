package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;

/** Tiny media for the engine tests, and reading back what the engines wrote. */
public final class TestMedia {
    public static final int WIDTH = 160;
    public static final int HEIGHT = 120;
    public static final int FPS = 10;
    public static final int RATE = 44100;

    private TestMedia() {
    }

    /** Grey of frame n of the clip. */
    public static int grey(int n) {
        return 20 + 10 * n;
    }

    /** An MP4 of the seconds at 160x120 and 10 fps, frame n grey(n), with a 440 Hz tone. */
    public static String clip(File dir, int seconds) throws Exception {
        return clip(dir, seconds, 440);
    }

    /** The clip with a tone of the pitch in Hz. */
    public static String clip(File dir, int seconds, int hz) throws Exception {
        File file = new File(dir, "clip" + System.nanoTime() + ".mp4");
        try (FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(file, WIDTH, HEIGHT, 1)) {
            recorder.setFormat("mp4");
            recorder.setFrameRate(FPS);
            recorder.setSampleRate(RATE);
            recorder.setVideoBitrate(400000);
            recorder.setPixelFormat(avutil.AV_PIX_FMT_YUV420P);
            recorder.start();
            Frame frame = new Frame(WIDTH, HEIGHT, Frame.DEPTH_UBYTE, 3);
            short[] tone = new short[RATE / FPS];
            for (int n = 0; n < seconds * FPS; n++) {
                ByteBuffer pixels = (ByteBuffer) frame.image[0];
                pixels.clear();
                while (pixels.hasRemaining()) {
                    pixels.put((byte) grey(n));
                }
                recorder.record(frame);
                for (int i = 0; i < tone.length; i++) {
                    tone[i] = (short) (8000 * Math.sin(2 * Math.PI * hz * (n * tone.length + i) / RATE));
                }
                recorder.recordSamples(RATE, 1, ShortBuffer.wrap(tone));
            }
        }
        return file.getPath();
    }

    /** A 64x48 picture of the colour. */
    public static String photo(File dir, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return save(dir, bitmap);
    }

    /** A black 48x48 picture with a white bar over the left half of its top quarter. */
    public static String bar(File dir) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        int[] white = new int[24 * 12];
        Arrays.fill(white, Color.WHITE);
        bitmap.setPixels(white, 0, 24, 0, 0, 24, 12);
        return save(dir, bitmap);
    }

    private static String save(File dir, Bitmap bitmap) throws Exception {
        File file = new File(dir, "photo" + System.nanoTime() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** What a file holds: length in ms, frame size, frames, sound samples and their loudest. */
    public static final class Info {
        public long durationMs;
        public int width;
        public int height;
        public int frames;
        public long samples;
        public int peak;
        public boolean hasVideo;
        /** Luma of the middle pixel of the first frame. */
        public int firstLuma = -1;
        /** The first channel's samples and their rate. */
        public ShortBuffer sound = ShortBuffer.allocate(RATE * 20);
        public int rate;

        /** The loudest sample between the times in ms. */
        public int peak(int fromMs, int toMs) {
            int peak = 0;
            for (int i = rate * fromMs / 1000; i < rate * toMs / 1000; i++) {
                peak = Math.max(peak, Math.abs(sound.get(i)));
            }
            return peak;
        }

        /** The pitch between the times, counted from the sound's zero crossings, in Hz. */
        public int hz(int fromMs, int toMs) {
            int crossings = 0;
            for (int i = rate * fromMs / 1000 + 1; i < rate * toMs / 1000; i++) {
                crossings += sound.get(i - 1) < 0 != sound.get(i) < 0 ? 1 : 0;
            }
            return crossings * 500 / (toMs - fromMs);
        }

        /** Luma of the first frame, row by row. */
        public byte[] first;

        /** Luma of the first frame at the fractions of its width and height. */
        public int lumaAt(float x, float y) {
            return first[(int) (y * height) * width + (int) (x * width)] & 0xff;
        }
    }

    public static Info read(String path) throws Exception {
        Info info = new Info();
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path)) {
            grabber.setSampleFormat(avutil.AV_SAMPLE_FMT_S16);
            grabber.setPixelFormat(avutil.AV_PIX_FMT_GRAY8);
            grabber.start();
            info.durationMs = grabber.getLengthInTime() / 1000;
            info.width = grabber.getImageWidth();
            info.height = grabber.getImageHeight();
            info.hasVideo = grabber.hasVideo();
            info.rate = grabber.getSampleRate();
            Frame frame;
            while ((frame = grabber.grab()) != null) {
                if (frame.image != null) {
                    if (info.frames++ == 0) {
                        ByteBuffer luma = (ByteBuffer) frame.image[0];
                        info.firstLuma = luma.get(frame.imageHeight / 2 * frame.imageStride + frame.imageWidth / 2) & 0xff;
                        info.first = new byte[frame.imageWidth * frame.imageHeight];
                        for (int y = 0; y < frame.imageHeight; y++) {
                            luma.position(y * frame.imageStride);
                            luma.get(info.first, y * frame.imageWidth, frame.imageWidth);
                        }
                    }
                }
                if (frame.samples != null) {
                    ShortBuffer samples = (ShortBuffer) frame.samples[0];
                    info.samples += samples.limit() / Math.max(1, frame.audioChannels);
                    for (int i = 0; i < samples.limit(); i++) {
                        info.peak = Math.max(info.peak, Math.abs(samples.get(i)));
                    }
                    for (int i = 0; i < samples.limit() && info.sound.hasRemaining(); i += Math.max(1, frame.audioChannels)) {
                        info.sound.put(samples.get(i));
                    }
                }
            }
        }
        return info;
    }

    /** The frame shown at the time, in the pixel format. */
    private static Frame frame(String path, long ms, int format) throws Exception {
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path)) {
            grabber.setPixelFormat(format);
            grabber.start();
            grabber.setVideoTimestamp(ms * 1000);
            return grabber.grabImage().clone();
        }
    }

    /** The ARGB pixels of the frame shown at the time. */
    public static int[] pixels(String path, long ms) throws Exception {
        Frame frame = frame(path, ms, avutil.AV_PIX_FMT_BGRA);
        ByteBuffer image = ((ByteBuffer) frame.image[0]).order(ByteOrder.LITTLE_ENDIAN);
        int[] pixels = new int[frame.imageWidth * frame.imageHeight];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = image.getInt(i / frame.imageWidth * frame.imageStride + i % frame.imageWidth * 4);
        }
        return pixels;
    }

    /** Lumas of the middle row of the frame shown at the time. */
    public static int[] middleRow(String path, long ms) throws Exception {
        Frame frame = frame(path, ms, avutil.AV_PIX_FMT_GRAY8);
        int[] row = new int[frame.imageWidth];
        for (int x = 0; x < row.length; x++) {
            row[x] = ((ByteBuffer) frame.image[0]).get(frame.imageHeight / 2 * frame.imageStride + x) & 0xff;
        }
        return row;
    }

    /** A colour's luma, as BT.601 video range gives it. */
    public static int luma(int color) {
        return (66 * Color.red(color) + 129 * Color.green(color) + 25 * Color.blue(color) + 128 >> 8) + 16;
    }
}
