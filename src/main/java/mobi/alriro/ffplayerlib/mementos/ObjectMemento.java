package mobi.alriro.ffplayerlib.mementos;

import java.io.Serializable;

/** Saved state of an originator, kept for undo and in drafts. */
public abstract class ObjectMemento implements Serializable {
    private static final long serialVersionUID = 1L;
}
