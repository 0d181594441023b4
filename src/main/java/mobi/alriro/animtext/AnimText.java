package mobi.alriro.animtext;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * An animation of a text sticker. It counts the sticker's time in frames of the project's rate,
 * so the preview and the saved video move alike, and changes how the whole text and each letter
 * look at that time. Subclasses need a public constructor without arguments.
 */
public abstract class AnimText {
    /** Seconds an entrance takes. */
    protected static final float IN_SECONDS = 1f;

    /** How a part of the text is drawn: moved by its matrix, faded by its alpha, in its colour. */
    public static class Look {
        public final Matrix matrix = new Matrix();
        public float alpha;
        public int color;

        void reset(int color) {
            matrix.reset();
            alpha = 1;
            this.color = color;
        }
    }

    protected float frameRate = 30;

    void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }

    /** The frame that the time, in ms from the sticker's start, falls in. */
    protected long frame(long time) {
        return (long) (Math.max(0, time) * frameRate / 1000);
    }

    /** How far the entrance is, from 0 to 1, moving a step each frame. */
    protected float progress(long time) {
        return Math.min(1f, frame(time) / (frameRate * IN_SECONDS));
    }

    /** The entrance of one letter: letters start one after another, each taking half the entrance. */
    protected float letterProgress(long time, int index, int count) {
        float start = count > 1 ? 0.5f * index / (count - 1) : 0;
        return Math.max(0, Math.min(1, (progress(time) - start) * 2));
    }

    /** Fast at first, slowing to the end. */
    protected static float easeOut(float p) {
        return 1 - (1 - p) * (1 - p);
    }

    /** Changes the whole text, a box w by h, at the time. */
    public void animate(Look look, float w, float h, long time) {
    }

    /** Changes the letter at the index of count, which takes the cell, at the time. */
    public void animateLetter(Look look, int index, int count, RectF cell, long time) {
    }
}
