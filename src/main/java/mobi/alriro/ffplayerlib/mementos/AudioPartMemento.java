/*
 * A plain serializable holder for an audio part's state: source path, place on the timeline, the
 * span of the source used, volume, speed and fades. It has no logic. ProjectDraft gets it from
 * AudioPart.createMemento, writes it with Java serialization and later hands it to
 * restoreFromMemento. Changing a field's type makes older drafts unreadable, while a renamed field
 * reads back as its default.
 */
package mobi.alriro.ffplayerlib.mementos;

/** Saved state of an audio part, with the path of its audio file. */
public class AudioPartMemento extends ObjectMemento {
    /**
     * Kept fixed, so drafts saved earlier still deserialize after compatible changes to the
     * fields.
     */
    private static final long serialVersionUID = 1L;
    private String audioPath;
    /**
     * For a recording, ProjectDraft also passes startTime and endTime to the RecorderAudioPart
     * constructor before restoring the rest.
     */
    private long startTime;
    private long endTime;
    private int samplesLength;
    private long startSourceTime;
    private long endSourceTime;
    private float audioVolume;
    private float lastAudioVolume;
    private float audioSpeed;
    private float fadeInTime;
    private float fadeOutTime;

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String path) {
        this.audioPath = path;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getSamplesLength() {
        return samplesLength;
    }

    public void setSamplesLength(int samplesLength) {
        this.samplesLength = samplesLength;
    }

    public long getStartSourceTime() {
        return startSourceTime;
    }

    public void setStartSourceTime(long startSourceTime) {
        this.startSourceTime = startSourceTime;
    }

    public long getEndSourceTime() {
        return endSourceTime;
    }

    public void setEndSourceTime(long endSourceTime) {
        this.endSourceTime = endSourceTime;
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

    public float getAudioSpeed() {
        return audioSpeed;
    }

    public void setAudioSpeed(float audioSpeed) {
        this.audioSpeed = audioSpeed;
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
}
