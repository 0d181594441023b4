/*
 * Turns the loaded picture into a 720-pixel square by repeating it through a bitmap shader, and
 * saves itself through a BgTileImageMemento filled by the parent's fill.
 */
package com.pribelio.prox.resources;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.pribelio.prox.mementos.BgTileImageMemento;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/** A pattern behind the video: its picture repeated over a square. */
public class BgTileImageRes extends BgImageRes {
    private static final int SIZE = 720;

    @Override
    public Bitmap getLocalImageBitmap() {
        Bitmap tile = super.getLocalImageBitmap();
        if (tile == null) {
            return null;
        }
        // A 100×100 tile repeats 7.2 times each way; the tile is recycled once drawn, so only the
        // square is handed back.
        Bitmap out = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        new Canvas(out).drawRect(0, 0, SIZE, SIZE, paint);
        tile.recycle();
        return out;
    }

    @Override
    public ObjectMemento createMemento() {
        return fill(new BgTileImageMemento());
    }
}
