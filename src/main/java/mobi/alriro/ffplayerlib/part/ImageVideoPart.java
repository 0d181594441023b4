package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.ImageVideoSource;

/** A photo on the main track; its length is its frame range at 25 frames a second. */
public class ImageVideoPart extends VideoPart {
    public ImageVideoPart(ImageVideoSource source, int startFrame, int endFrame) {
        super(source, startFrame, endFrame);
    }

    @Override
    public ImageVideoPart clone() {
        ImageVideoPart part = new ImageVideoPart((ImageVideoSource) videoSource, startFrameIndex, endFrameIndex);
        copyTo(part);
        return part;
    }
}
