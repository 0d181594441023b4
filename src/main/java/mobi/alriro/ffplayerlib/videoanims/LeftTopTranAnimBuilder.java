package mobi.alriro.ffplayerlib.videoanims;

/** Pans up and to the left. */
public class LeftTopTranAnimBuilder extends VideoAnimBuilder {
    public LeftTopTranAnimBuilder() {
        super(1.2f, 1.2f, 0.08f, -0.08f, 0.08f, -0.08f);
    }
}
