package mobi.alriro.animtext;

/** The text jitters by up to a twentieth of its height, to a new place every frame. */
public class ShakeAnimText extends AnimText {
    @Override
    public void animate(Look look, float w, float h, long time) {
        long frame = frame(time);
        float reach = h / 20;
        look.matrix.setTranslate(reach * (float) Math.sin(frame * 2.3), reach * (float) Math.cos(frame * 3.7));
    }
}
