package mobi.alriro.ffplayerlib.videoanims;

/** Pans down and to the right. */
public class RightBottomTranAnimBuilder extends VideoAnimBuilder {
    public RightBottomTranAnimBuilder() {
        super(1.2f, 1.2f, -0.08f, 0.08f, -0.08f, 0.08f);
    }
}
