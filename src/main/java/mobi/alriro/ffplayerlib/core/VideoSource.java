package mobi.alriro.ffplayerlib.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The media behind a video part: its frames, its size, rotation, frame rate and duration, and the
 * audio sources mixed into its sound while it plays or is exported.
 */
public abstract class VideoSource {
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

    public String getPath() {
        return path;
    }

    public String getSourcePath() {
        return path;
    }

    /** The path, under the name the thumbnail code uses. */
    public String w() {
        return path;
    }

    public float getFrameRate() {
        return frameRate;
    }

    /** Milliseconds per frame: 25 fps gives 40. */
    public double getFrameDuration() {
        return 1000.0 / frameRate;
    }

    /** Milliseconds per frame, under the name the thumbnail code uses. */
    public double k() {
        return getFrameDuration();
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

    /** Reads the current frame as Y, U and V planes. */
    public abstract void readYuvFrame(byte[][] planes);

    public void prepare() {
    }

    public void release() {
    }
}
