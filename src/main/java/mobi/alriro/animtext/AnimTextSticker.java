package mobi.alriro.animtext;

import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;

/** A text shown over the video. */
public class AnimTextSticker extends TouchVideoSticker {
    public AnimTextSticker(Bitmap bitmap, int showWidth) {
        super(bitmap, showWidth);
    }

    public CharSequence getCharSequence() {
        return "";
    }
}
