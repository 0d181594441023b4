package mobi.alriro.animtext;

/** The text rises into place from a box height below, fading in. */
public class VerTranAnimText extends AnimText {
    @Override
    public void animate(Look look, float w, float h, long time) {
        float p = progress(time);
        look.matrix.setTranslate(0, (1 - easeOut(p)) * h);
        look.alpha = p;
    }
}
