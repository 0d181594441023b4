/*
 * Scales the crop by 1.2 and slides its x offset from -0.08 to 0.08.
 */
package mobi.alriro.ffplayerlib.videoanims;

/** Pans to the right. */
public class RightTranAnimBuilder extends VideoAnimBuilder {
    public RightTranAnimBuilder() {
        super(1.2f, 1.2f, -0.08f, 0.08f, 0, 0);
    }
}
