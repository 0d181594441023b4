package mobi.alriro.animtext;

/** The text grows from nothing to its size about its centre. */
public class ZoomAnimText extends AnimText {
    @Override
    public void animate(Look look, float w, float h, long time) {
        float scale = easeOut(progress(time));
        look.matrix.setScale(scale, scale, w / 2, h / 2);
    }
}
