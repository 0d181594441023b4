package mobi.alriro.ffplayerlib.core;

import com.libyuv.util.YuvUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The media behind a video part: its frames, its size, rotation, frame rate and duration, and the
 * audio sources mixed into its sound while it plays or is exported. Frames are read one after
 * another from a set index; the sound is read as its own sound, where its part has sought it,
 * mixed with the attached sources, in mono at the source's sample rate.
 */
public abstract class VideoSource implements AudioSampleReader {
    /** The source whose sound plays: the one updated last. */
    private static volatile VideoSource playing;

    protected String path;
    protected int width;
    protected int height;
    protected int rotation;
    protected float frameRate = 25;
    /** -1 while unknown or unbounded (a still picture). */
    protected int frameCount = -1;
    /** In milliseconds. */
    protected int duration;
    protected int sampleRate = 44100;
    protected int channels;
    /** -1 when the source has no audio. */
    protected int audioStreamIndex = -1;
    /** Peak level of the source's own sound, 0 to 1, that music under it is set against. */
    protected float maxAudio = 1;
    private final List<AudioSource> audioSources = new ArrayList<>();
    /** The frame the next read returns. */
    protected int videoFrameIndex;
    private byte[][] framePlanes;
    private byte[] frameI420;

    private PcmStream sound;
    /** Where the own sound plays from, ms into the source; negative while it is silent. */
    private double soundPosition = -1;
    private float volume = 1;
    private float speed = 1;
    /** Fade in start and length, fade out end and length, in seconds of the source. */
    private final float[] fades = new float[4];
    private boolean soundChanged;
    private int sampleCount;
    private int sampleStatus = -2;

    public String getPath() {
        return path;
    }

    public String getSourcePath() {
        return path;
    }

    public float getFrameRate() {
        return frameRate;
    }

    /** Milliseconds per frame: 25 fps gives 40. */
    public double getFrameDuration() {
        return 1000.0 / frameRate;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getDuration() {
        return duration;
    }

    public int getSourceDuration() {
        return duration;
    }

    /** Size of the frames the source produces, before rotation. */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getVideoWidth() {
        return width;
    }

    public int getVideoHeight() {
        return height;
    }

    /** Clockwise rotation in degrees that the frames are shown with. */
    public int getRotation() {
        return rotation;
    }

    public int getOriRotate() {
        return rotation;
    }

    /** Width over height as shown, after rotation; 1 while the size is unknown. */
    public float getAspectRatio() {
        if (width <= 0 || height <= 0) {
            return 1;
        }
        boolean turned = rotation % 180 != 0;
        return turned ? (float) height / width : (float) width / height;
    }

    public float getAspect() {
        return getAspectRatio();
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getAudioStreamIndex() {
        return audioStreamIndex;
    }

    public float getMaxAudio() {
        return maxAudio;
    }

    public void addAudioSource(AudioSource source) {
        synchronized (audioSources) {
            if (!audioSources.contains(source)) {
                audioSources.add(source);
            }
        }
    }

    public void removeAudioSource(AudioSource source) {
        synchronized (audioSources) {
            audioSources.remove(source);
        }
    }

    /** A copy: callers detach sources while they walk it. */
    public List<AudioSource> getAudioSources() {
        synchronized (audioSources) {
            return new ArrayList<>(audioSources);
        }
    }

    /** Random access to the frames for thumbnails; null for sources without one (pictures). */
    public VideoGrabber getVideoGrabber() {
        return null;
    }

    /** Bytes per row of the Y plane. */
    public int getLineSize() {
        return width;
    }

    /** Splits a packed I420 frame into Y, U and V planes. */
    static void copyPlanes(byte[] i420, int width, int height, byte[][] planes) {
        int y = width * height;
        int c = y / 4;
        System.arraycopy(i420, 0, planes[0], 0, Math.min(y, planes[0].length));
        System.arraycopy(i420, y, planes[1], 0, Math.min(c, planes[1].length));
        System.arraycopy(i420, y + c, planes[2], 0, Math.min(c, planes[2].length));
    }

    /**
     * Packs a decoded NV12 frame (Y rows, then U and V interleaved, stride bytes a row, in one
     * buffer whose limit may end at the Y plane) as I420.
     * Decoders are asked for NV12 because FFmpeg then converts into one buffer; a YUV420P frame
     * that needs no conversion comes as its Y plane only.
     */
    static void nv12ToI420(ByteBuffer nv12, int stride, int width, int height, byte[] i420) {
        ByteBuffer data = nv12.duplicate();
        data.clear();
        int u = width * height;
        int v = u + u / 4;
        for (int row = 0; row < height; row++) {
            data.position(row * stride);
            data.get(i420, row * width, width);
        }
        for (int row = 0; row < height / 2; row++) {
            int from = (height + row) * stride;
            for (int col = 0; col < width / 2; col++) {
                i420[u + row * (width / 2) + col] = data.get(from + 2 * col);
                i420[v + row * (width / 2) + col] = data.get(from + 2 * col + 1);
            }
        }
    }

    /** Reads the current frame as Y, U and V planes. */
    public abstract void readYuvFrame(byte[][] planes);

    // ---- frames ----

    /** The frame the next read returns. */
    public synchronized void setVideoFrameIndex(int frameIndex) {
        videoFrameIndex = Math.max(0, frameIndex);
    }

    public void seekFrame(int frameIndex) {
        setVideoFrameIndex(frameIndex);
    }

    /** The current frame as RGB_565 pixels, two bytes each, low byte first. */
    public synchronized void readFrame(byte[] rgb565) {
        int y = width * height;
        if (framePlanes == null || framePlanes[0].length != y) {
            framePlanes = new byte[][]{new byte[y], new byte[y / 4], new byte[y / 4]};
            frameI420 = new byte[y * 3 / 2];
        }
        readYuvFrame(framePlanes);
        System.arraycopy(framePlanes[0], 0, frameI420, 0, y);
        System.arraycopy(framePlanes[1], 0, frameI420, y, y / 4);
        System.arraycopy(framePlanes[2], 0, frameI420, y + y / 4, y / 4);
        YuvUtil.I420Torgb565(frameI420, rgb565, width, height);
    }

    // ---- sound ----

    /** The own sound plays from the frame's time. */
    public void setAudioFrameIndex(int frameIndex) {
        seekAudio(frameIndex * getFrameDuration());
    }

    /** The frame that times count from: the own sound plays from it. */
    public void setBaseFrame(int frameIndex) {
        setAudioFrameIndex(frameIndex);
    }

    /** Where the own sound plays from, ms into the source; negative silences it. */
    public synchronized void seekAudio(double time) {
        soundPosition = time;
    }

    public synchronized void setVolume(float volume) {
        soundChanged |= this.volume != volume;
        this.volume = volume;
    }

    public synchronized void setSpeed(float speed) {
        soundChanged |= this.speed != speed;
        this.speed = speed;
    }

    /** A fade in of the given seconds from the start second of the source. */
    public synchronized void setFadeIn(float startSecond, float seconds) {
        soundChanged |= fades[0] != startSecond || fades[1] != seconds;
        fades[0] = startSecond;
        fades[1] = seconds;
    }

    /** A fade out of the given seconds up to the end second of the source. */
    public synchronized void setFadeOut(float endSecond, float seconds) {
        soundChanged |= fades[2] != endSecond || fades[3] != seconds;
        fades[2] = endSecond;
        fades[3] = seconds;
    }

    /** Whether the own sound's settings, or an attached source's, changed since the last reset. */
    public synchronized boolean isAudioStatusChanged() {
        if (soundChanged) {
            return true;
        }
        for (AudioSource source : getAudioSources()) {
            if (source.isStatusChanged()) {
                return true;
            }
        }
        return false;
    }

    /** The attached sources take up their changed settings; this becomes the source that plays. */
    public void updateAudioSources() {
        for (AudioSource source : getAudioSources()) {
            if (source.isStatusChanged()) {
                source.configureFilters();
            }
        }
        playing = this;
    }

    public void update() {
        updateAudioSources();
    }

    static VideoSource getPlaying() {
        return playing;
    }

    /** Drops the sound decoded ahead, so reading decodes again from where it is sought. */
    public synchronized void flushAudio() {
        if (sound != null) {
            sound.flush();
        }
        for (AudioSource source : getAudioSources()) {
            source.flushMix();
        }
    }

    /** Takes the settings as they are now and starts the sound over from where it is sought. */
    public synchronized void resetAudio() {
        soundChanged = false;
        for (AudioSource source : getAudioSources()) {
            source.configureFilters();
        }
        flushAudio();
    }

    public void reset() {
        resetAudio();
    }

    /** Stops decoding the own sound; reading opens it again. */
    public synchronized void pause() {
        if (sound != null) {
            sound.close();
            sound = null;
        }
    }

    @Override
    public synchronized byte[] readSamples(int count) {
        List<AudioSource> sources = getAudioSources();
        boolean own = audioStreamIndex != -1 && soundPosition >= 0;
        float[] mix = new float[count];
        int[] mixed = new int[1];
        int played = 0;
        if (own) {
            if (sound == null) {
                sound = new PcmStream(path, sampleRate);
            }
            soundPosition = sound.mixInto(mix, soundPosition, volume, speed, fades, mixed);
            played = mixed[0];
        }
        for (AudioSource source : sources) {
            played = Math.max(played, source.mixInto(mix, sampleRate));
        }
        if (played == 0) {
            sampleCount = 0;
            sampleStatus = own && sources.isEmpty() ? 4 : -2;
            return null;
        }
        byte[] pcm = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            int v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(mix[i])));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        sampleCount = count;
        sampleStatus = 1;
        return pcm;
    }

    @Override
    public int getSampleCount() {
        return sampleCount;
    }

    @Override
    public int getSampleStatus() {
        return sampleStatus;
    }

    public void prepare() {
    }

    public void release() {
        pause();
    }
}
