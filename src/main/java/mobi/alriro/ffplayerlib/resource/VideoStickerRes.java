package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.lib.resource.WBImageRes;

/** A sticker in the menu: its group and the width it first shows at. */
public abstract class VideoStickerRes extends WBImageRes {
    private String groupName;
    private int showWidth;

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getShowWidth() {
        return showWidth;
    }

    public void setShowWidth(int showWidth) {
        this.showWidth = showWidth;
    }
}
