package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameRecorder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Locale;

/**
 * The encoder the exporters feed, written through FFmpeg: frames as bitmaps stamped in ms and
 * sound as mono 16-bit PCM stamped in µs, muxed into an MP4 (H.264 and AAC), or only the sound
 * into an MP3 when the path ends in .mp3. Frames keep the output's rate, so a second frame in the
 * same slot is dropped; sound lies by its stamps, a gap filled with silence and an overlap cut.
 */
public class CodecEncoder {
    private final int width;
    private final int height;
    private final int frameRate;
    private final int sampleRate;
    private final int bitRate;
    private org.bytedeco.javacv.FFmpegFrameRecorder recorder;
    private Frame frame;
    private long lastFrameNumber = -1;
    private long samplesWritten;
    protected volatile boolean failed;

    public CodecEncoder(int width, int height, int frameRate, int audioSampleRate, int videoBitRate) {
        this.width = width;
        this.height = height;
        this.frameRate = Math.max(1, frameRate);
        this.sampleRate = audioSampleRate;
        this.bitRate = videoBitRate;
    }

    /** Sound only, at the bitrate (bits a second). */
    CodecEncoder(int audioSampleRate, int audioBitRate) {
        this(0, 0, 1, audioSampleRate, audioBitRate);
    }

    /** False when the file cannot be made. */
    public synchronized boolean open(String outputPath) {
        try {
            File parent = new File(outputPath).getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            boolean mp3 = outputPath.toLowerCase(Locale.US).endsWith(".mp3") || width <= 0;
            recorder = new org.bytedeco.javacv.FFmpegFrameRecorder(outputPath, mp3 ? 0 : width, mp3 ? 0 : height, 1);
            recorder.setSampleRate(sampleRate);
            if (mp3) {
                recorder.setFormat("mp3");
                recorder.setAudioCodec(avcodec.AV_CODEC_ID_MP3);
                recorder.setAudioBitrate(bitRate);
            } else {
                recorder.setFormat("mp4");
                recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
                recorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
                recorder.setPixelFormat(avutil.AV_PIX_FMT_YUV420P);
                recorder.setFrameRate(frameRate);
                recorder.setVideoBitrate(bitRate);
                recorder.setAudioBitrate(128000);
                frame = new Frame(width, height, Frame.DEPTH_UBYTE, 4);
            }
            recorder.start();
            return true;
        } catch (FrameRecorder.Exception | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Runs an encoding job; here at once, in the caller's thread. */
    protected void submit(Runnable job) {
        job.run();
    }

    /** Takes the frame's pixels now, so the caller may draw the next into the same bitmap. */
    public boolean encodeVideoFrame(Bitmap bitmap, long timeMs) {
        if (failed || frame == null || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        int[] argb = new int[width * height];
        synchronized (bitmap) {
            Bitmap sized = bitmap.getWidth() == width && bitmap.getHeight() == height ? bitmap
                    : Bitmap.createScaledBitmap(bitmap, width, height, true);
            sized.getPixels(argb, 0, width, 0, 0, width, height);
        }
        submit(() -> writeVideo(argb, timeMs));
        return !failed;
    }

    private synchronized void writeVideo(int[] argb, long timeMs) {
        long number = Math.round(timeMs * frameRate / 1000.0);
        if (recorder == null || number <= lastFrameNumber) {
            return;
        }
        try {
            // Colour ints laid little-endian are B, G, R, A bytes.
            ByteBuffer bgra = ((ByteBuffer) frame.image[0]).order(ByteOrder.LITTLE_ENDIAN);
            bgra.clear();
            bgra.asIntBuffer().put(argb);
            recorder.setFrameNumber((int) number);
            recorder.record(frame, avutil.AV_PIX_FMT_BGRA);
            lastFrameNumber = number;
        } catch (FrameRecorder.Exception | RuntimeException e) {
            failed = true;
        }
    }

    /** Mono 16-bit little-endian samples at the encoder's rate, starting at the time in µs. */
    public boolean encodeAudioFrame(byte[] pcm, long timeUs) {
        if (failed || recorder == null || pcm == null) {
            return false;
        }
        short[] samples = new short[pcm.length / 2];
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        submit(() -> writeAudio(samples, timeUs));
        return !failed;
    }

    private synchronized void writeAudio(short[] samples, long timeUs) {
        long at = Math.round(timeUs * (double) sampleRate / 1000000);
        try {
            while (recorder != null && at > samplesWritten) {
                record(new short[(int) Math.min(at - samplesWritten, sampleRate)], 0);
            }
            int skip = (int) Math.min(samples.length, samplesWritten - at);
            if (recorder != null && skip < samples.length) {
                record(samples, skip);
            }
        } catch (FrameRecorder.Exception | RuntimeException e) {
            failed = true;
        }
    }

    private void record(short[] samples, int from) throws FrameRecorder.Exception {
        recorder.recordSamples(sampleRate, 1, ShortBuffer.wrap(samples, from, samples.length - from));
        samplesWritten += samples.length - from;
    }

    /** Writes what is left and closes the file. */
    public synchronized void finish() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (FrameRecorder.Exception e) {
                failed = true;
            }
        }
        release();
    }

    public synchronized void release() {
        if (recorder != null) {
            try {
                recorder.release();
            } catch (FrameRecorder.Exception ignored) {
            }
            recorder = null;
        }
    }
}
