/*
 * Lowers the crop scale from 1.3 to 1 with offsets held at 0.
 */
package mobi.alriro.ffplayerlib.videoanims;

/** Zooms out. */
public class ZoomMinAnimBuilder extends VideoAnimBuilder {
    public ZoomMinAnimBuilder() {
        super(1.3f, 1, 0, 0, 0, 0);
    }
}
