package mobi.alriro.ffplayerlib.videoanims;

import mobi.alriro.ffplayerlib.part.VideoPart;

/**
 * A photo animation: the crop window's scale and offset as the part plays, from its start
 * values to its end values.
 */
public abstract class VideoAnimBuilder {
    private final float startScale;
    private final float endScale;
    private final float startX;
    private final float endX;
    private final float startY;
    private final float endY;

    protected VideoAnimBuilder(float startScale, float endScale, float startX, float endX, float startY, float endY) {
        this.startScale = startScale;
        this.endScale = endScale;
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
    }

    /** Sets the part's crop for the time in the part. */
    public void apply(VideoPart part, long timeInPart) {
        double length = part.getLengthInTime();
        float p = length <= 0 ? 0 : (float) Math.max(0, Math.min(1, timeInPart / length));
        part.setCropTransform(startScale + (endScale - startScale) * p,
                startX + (endX - startX) * p, startY + (endY - startY) * p);
    }
}
