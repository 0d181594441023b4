/*
 * Holds one ARGB colour as a background and copies it, with the name, into and out of a memento.
 */
package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/** A plain colour behind the video. */
public class ColorBackgroundRes extends BackgroundRes {
    /**
     * Starts at 0, which is fully transparent, until setColor or a restore sets it.
     */
    private int color;

    /** Saved colour background. */
    public static class Memento extends BackgroundMemento {
        private static final long serialVersionUID = 1L;
        private int color;

        @Override
        public BackgroundRes createBackgroundRes() {
            return new ColorBackgroundRes();
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public Memento createMemento() {
        Memento memento = new Memento();
        memento.setName(getName());
        memento.color = color;
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Other memento kinds leave the colour and name as they were; a matching one replaces
        // both.
        if (memento instanceof Memento) {
            setName(((Memento) memento).getName());
            color = ((Memento) memento).color;
        }
    }
}
