package mobi.alriro.animtext;

import android.graphics.RectF;

/** A wave runs along the text: each letter jumps up to a third of its height, a beat after the last. */
public class JumpAnimText extends AnimText {
    @Override
    public void animateLetter(Look look, int index, int count, RectF cell, long time) {
        double phase = frame(time) / frameRate * 3 * Math.PI - index * 0.6;
        look.matrix.setTranslate(0, -(float) Math.max(0, Math.sin(phase)) * cell.height() / 3);
    }
}
