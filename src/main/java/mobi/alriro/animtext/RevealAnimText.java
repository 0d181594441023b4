package mobi.alriro.animtext;

import android.graphics.RectF;

/** The text is typed out: ten letters a second, each showing at once. */
public class RevealAnimText extends AnimText {
    @Override
    public void animateLetter(Look look, int index, int count, RectF cell, long time) {
        look.alpha = index < frame(time) * 10 / frameRate ? 1 : 0;
    }
}
