package mobi.alriro.ffplayerlib.mementos;

/** Something whose state can be saved to a memento and taken back from it. */
public interface ObjectOriginator {
    ObjectMemento createMemento();

    void restoreFromMemento(ObjectMemento memento);

    /** Marks who created a memento, to help undo. */
    long getOriginatorMark();
}
