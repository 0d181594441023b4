package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.part.VideoPart;

/** A gallery video (or a saved work): name, whether it is a video, and the chosen frame range. */
public class VideoItemInfo extends MediaItemInfo {
    private String name;
    private boolean video = true;
    private int startFrameIndex;
    private int endFrameIndex;

    public VideoItemInfo() {
    }

    public VideoItemInfo(int id, String path, String name, boolean video) {
        super(id, path);
        this.name = name;
        this.video = video;
    }

    public String getName() {
        return name;
    }

    public boolean isVideo() {
        return video;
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

    /** The source's part that the picker's trim keeps, or its frames 0 to end where it was not trimmed. */
    public VideoPart newPart(VideoSource source, int end) {
        boolean trimmed = endFrameIndex > startFrameIndex;
        return new VideoPart(source, trimmed ? startFrameIndex : 0, trimmed ? endFrameIndex : end);
    }
}
