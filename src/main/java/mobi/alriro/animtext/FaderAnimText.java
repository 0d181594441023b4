package mobi.alriro.animtext;

import android.graphics.RectF;

/** Letters fade in one after another. */
public class FaderAnimText extends AnimText {
    @Override
    public void animateLetter(Look look, int index, int count, RectF cell, long time) {
        look.alpha = letterProgress(time, index, count);
    }
}
