/*
 * A background resource made of a single solid color, saved and restored through
 * BgColorImageMemento.
 */
package com.pribelio.prox.resources;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.pribelio.prox.mementos.BgColorImageMemento;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

public class BgColorImageRes extends BgImageRes {
    protected int color;

    @Override
    public Bitmap getLocalImageBitmap() {
        // Draws a new 20x20 ARGB bitmap filled with color on every call; at the default color of 0
        // it is fully transparent.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);

        return bitmap;
    }


    @Override
    public ObjectMemento createMemento() {

        // The memento carries name, background type, show name and color, the same four fields
        // restoreFromMemento reads back.
        BgColorImageMemento memento = new BgColorImageMemento();
        memento.setName(getName());
        memento.setBgType(getBgType());
        memento.setShowName(getShowName());
        memento.setColor(color);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        // Mementos of any other type are ignored, leaving this object unchanged.
        if (objectMemento instanceof BgColorImageMemento) {
            BgColorImageMemento memento = (BgColorImageMemento) objectMemento;
            setName(memento.getName());
            setBgType(memento.getBgType());
            setShowName(memento.getShowName());
            color = memento.getColor();
        }

    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
