package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.lib.resource.WBRes;

/** An animated frame drawn over the video; the frame path names which one. */
public class FrameRes extends WBRes {
    private String framePath;

    public String getFramePath() {
        return framePath;
    }

    public void setFramePath(String framePath) {
        this.framePath = framePath;
    }
}
