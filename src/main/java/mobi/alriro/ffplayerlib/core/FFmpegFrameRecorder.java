package mobi.alriro.ffplayerlib.core;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameRecorder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * The recorder of the oldest export path, over JavaCV's: an MP4 with H.264 and AAC. Frames come
 * as RGB_565 pixels numbered in output frames; each audio write pulls one output frame's length
 * of sound from the source that plays (the one updated last), silence where it has none.
 */
public class FFmpegFrameRecorder {
    private final org.bytedeco.javacv.FFmpegFrameRecorder recorder;
    private final Frame frame;
    private double frameRate = 25;
    private long lastFrame = -1;

    public FFmpegFrameRecorder(String outputPath, int width, int height) {
        File parent = new File(outputPath).getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        recorder = new org.bytedeco.javacv.FFmpegFrameRecorder(outputPath, width, height, 2);
        recorder.setFormat("mp4");
        recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
        recorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
        recorder.setPixelFormat(avutil.AV_PIX_FMT_YUV420P);
        recorder.setSampleRate(44100);
        frame = new Frame(width, height, Frame.DEPTH_UBYTE, 2);
    }

    /** 0 writes no sound. */
    public void setAudioChannels(int channels) {
        recorder.setAudioChannels(channels);
    }

    public void setSampleRate(int sampleRate) {
        recorder.setSampleRate(sampleRate);
    }

    public void setFrameRate(double frameRate) {
        this.frameRate = frameRate;
        recorder.setFrameRate(frameRate);
    }

    public void setVideoBitrate(int bitrate) {
        recorder.setVideoBitrate(bitrate);
    }

    /** The encoder's constant rate factor: lower is better. */
    public void setQuality(int crf) {
        recorder.setVideoOption("crf", String.valueOf(crf));
    }

    public void setVideoQuality(double quality) {
        recorder.setVideoQuality(quality);
    }

    public void start() {
        try {
            recorder.start();
        } catch (FrameRecorder.Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** RGB_565 pixels, low byte first, as output frame number frameNumber; a number used is skipped. */
    public void recordFrame(byte[] rgb565, long frameNumber) {
        if (frameNumber <= lastFrame) {
            return;
        }
        try {
            ByteBuffer pixels = (ByteBuffer) frame.image[0];
            pixels.clear();
            pixels.put(rgb565, 0, Math.min(rgb565.length, pixels.remaining()));
            recorder.setFrameNumber((int) frameNumber);
            recorder.record(frame, avutil.AV_PIX_FMT_RGB565LE);
            lastFrame = frameNumber;
        } catch (FrameRecorder.Exception | RuntimeException e) {
            throw new IllegalStateException(e);
        }
    }

    public void recordAudio() {
        VideoSource source = VideoSource.getPlaying();
        if (source == null || recorder.getAudioChannels() <= 0) {
            return;
        }
        int count = (int) Math.round(source.getSampleRate() / frameRate);
        byte[] pcm = source.readSamples(count);
        short[] samples = new short[count];
        if (pcm != null) {
            ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        }
        try {
            recorder.recordSamples(source.getSampleRate(), 1, ShortBuffer.wrap(samples));
        } catch (FrameRecorder.Exception | RuntimeException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes what is left and closes the file. */
    public void release() {
        try {
            recorder.stop();
            recorder.release();
        } catch (FrameRecorder.Exception e) {
            e.printStackTrace();
        }
    }
}
