package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;

/** A blurred copy of the video behind it; the renderer makes the blur. */
public class BlurBackgroundRes extends BackgroundRes {
    /** Saved choice of the blur background. */
    public static class Memento extends BackgroundMemento {
        private static final long serialVersionUID = 1L;

        @Override
        public BackgroundRes createBackgroundRes() {
            return new BlurBackgroundRes();
        }
    }

    @Override
    public Memento createMemento() {
        Memento memento = new Memento();
        memento.setName(getName());
        return memento;
    }
}
