/*
 * Adds to the sticker menu entry the path of the GIF it plays.
 */
package mobi.alriro.ffplayerlib.resource;

/** An animated GIF sticker. */
public class GifStickerRes extends VideoStickerRes {
    private String gifPath;

    public String getGifPath() {
        return gifPath;
    }

    public void setGifPath(String gifPath) {
        this.gifPath = gifPath;
    }
}
