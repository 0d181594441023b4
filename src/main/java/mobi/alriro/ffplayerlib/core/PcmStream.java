package mobi.alriro.ffplayerlib.core;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

import java.nio.ShortBuffer;

/**
 * The sound of a media file as mono 16-bit samples at a chosen rate, read on from a position in
 * milliseconds; FFmpeg decodes, mixes down and resamples. A seek within a few milliseconds of
 * where reading stands keeps decoding on, so callers may seek before every read.
 */
final class PcmStream {
    private static final double SEEK_TOLERANCE_MS = 30;
    /**
     * FFmpeg may hand back sound from up to a packet (a WAV's is up to 0.1 s) past the time
     * sought, and a decoder sought to the first frame gives its start as silence (AAC's first
     * 10 ms): it is sought this much earlier, and nearer the start decoded afresh from there.
     */
    private static final double SEEK_EARLY_MS = 200;

    private final String path;
    private final int rate;
    private FFmpegFrameGrabber grabber;
    private short[] buffer = new short[0];
    private int bufferPos;
    private int bufferLen;
    /** Source time of the next sample, in ms. */
    private double position;
    private boolean seekPending = true;
    private boolean ended;

    PcmStream(String path, int rate) {
        this.path = path;
        this.rate = rate;
    }

    int getRate() {
        return rate;
    }

    double getPosition() {
        return position;
    }

    void seek(double time) {
        if (!seekPending && Math.abs(time - position) <= SEEK_TOLERANCE_MS) {
            return;
        }
        position = Math.max(0, time);
        flush();
    }

    /** Drops decoded samples, so the next read decodes again from the position. */
    void flush() {
        seekPending = true;
        bufferPos = bufferLen = 0;
    }

    /** Reads up to n samples into dst from off; fewer at the end of the sound. */
    int read(short[] dst, int off, int n) {
        int done = 0;
        while (done < n) {
            if (bufferPos >= bufferLen && !fill()) {
                break;
            }
            int take = Math.min(n - done, bufferLen - bufferPos);
            System.arraycopy(buffer, bufferPos, dst, off + done, take);
            bufferPos += take;
            done += take;
        }
        position += done * 1000.0 / rate;
        return done;
    }

    private boolean fill() {
        try {
            if (seekPending && position < SEEK_EARLY_MS) {
                close();
            }
            if (grabber == null) {
                grabber = new FFmpegFrameGrabber(path);
                grabber.setSampleFormat(avutil.AV_SAMPLE_FMT_S16);
                grabber.setAudioChannels(1);
                grabber.setSampleRate(rate);
                grabber.start();
            }
            boolean sought = seekPending;
            if (seekPending) {
                if (position >= SEEK_EARLY_MS) {
                    grabber.setAudioTimestamp(Math.round((position - SEEK_EARLY_MS) * 1000));
                }
                seekPending = false;
                ended = false;
            }
            while (!ended) {
                Frame frame = grabber.grabSamples();
                if (frame == null || frame.samples == null) {
                    ended = true;
                    break;
                }
                ShortBuffer samples = ((ShortBuffer) frame.samples[0]).duplicate();
                samples.rewind();
                // Samples before the position, left over from the seek, are skipped.
                int skip = sought ? (int) Math.max(0, Math.round((position - frame.timestamp / 1000.0) * rate / 1000.0)) : 0;
                if (skip >= samples.remaining()) {
                    continue;
                }
                sought = false;
                samples.position(skip);
                bufferLen = samples.remaining();
                if (buffer.length < bufferLen) {
                    buffer = new short[bufferLen];
                }
                samples.get(buffer, 0, bufferLen);
                bufferPos = 0;
                return true;
            }
        } catch (FrameGrabber.Exception | RuntimeException e) {
            ended = true;
        }
        return false;
    }

    /**
     * Adds the sound from the position, played at the speed and volume with the fades (seconds of
     * the source: fade in start and length, fade out end and length), into out; returns where the
     * sound stands after, and how many output samples had sound in mixed[0].
     */
    double mixInto(float[] out, double from, float volume, float speed, float[] fades, int[] mixed) {
        seek(from);
        int need = Math.max(1, (int) Math.ceil(out.length * speed));
        short[] src = new short[need];
        int got = read(src, 0, need);
        int played = 0;
        for (int i = 0; i < out.length; i++) {
            int j = (int) (i * speed);
            if (j >= got) {
                break;
            }
            double second = (from + j * 1000.0 / rate) / 1000;
            out[i] += src[j] * volume * fade(second, fades);
            played++;
        }
        mixed[0] = played;
        return position;
    }

    private static float fade(double second, float[] f) {
        float gain = 1;
        if (f[1] > 0 && second < f[0] + f[1]) {
            gain *= (float) Math.max(0, (second - f[0]) / f[1]);
        }
        if (f[3] > 0 && second > f[2] - f[3]) {
            gain *= (float) Math.max(0, (f[2] - second) / f[3]);
        }
        return Math.min(1, gain);
    }

    void close() {
        if (grabber != null) {
            try {
                grabber.release();
            } catch (FrameGrabber.Exception ignored) {
            }
            grabber = null;
        }
        seekPending = true;
    }
}
