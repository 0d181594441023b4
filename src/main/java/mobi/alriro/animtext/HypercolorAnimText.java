package mobi.alriro.animtext;

import android.graphics.RectF;

/** Letters cycle through bright colours, eight changes a second, each a colour ahead of the last. */
public class HypercolorAnimText extends AnimText {
    private static final int[] COLORS = {0xFFFF3B30, 0xFFFF9500, 0xFFFFCC00, 0xFF4CD964, 0xFF5AC8FA,
            0xFF007AFF, 0xFF5856D6, 0xFFFF2D55};

    @Override
    public void animateLetter(Look look, int index, int count, RectF cell, long time) {
        int step = (int) (frame(time) * 8 / frameRate);
        look.color = COLORS[(step + index) % COLORS.length];
    }
}
