/*
 * Gives the PlayListener callbacks shown here empty bodies, so a subclass overrides just the time,
 * progress, part or play-state events it cares about and the others are dropped.
 */
package mobi.alriro.ffplayerlib.player;

import mobi.alriro.ffplayerlib.part.VideoPart;

/** A play listener that hears nothing until a method is overridden. */
public abstract class VideoPlayListener implements PlayListener {
    @Override
    public void playTime(long time, String timeText) {
    }

    @Override
    public void playProgress(int percent) {
    }

    @Override
    public void updatePartAnims(VideoPart part) {
    }

    @Override
    public void playTimeInPart(int partIndex, double timeInPart) {
    }

    @Override
    public void start() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resumePlay() {
    }

    @Override
    public void stop() {
    }
}
