package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.SeekableVideoSource;
import mobi.alriro.ffplayerlib.core.TimelinePart;
import mobi.alriro.ffplayerlib.core.Transition;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.VideoPartMemento;
import mobi.alriro.ffplayerlib.videoanims.VideoAnimBuilder;

/**
 * One clip on the main track: the frames startFrameIndex (included) to endFrameIndex (excluded)
 * of its source, played at a speed, with its sound settings, the transitions at its two cuts,
 * and, for photos, an animation of its crop.
 */
public class VideoPart extends MediaPart {
    private static final float MAX_SPEED = 4;
    /** A cut must leave at least this many frames on both sides. */
    private static final int MIN_FRAMES = 10;

    protected VideoSource videoSource;
    protected int startFrameIndex;
    protected int endFrameIndex;
    protected float playSpeedMultiple = 1;
    private final long originatorMark = System.currentTimeMillis();

    private Transition headTransition;
    private Transition endTransition;

    private float audioVolume = 1;
    private float lastAudioVolume = 1;
    private float fadeInTime;
    private float fadeOutTime;

    private int rotate;
    private boolean mirror;
    private boolean flip;

    private float scaleCrop = 1;
    private float translateXCrop;
    private float translateYCrop;

    private VideoAnimBuilder videoAnimBuilder;
    private final VideoPartFilters videoPartFilters = new VideoPartFilters();

    public VideoPart(VideoSource source, int startFrame, int endFrame) {
        this.videoSource = source;
        setFrameRange(startFrame, endFrame);
    }

    /** The frame range, kept within the source when its frame count is known. */
    public void setFrameRange(int startFrame, int endFrame) {
        int count = videoSource.getFrameCount();
        startFrameIndex = Math.max(0, startFrame);
        endFrameIndex = count > 0 ? Math.min(endFrame, count) : endFrame;
        endFrameIndex = Math.max(endFrameIndex, startFrameIndex + 1);
        updateLength();
    }

    private void updateLength() {
        lengthInTime = getFrameLength() * getFrameWaitTime();
        endTime = startTime + Math.round(lengthInTime);
    }

    /** Places the part at the time; the project lays its parts end to end. */
    public void layoutAt(long time) {
        startTime = time;
        updateLength();
    }

    public VideoSource getVideoSource() {
        return videoSource;
    }

    /** Another decoder over the same media, such as a clone that a transition needs. */
    public void replaceVideoSource(VideoSource source) {
        this.videoSource = source;
    }

    public int getStartFrameIndex() {
        return startFrameIndex;
    }

    public int getEndFrameIndex() {
        return endFrameIndex;
    }

    public int getFrameLength() {
        return endFrameIndex - startFrameIndex;
    }

    /** Milliseconds each frame is shown at the part's speed. */
    public double getFrameWaitTime() {
        return videoSource.getFrameDuration() / playSpeedMultiple;
    }

    /** Frames a second at the part's speed. */
    public float getFrameRate() {
        return videoSource.getFrameRate() * playSpeedMultiple;
    }

    @Override
    public double getLengthInTime() {
        return lengthInTime;
    }

    /** A cut must leave both pieces longer than this. */
    public double getMinTime() {
        return MIN_FRAMES * getFrameWaitTime();
    }

    public float getPlaySpeedMultiple() {
        return playSpeedMultiple;
    }

    public float getMaxSpeedMultiple() {
        return MAX_SPEED;
    }

    /** The same frames over a shorter or longer time; the project lays its parts out again. */
    public void setPlaySpeedMultiple(float speed) {
        playSpeedMultiple = speed;
        updateLength();
    }

    /**
     * Splits after the given number of the part's frames: this part keeps the first frames, the
     * returned one has the rest and the end transition. Null when either side would be empty.
     */
    public VideoPart split(int frameInPart) {
        if (frameInPart <= 0 || frameInPart >= getFrameLength()) {
            return null;
        }
        VideoPart second = clone();
        second.setFrameRange(startFrameIndex + frameInPart, endFrameIndex);
        second.headTransition = null;
        endFrameIndex = startFrameIndex + frameInPart;
        endTransition = null;
        updateLength();
        return second;
    }

    @Override
    public TimelinePart splitByTime(long time) {
        if (time <= startTime || time >= endTime) {
            return null;
        }
        return split((int) ((time - startTime) / getFrameWaitTime()));
    }

    @Override
    public boolean seekFrameByTime(long time) {
        return containsByFrame(time);
    }

    /** Seeks the source's sound to the project time, or silences it when the part is not playing. */
    @Override
    public boolean seekAudioByTime(long time) {
        boolean playing = containsByFrame(time);
        videoSource.seekAudio(playing ? startFrameIndex * videoSource.getFrameDuration() + (time - startTime) * playSpeedMultiple : -1);
        return playing;
    }

    /** Half-open: the end belongs to the next part. */
    @Override
    public boolean containsByFrame(long time) {
        return startTime <= time && time < endTime;
    }

    // ---- transitions ----

    public Transition getHeadTransition() {
        return headTransition;
    }

    public void setHeadTransition(Transition transition) {
        this.headTransition = transition;
    }

    public Transition getEndTransition() {
        return endTransition;
    }

    /** The transition into the next part, which blends this source's frames past the end frame. */
    public void setEndTransition(Transition transition, float frameRate) {
        this.endTransition = transition;
    }

    // ---- sound ----

    public float getAudioVolume() {
        return audioVolume;
    }

    public void setAudioVolume(float volume) {
        this.audioVolume = volume;
    }

    public float getLastAudioVolume() {
        return lastAudioVolume;
    }

    public void setLastAudioVolume(float lastAudioVolume) {
        this.lastAudioVolume = lastAudioVolume;
    }

    public float getFadeInTime() {
        return fadeInTime;
    }

    /** Seconds. */
    public void setFadeInTime(float seconds) {
        this.fadeInTime = seconds;
    }

    public float getFadeOutTime() {
        return fadeOutTime;
    }

    public void setFadeOutTime(float seconds) {
        this.fadeOutTime = seconds;
    }

    public void syncAudioVolume() {
        videoSource.setVolume(audioVolume);
    }

    public void syncAudioSpeed() {
        videoSource.setSpeed(playSpeedMultiple);
    }

    /** The fades go to the source in its own seconds, from the first and to the last frame. */
    public void syncFadeTime() {
        double frame = videoSource.getFrameDuration() / 1000;
        videoSource.setFadeIn((float) (startFrameIndex * frame), fadeInTime * playSpeedMultiple);
        videoSource.setFadeOut((float) (endFrameIndex * frame), fadeOutTime * playSpeedMultiple);
    }

    public boolean checkAudioStatusChanges() {
        return videoSource.isAudioStatusChanged();
    }

    public VideoPartFilters getVideoPartFilters() {
        return videoPartFilters;
    }

    // ---- look ----

    /** Degrees clockwise added to the source's rotation. */
    public int getRotate() {
        return rotate;
    }

    public void setRotate(int degrees) {
        rotate = degrees % 360;
    }

    /** Turned left to right. */
    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    /** Turned upside down. */
    public boolean isFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public int getVideoWidth() {
        return videoSource.getVideoWidth();
    }

    public int getVideoHeight() {
        return videoSource.getVideoHeight();
    }

    public float getScaleCrop() {
        return scaleCrop;
    }

    public float getTranslateXCrop() {
        return translateXCrop;
    }

    public float getTranslateYCrop() {
        return translateYCrop;
    }

    /** The crop turns about no axis: only photos animate it, by scale and offset. */
    public float getRotateXCrop() {
        return 0;
    }

    public float getRotateYCrop() {
        return 0;
    }

    public float getRotateZCrop() {
        return 0;
    }

    /** The picture inside the crop is shown as it is. */
    public float getScaleVideo() {
        return 1;
    }

    public float getTranslateXVideo() {
        return 0;
    }

    public float getTranslateYVideo() {
        return 0;
    }

    public float getRotateVideo() {
        return 0;
    }

    /** Scale of the crop window (1 shows the whole frame) and its offset as fractions of the frame. */
    public void setCropTransform(float scale, float translateX, float translateY) {
        scaleCrop = scale;
        translateXCrop = translateX;
        translateYCrop = translateY;
    }

    /** The share of the frame's width that holds picture. */
    public float getValidWidthScale() {
        return 1;
    }

    public float getValidHeightScale() {
        return 1;
    }

    // ---- photo animation ----

    public VideoAnimBuilder getVideoAnimBuilder() {
        return videoAnimBuilder;
    }

    public void setVideoAnimBuilder(VideoAnimBuilder videoAnimBuilder) {
        this.videoAnimBuilder = videoAnimBuilder;
    }

    public boolean isUseAnimators() {
        return videoAnimBuilder != null;
    }

    /** Moves the animation to the time in the part, which sets the crop and video transform. */
    public void setCurrentPlayTime(long timeInPart) {
        if (videoAnimBuilder != null) {
            videoAnimBuilder.apply(this, timeInPart);
        }
    }

    // ---- mementos ----

    @Override
    public long getOriginatorMark() {
        return originatorMark;
    }

    @Override
    public VideoPartMemento createMemento() {
        VideoPartMemento mem = new VideoPartMemento();
        mem.setSourcePath(videoSource.getPath());
        mem.setImage(!(videoSource instanceof SeekableVideoSource));
        mem.setStartFrameIndex(startFrameIndex);
        mem.setEndFrameIndex(endFrameIndex);
        mem.setPlaySpeedMultiple(playSpeedMultiple);
        mem.setAudioVolume(audioVolume);
        mem.setLastAudioVolume(lastAudioVolume);
        mem.setFadeInTime(fadeInTime);
        mem.setFadeOutTime(fadeOutTime);
        if (headTransition != null) {
            mem.setHeadTransition(headTransition.getTransitionType(), headTransition.getIconFileName(), headTransition.getIconPath());
        }
        if (videoAnimBuilder != null) {
            mem.setAnimClass(videoAnimBuilder.getClass());
        }
        mem.setFilterType(videoPartFilters.getFilterType());
        mem.setLook(rotate, mirror, flip);
        return mem;
    }

    /** Takes back the frames, speed, sound, animation, turn, flips and filter; the transitions are joined by the project. */
    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (memento instanceof VideoPartMemento) {
            VideoPartMemento mem = (VideoPartMemento) memento;
            playSpeedMultiple = mem.getPlaySpeedMultiple();
            setFrameRange(mem.getStartFrameIndex(), mem.getEndFrameIndex());
            audioVolume = mem.getAudioVolume();
            lastAudioVolume = mem.getLastAudioVolume();
            fadeInTime = mem.getFadeInTime();
            fadeOutTime = mem.getFadeOutTime();
            videoAnimBuilder = mem.createAnimBuilder();
            rotate = mem.getRotate();
            mirror = mem.isMirror();
            flip = mem.isFlip();
            if (mem.getFilterType() != null) {
                videoPartFilters.setFilterType(mem.getFilterType());
            }
        }
    }

    @Override
    public VideoPart clone() {
        VideoPart part = new VideoPart(videoSource, startFrameIndex, endFrameIndex);
        copyTo(part);
        return part;
    }

    protected void copyTo(VideoPart part) {
        part.playSpeedMultiple = playSpeedMultiple;
        part.audioVolume = audioVolume;
        part.lastAudioVolume = lastAudioVolume;
        part.fadeInTime = fadeInTime;
        part.fadeOutTime = fadeOutTime;
        part.headTransition = headTransition;
        part.endTransition = endTransition;
        part.videoAnimBuilder = videoAnimBuilder;
        part.rotate = rotate;
        part.mirror = mirror;
        part.flip = flip;
        part.setCropTransform(scaleCrop, translateXCrop, translateYCrop);
        if (videoPartFilters.getFilterType() != null) {
            part.videoPartFilters.setFilterType(videoPartFilters.getFilterType());
        }
        part.startTime = startTime;
        part.updateLength();
    }

    @Override
    public String toString() {
        return "path " + videoSource.getPath() + " frames " + startFrameIndex + "-" + endFrameIndex
                + " start " + startTime + " end " + endTime;
    }
}
