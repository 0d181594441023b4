package mobi.alriro.ffplayerlib.frame;

/** An iris closing: the circle round the picture shrinks to nothing over the last second. */
public class Close2ScreenFramePart extends Open2ScreenFramePart {
    public Close2ScreenFramePart(int phoneWidth, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(phoneWidth, startTime, endTime, viewWidth, viewHeight, true);
    }
}
