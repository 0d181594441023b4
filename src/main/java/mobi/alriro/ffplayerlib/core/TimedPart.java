package mobi.alriro.ffplayerlib.core;

/** Anything that sits on the timeline, from its start to its end time in project milliseconds. */
public interface TimedPart {
    long getStartTime();

    long getEndTime();

    void setStartTime(long startTime);

    void setEndTime(long endTime);

    /** Closed interval: both ends count. */
    default boolean contains(long time) {
        return getStartTime() <= time && time <= getEndTime();
    }

    TimedPart clone();
}
