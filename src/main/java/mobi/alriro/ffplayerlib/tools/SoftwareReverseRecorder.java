package mobi.alriro.ffplayerlib.tools;

import android.os.Handler;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoRecorder;
import mobi.alriro.ffplayerlib.part.VideoPart;

/**
 * Writes a part's frames in reverse order, upright, with its own sound reversed under them, at
 * the source's frame rate, to the project's reverse video path; the encoder works in the
 * exporting thread. Progress is told per frame in thousandths.
 */
public class SoftwareReverseRecorder extends VideoRecorder {
    private final VideoPart part;

    /** The listener hears through the handler; null takes one on the calling thread. */
    public SoftwareReverseRecorder(VideoProject project, VideoPart part, Handler handler) {
        super(project, handler);
        this.part = part;
    }

    @Override
    protected String getOutputPath() {
        return project.getReverseVideoPath();
    }

    @Override
    protected boolean write() {
        return writeReversed(part);
    }
}
