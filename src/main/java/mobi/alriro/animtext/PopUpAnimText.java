package mobi.alriro.animtext;

import android.graphics.RectF;

/** Letters pop up one after another from their baseline, overshooting and settling back. */
public class PopUpAnimText extends AnimText {
    private static final float TENSION = 2f;

    @Override
    public void animateLetter(Look look, int index, int count, RectF cell, long time) {
        float t = letterProgress(time, index, count) - 1;
        float scale = t * t * ((TENSION + 1) * t + TENSION) + 1;
        look.matrix.setScale(scale, scale, cell.centerX(), cell.bottom);
    }
}
