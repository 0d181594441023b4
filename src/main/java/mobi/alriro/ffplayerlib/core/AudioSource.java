package mobi.alriro.ffplayerlib.core;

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

    public void release() {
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
        return source;
    }
}
