package mobi.alriro.ffplayerlib.resource;

import android.graphics.Matrix;

/** Where a sticker is shown from a time on: its matrix from its own box to the canvas. */
public class StickerShowState {
    public Matrix matrix = new Matrix();
    public long startTime;
}
