package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.part.VideoPart;

/** Playback notifications about transitions and the part being played. */
public interface TransitionListener {
    void startTransition(Transition transition, VideoPart nextPart);

    void playTransition(long time);

    void endTransition(Transition transition);

    void onChange(VideoPart oldPart, VideoPart newPart);
}
