package mobi.alriro.ffplayerlib.player;

import mobi.alriro.ffplayerlib.part.VideoPart;

/** Where the player shows frames; called on the player's thread. */
public interface VideoDisplay {
    /**
     * Shows the frame of the part's source; during a transition the outgoing part's frame is
     * given too, to blend from (null otherwise).
     */
    void showFrame(VideoPart part, int frameIndex, VideoPart fromPart, int fromFrameIndex);
}
