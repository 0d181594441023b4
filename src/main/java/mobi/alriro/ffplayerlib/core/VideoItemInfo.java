package mobi.alriro.ffplayerlib.core;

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
}
