package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.lib.resource.WBImageRes;

/** The background behind letter-boxed video; each kind saves and restores itself by memento. */
public abstract class BackgroundRes extends WBImageRes implements ObjectOriginator {
    @Override
    public long getOriginatorMark() {
        return 0;
    }

    /** Kinds with nothing to save share this no-op restore. */
    @Override
    public void restoreFromMemento(ObjectMemento memento) {
    }
}
