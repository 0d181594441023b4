package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;

import mobi.alriro.ffplayerlib.core.TimedPart;

/**
 * An animated frame drawn over the video from its start to its end time, sized to the
 * background; its path names which frame it is.
 */
public abstract class FramePart implements TimedPart, Cloneable {
    protected final int phoneWidth;
    protected long startTime;
    protected long endTime;
    protected int frameWidth;
    protected int frameHeight;
    private String path;

    protected FramePart(int phoneWidth, long startTime, long endTime, int frameWidth, int frameHeight) {
        this.phoneWidth = phoneWidth;
        this.startTime = startTime;
        this.endTime = endTime;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    /** Draws the frame as it is at the time. */
    public abstract void draw(Canvas canvas, long time);

    /** How far through its time the part is at the time, 0 to 1. */
    protected float progress(long time) {
        long length = endTime - startTime;
        return length <= 0 ? 1 : Math.max(0, Math.min(1, (float) (time - startTime) / length));
    }

    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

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

    @Override
    public FramePart clone() {
        try {
            return (FramePart) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
