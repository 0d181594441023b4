/*
 * Raises the crop scale from 1 to 1.3 with offsets held at 0.
 */
package mobi.alriro.ffplayerlib.videoanims;

/** Zooms in. */
public class ZoomBigAnimBuilder extends VideoAnimBuilder {
    public ZoomBigAnimBuilder() {
        super(1, 1.3f, 0, 0, 0, 0);
    }
}
