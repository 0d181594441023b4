package mobi.alriro.ffplayerlib.player;

import mobi.alriro.ffplayerlib.core.Transition;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;

/** Previews the transition into a part: plays it on the player, then pauses. */
public class PreTransitionHandler {
    /** Told when the preview has played. */
    public interface PreviewListener {
        void onFinish();
    }

    private final VideoProject project;
    private final OESPlayView view;
    private final FfmpegPlayer player;
    private volatile boolean running;

    public PreTransitionHandler(VideoProject project, OESPlayView view, FfmpegPlayer player) {
        this.project = project;
        this.view = view;
        this.player = player;
    }

    /** False when the part has no transition into it. */
    public boolean startPreview(VideoPart part, PreviewListener listener) {
        Transition transition = part.getHeadTransition();
        if (transition == null || project.indexOfVideoPart(part) <= 0) {
            return false;
        }
        running = true;
        player.playRange(part.getStartTime(), part.getStartTime() + transition.getDuration(), () -> {
            running = false;
            if (listener != null) {
                listener.onFinish();
            }
        });
        return true;
    }

    public boolean isRunning() {
        return running;
    }

    /** Ends a preview before it has played. */
    public void finish() {
        if (running) {
            running = false;
            player.pause();
            view.refreshView();
        }
    }
}
