/*
 * Adds to the sticker menu entry the path of the WebP animation it plays.
 */
package mobi.alriro.ffplayerlib.resource;

/** An animated WebP sticker. */
public class WebpStickerRes extends VideoStickerRes {
    private String webpPath;

    public String getWebpPath() {
        return webpPath;
    }

    public void setWebpPath(String webpPath) {
        this.webpPath = webpPath;
    }
}
