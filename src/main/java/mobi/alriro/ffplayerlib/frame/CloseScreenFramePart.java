package mobi.alriro.ffplayerlib.frame;

/** A closing: black bars that slide in from the top and bottom over the last second, until they meet. */
public class CloseScreenFramePart extends OpenScreenFramePart {
    public CloseScreenFramePart(int phoneWidth, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(phoneWidth, startTime, endTime, viewWidth, viewHeight, true);
    }
}
