package mobi.alriro.ffplayerlib.core;

/** A timeline part that can be moved and split. */
public interface TimelinePart extends TimedPart {
    void move(long offsetTime);

    /** Splits at the time and returns the second half, or null when the time does not split it. */
    TimelinePart splitByTime(long time);
}
