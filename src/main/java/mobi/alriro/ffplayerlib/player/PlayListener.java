package mobi.alriro.ffplayerlib.player;

import mobi.alriro.ffplayerlib.part.VideoPart;

/** What the player tells while it plays; all on the main thread. */
public interface PlayListener {
    /** The project time in ms, and that time as text. */
    void playTime(long time, String timeText);

    /** Thousandths of the project played. */
    void playProgress(int progress);

    /** The part now shown, when it changes. */
    void updatePartAnims(VideoPart part);

    /** The index of the part playing and the ms into it. */
    void playTimeInPart(int partIndex, double timeInPart);

    void start();

    void pause();

    void resumePlay();

    /** Played to the end, or stopped. */
    void stop();
}
