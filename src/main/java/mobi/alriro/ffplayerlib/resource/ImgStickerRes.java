package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

/** A still sticker, also the ones cut out of the user's photos, with the time it was made. */
public class ImgStickerRes extends VideoStickerRes {
    private long addTime;

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    /** The icon of a made sticker: its own picture. */
    public Bitmap getDiyIconBitmap() {
        return getLocalImageBitmap();
    }
}
