package mobi.alriro.ffplayerlib.videoanims;

/** Still: the whole photo all along. */
public class NoAnimBuilder extends VideoAnimBuilder {
    public NoAnimBuilder() {
        super(1, 1, 0, 0, 0, 0);
    }
}
