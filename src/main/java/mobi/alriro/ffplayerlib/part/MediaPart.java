package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.TimelinePart;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

/** A part backed by media: it lies from startTime to endTime on the timeline. */
public abstract class MediaPart implements TimelinePart, ObjectOriginator {
    protected long startTime;
    protected long endTime;
    protected double lengthInTime;

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /** Shifts the part without changing its length. */
    @Override
    public void move(long offsetTime) {
        startTime += offsetTime;
        endTime += offsetTime;
    }

    /** Whether the part shows a frame at the project time. */
    public abstract boolean seekFrameByTime(long time);

    /** Whether the part plays sound at the project time, seeking its source there. */
    public abstract boolean seekAudioByTime(long time);

    public abstract boolean containsByFrame(long time);

    public abstract double getLengthInTime();

    @Override
    public abstract MediaPart clone();
}
