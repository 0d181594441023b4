package mobi.alriro.ffplayerlib.core;

/** A picked gallery item: its media-store id and file path. */
public class MediaItemInfo {
    protected int id;
    protected String path;

    public MediaItemInfo() {
    }

    public MediaItemInfo(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
