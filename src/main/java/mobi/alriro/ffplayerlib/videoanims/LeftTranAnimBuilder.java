package mobi.alriro.ffplayerlib.videoanims;

/** Pans to the left. */
public class LeftTranAnimBuilder extends VideoAnimBuilder {
    public LeftTranAnimBuilder() {
        super(1.2f, 1.2f, 0.08f, -0.08f, 0, 0);
    }
}
