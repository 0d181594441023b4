package mobi.alriro.animtext;

/** The text slides in from the left by its width, fading in. */
public class HorTranAnimText extends AnimText {
    @Override
    public void animate(Look look, float w, float h, long time) {
        float p = progress(time);
        look.matrix.setTranslate(-(1 - easeOut(p)) * w, 0);
        look.alpha = p;
    }
}
