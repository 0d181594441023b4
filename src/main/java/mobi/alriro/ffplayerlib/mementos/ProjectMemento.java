/*
 * Holds the saved state of a whole project in public fields, with no logic of its own; other code
 * fills it and reads it.
 */
package mobi.alriro.ffplayerlib.mementos;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.Rotation2;

/** Saved state of a whole project: its parts' mementos and its look. */
public class ProjectMemento extends ObjectMemento {
    /**
     * Java serialization checks this value when reading back, so changing it makes mementos
     * written earlier unreadable.
     */
    private static final long serialVersionUID = 1L;
    /** Kinds of saved audio part. */
    public static final int AUDIO = 0;
    public static final int AUDIO_EFFECT = 1;
    public static final int RECORDING = 2;

    public final List<VideoPartMemento> videoParts = new ArrayList<>();
    public final List<AudioPartMemento> audioParts = new ArrayList<>();
    /**
     * Holds AUDIO, AUDIO_EFFECT or RECORDING values as boxed integers.
     */
    public final List<Integer> audioKinds = new ArrayList<>();
    public final List<FilterPartMemento> filterParts = new ArrayList<>();
    public final List<VideoStickerMemento> stickers = new ArrayList<>();
    public BackgroundMemento background;
    public float aspectRatio;
    public Rotation2 rotate;
    public boolean backgroundMirror;
    public float volume;
    public long saveTime;
}
