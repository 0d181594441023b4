package mobi.alriro.ffplayerlib.tools;

/** The states of reversing a clip. */
public class VideoReverse {
    /** Whether a reverse job is running. */
    public enum ReverseStatus {
        NONE, REVERSE
    }

    /** What the project is reversed for. */
    public enum ReverseType {
        REVERSE
    }
}
