/*
 * Holds what VideoPart.createMemento saves of a clip and what restoreFromMemento reads back,
 * through getters and setters that do no checks. The head transition and the turn with its flips
 * are each written by a single call. The animation is kept only as a class name and rebuilt by
 * reflection on restore, so no live objects are stored.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.videoanims.VideoAnimBuilder;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/** Saved state of a video part: its media, frames, speed, sound, head transition, animation, turn and flips. */
public class VideoPartMemento extends ObjectMemento {
    private static final long serialVersionUID = 1L;
    private String sourcePath;
    private boolean image;
    /**
     * The start frame is included and the end frame excluded, as in the part; VideoPart clamps
     * both to its source on restore.
     */
    private int startFrameIndex;
    private int endFrameIndex;
    /**
     * VideoPart restores this before the frame range because the part's length depends on it: 30
     * frames at 40 ms each, played at speed 2, last 600 ms.
     */
    private float playSpeedMultiple;
    private float audioVolume;
    private float lastAudioVolume;
    private float fadeInTime;
    private float fadeOutTime;
    /**
     * The type and both icons are written only together, by setHeadTransition.
     */
    private VideoTransitionType headTransitionType;
    private String headTransitionIcon;
    private String headTransitionSelectedIcon;
    private String animClassName;
    /**
     * May be null; VideoPart's restore then keeps the filter type it already has.
     */
    private GPUFilterType filterType;
    /**
     * Degrees, as VideoPart keeps them after taking the value mod 360.
     */
    private int rotate;
    private boolean mirror;
    private boolean flip;

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    /** True for a photo, false for a video file. */
    public boolean isImage() {
        return image;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public int getStartFrameIndex() {
        return startFrameIndex;
    }

    public void setStartFrameIndex(int startFrameIndex) {
        this.startFrameIndex = startFrameIndex;
    }

    public int getEndFrameIndex() {
        return endFrameIndex;
    }

    public void setEndFrameIndex(int endFrameIndex) {
        this.endFrameIndex = endFrameIndex;
    }

    public float getPlaySpeedMultiple() {
        return playSpeedMultiple;
    }

    public void setPlaySpeedMultiple(float playSpeedMultiple) {
        this.playSpeedMultiple = playSpeedMultiple;
    }

    public float getAudioVolume() {
        return audioVolume;
    }

    public void setAudioVolume(float audioVolume) {
        this.audioVolume = audioVolume;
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

    public void setFadeInTime(float fadeInTime) {
        this.fadeInTime = fadeInTime;
    }

    public float getFadeOutTime() {
        return fadeOutTime;
    }

    public void setFadeOutTime(float fadeOutTime) {
        this.fadeOutTime = fadeOutTime;
    }

    public void setHeadTransition(VideoTransitionType type, String icon, String selectedIcon) {
        headTransitionType = type;
        headTransitionIcon = icon;
        headTransitionSelectedIcon = selectedIcon;
    }

    /** Null when the part starts without a transition. */
    public VideoTransitionType getHeadTransitionType() {
        return headTransitionType;
    }

    public String getHeadTransitionIcon() {
        return headTransitionIcon;
    }

    public String getHeadTransitionSelectedIcon() {
        return headTransitionSelectedIcon;
    }

    public void setAnimClass(Class<? extends VideoAnimBuilder> animClass) {
        // animClass must not be null; only its name is kept, so the builder object itself is not
        // stored.
        animClassName = animClass.getName();
    }

    /** A new animation of the saved kind, or null when the part had none. */
    public VideoAnimBuilder createAnimBuilder() {
        // A part saved without an animation has no class name and restores with none.
        if (animClassName == null) {
            return null;
        }
        try {
            // Needs a no-argument constructor that can be reached from here; a class that is gone,
            // lacks that constructor or throws while being built ends in the catch, and the part
            // restores with no animation.
            return (VideoAnimBuilder) Class.forName(animClassName).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
    }

    /** The turn in degrees and the two flips. */
    public void setLook(int rotate, boolean mirror, boolean flip) {
        this.rotate = rotate;
        this.mirror = mirror;
        this.flip = flip;
    }

    public int getRotate() {
        return rotate;
    }

    public boolean isMirror() {
        return mirror;
    }

    public boolean isFlip() {
        return flip;
    }
}
