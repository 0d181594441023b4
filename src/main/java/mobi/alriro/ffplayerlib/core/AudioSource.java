package mobi.alriro.ffplayerlib.core;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

import java.nio.ShortBuffer;

/**
 * One audio file used as music, a sound effect or a recording: its length and sample format, and
 * the volume, speed and fades it is played with.
 */
public class AudioSource {
    protected String path;
    private String name;
    private String author;
    /** In milliseconds. */
    protected long duration;
    protected int sampleRate = 44100;
    protected int channels = 2;
    private float volume = 1;
    private float speed = 1;
    private float fadeInStart;
    private float fadeInLength;
    private float fadeOutEnd;
    private float fadeOutLength;
    private float mainMaxAudio;
    private boolean statusChanged;
    private long playTime;
    private final PlayTrack audioTrack = new PlayTrack();
    private FFmpegFrameGrabber decoder;
    private double currentTime;
    private int frameSize;
    private long seekTime = -1;
    /** The sound mixed under a video, read from the play time. */
    private PcmStream mixer;

    /** The preview player's position in the source. */
    public class PlayTrack {
        public void setPlayTime(long time) {
            playTime = Math.max(0, Math.min(time, duration));
        }
    }

    public String getPath() {
        return path;
    }

    /** Reads the file's length and sample format; a missing file leaves it empty. */
    public void setPath(String path) {
        this.path = path;
        MediaFile file = MediaFile.read(path);
        if (file != null && file.hasAudio) {
            duration = file.duration;
            sampleRate = file.sampleRate;
            channels = file.channels;
        }
    }

    /** Opens the file for reading its sound from the start. */
    public void open(String path) {
        release();
        setPath(path);
    }

    /** Samples per channel in the frame read last. */
    public int getFrameSize() {
        return frameSize;
    }

    /** Milliseconds of the frame read last. */
    public double getCurrentTime() {
        return currentTime;
    }

    /** The next read starts at the time, in milliseconds. */
    public synchronized void seek(long time) {
        seekTime = Math.max(0, time);
    }

    public void seekTo(long time) {
        seek(time);
    }

    /** The next frame of sound as 16-bit little-endian PCM, channels interleaved; null at the end. */
    public synchronized byte[] readFrame() {
        try {
            if (decoder == null) {
                decoder = new FFmpegFrameGrabber(path);
                decoder.setSampleFormat(avutil.AV_SAMPLE_FMT_S16);
                decoder.start();
            }
            if (seekTime >= 0) {
                decoder.setAudioTimestamp(seekTime * 1000);
                seekTime = -1;
            }
            Frame frame = decoder.grabSamples();
            if (frame == null || frame.samples == null) {
                return null;
            }
            currentTime = frame.timestamp / 1000.0;
            ShortBuffer samples = ((ShortBuffer) frame.samples[0]).duplicate();
            samples.rewind();
            frameSize = samples.remaining() / Math.max(1, frame.audioChannels);
            byte[] pcm = new byte[samples.remaining() * 2];
            for (int i = 0; samples.hasRemaining(); i += 2) {
                short value = samples.get();
                pcm[i] = (byte) value;
                pcm[i + 1] = (byte) (value >> 8);
            }
            return pcm;
        } catch (FrameGrabber.Exception | RuntimeException e) {
            return null;
        }
    }

    public byte[] readPcm() {
        return readFrame();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public long getDuration() {
        return duration;
    }

    public double getTotalTime() {
        return duration;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /** Milliseconds per sample. */
    public double getTimePerSample() {
        return 1000.0 / sampleRate;
    }

    public PlayTrack getAudioTrack() {
        return audioTrack;
    }

    /** Moves to the time in the source; false when the time lies outside it. */
    public boolean seekByTime(long time) {
        if (time < 0 || time >= duration) {
            return false;
        }
        playTime = time;
        return true;
    }

    public void setVolume(float volume) {
        statusChanged |= this.volume != volume;
        this.volume = volume;
    }

    public void setSpeed(float speed) {
        statusChanged |= this.speed != speed;
        this.speed = speed;
    }

    /** A fade in of the given seconds from the start second. */
    public void setFadeIn(float startSecond, float seconds) {
        statusChanged |= fadeInStart != startSecond || fadeInLength != seconds;
        fadeInStart = startSecond;
        fadeInLength = seconds;
    }

    /** A fade out of the given seconds up to the end second. */
    public void setFadeOut(float endSecond, float seconds) {
        statusChanged |= fadeOutEnd != endSecond || fadeOutLength != seconds;
        fadeOutEnd = endSecond;
        fadeOutLength = seconds;
    }

    /** The loudness of the video this music plays under. */
    public void setMainMaxAudio(float mainMaxAudio) {
        this.mainMaxAudio = mainMaxAudio;
    }

    /** True when volume, speed or fades changed since the filters were last configured. */
    public boolean isStatusChanged() {
        return statusChanged;
    }

    public void configureFilters() {
        statusChanged = false;
    }

    /**
     * Adds the sound from the play time, at its volume, speed and fades, to the mono samples at
     * the rate; the play time moves on. Returns how many samples had sound.
     */
    synchronized int mixInto(float[] out, int rate) {
        if (path == null || playTime >= duration) {
            return 0;
        }
        if (mixer == null || mixer.getRate() != rate) {
            if (mixer != null) {
                mixer.close();
            }
            mixer = new PcmStream(path, rate);
        }
        int[] mixed = new int[1];
        float[] fades = {fadeInStart, fadeInLength, fadeOutEnd, fadeOutLength};
        playTime = Math.round(mixer.mixInto(out, playTime, volume, speed, fades, mixed));
        return mixed[0];
    }

    /** Drops the sound decoded ahead for mixing. */
    synchronized void flushMix() {
        if (mixer != null) {
            mixer.flush();
        }
    }

    public synchronized void release() {
        if (mixer != null) {
            mixer.close();
            mixer = null;
        }
        if (decoder != null) {
            try {
                decoder.release();
            } catch (FrameGrabber.Exception ignored) {
            }
            decoder = null;
        }
    }

    @Override
    public AudioSource clone() {
        AudioSource source = new AudioSource();
        source.path = path;
        source.name = name;
        source.author = author;
        source.duration = duration;
        source.sampleRate = sampleRate;
        source.channels = channels;
        source.volume = volume;
        source.speed = speed;
        source.fadeInStart = fadeInStart;
        source.fadeInLength = fadeInLength;
        source.fadeOutEnd = fadeOutEnd;
        source.fadeOutLength = fadeOutLength;
        source.mainMaxAudio = mainMaxAudio;
        return source;
    }
}
