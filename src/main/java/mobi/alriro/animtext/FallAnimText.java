package mobi.alriro.animtext;

import android.graphics.RectF;

/** Letters drop from the top of the box into place one after another, showing as they fall. */
public class FallAnimText extends AnimText {
    @Override
    public void animateLetter(Look look, int index, int count, RectF cell, long time) {
        float p = letterProgress(time, index, count);
        look.matrix.setTranslate(0, -(1 - easeOut(p)) * cell.bottom);
        look.alpha = p;
    }
}
