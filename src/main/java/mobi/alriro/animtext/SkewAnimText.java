package mobi.alriro.animtext;

/** The text comes in leaning and straightens up. */
public class SkewAnimText extends AnimText {
    @Override
    public void animate(Look look, float w, float h, long time) {
        look.matrix.setSkew(easeOut(progress(time)) - 1, 0, w / 2, h);
    }
}
