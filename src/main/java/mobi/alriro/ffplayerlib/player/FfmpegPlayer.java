package mobi.alriro.ffplayerlib.player;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import mobi.alriro.ffplayerlib.core.Transition;
import mobi.alriro.ffplayerlib.core.TransitionListener;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;

/**
 * Plays a project: a thread walks the parts by the real clock, shows each part's frame for the
 * time on the displays, and tells the listeners, on the main thread, the time, the part changes
 * and the transitions. A head transition plays over the first part of the incoming part while
 * the outgoing part's frames past its end are blended from. No sound is played here; the audio
 * parts' play positions follow the time.
 */
public class FfmpegPlayer {
    private final VideoProject project;
    private final List<VideoDisplay> displays;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayListener playListener;
    private TransitionListener transitionListener;
    private boolean autoPlay = true;
    private boolean initialized;
    private volatile boolean playing;
    private volatile boolean preview;
    /** Each play run has a number; a run whose number is old stops. */
    private volatile int run;
    private volatile long nowTime;
    private volatile boolean sought;
    /** The time of the latest seek, kept apart from the time the frames write. */
    private volatile long soughtTime;
    /** Each seek has a number; a seek's frame is shown only if no later seek came before it. */
    private volatile int seeks;
    private VideoPart nowPart;
    private int partFrame;
    private Transition transition;
    private byte[][] yuvFrames;
    private long playUntil = -1;
    private Runnable onPlayedUntil;

    public FfmpegPlayer(VideoProject project, List<VideoDisplay> displays) {
        this.project = project;
        this.displays = displays;
        nowPart = project.getVideoPart(0);
    }

    public void setPlayListener(PlayListener listener) {
        playListener = listener;
    }

    public void setTransitionListener(TransitionListener listener) {
        transitionListener = listener;
    }

    /** Whether initTexture should start playing. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The display's texture exists: the frame at the time is shown. The displays decode into
     * frames of their own, so the texture only marks them ready.
     */
    public void initTexture(int textureId, SurfaceTexture surfaceTexture) {
        initialized = true;
        seekTo(nowTime);
        if (autoPlay) {
            play();
        }
    }

    /** A new texture after the surface was made again: the frame is shown anew. */
    public void updateTexture(int textureId, SurfaceTexture surfaceTexture) {
        seekTo(nowTime);
    }

    /** The incoming part of a transition goes to its own frames on the displays, not to a texture. */
    public void setTransSurface(int textureId, SurfaceTexture surfaceTexture) {
    }

    public synchronized void play() {
        if (playing || project.getDuration() <= 0) {
            return;
        }
        if (nowTime >= project.getDuration()) {
            nowTime = 0;
        }
        boolean resume = nowTime > 0;
        sought = false;
        playing = true;
        preview = playUntil >= 0;
        int number = ++run;
        tell(l -> {
            if (resume) {
                l.resumePlay();
            } else {
                l.start();
            }
        });
        new Thread(() -> loop(number), "FfmpegPlayer").start();
    }

    public synchronized void pause() {
        if (playing) {
            halt();
            tell(PlayListener::pause);
        }
    }

    public synchronized void stop() {
        halt();
        tell(PlayListener::stop);
    }

    private void halt() {
        playing = false;
        run++;
        playUntil = -1;
    }

    /** Back to the start, not playing. */
    public synchronized void reset() {
        halt();
        transition = null;
        nowPart = project.getVideoPart(0);
        seekTo(0);
    }

    public synchronized void release() {
        halt();
        playListener = null;
        transitionListener = null;
    }

    /** Moves to the time; while stopped its frame is shown. */
    public void seekTo(long time) {
        nowTime = soughtTime = Math.max(0, Math.min(time, project.getDuration()));
        sought = true;
        if (!playing && initialized) {
            long at = nowTime;
            int seek = ++seeks;
            new Thread(() -> {
                synchronized (this) {
                    // A later seek wins.
                    if (seek == seeks) {
                        show(Math.min(at, Math.max(0, project.getDuration() - 1)));
                    }
                }
            }, "FfmpegPlayerSeek").start();
        }
    }

    /** Progress is in thousandths of the project, as the screens' bars give and show it. */
    public void setProgress(int progress) {
        seekTo(project.getDuration() * progress / 1000);
    }

    /** Shows the frame at the progress without playing. */
    public void setPreviewProgress(int progress) {
        preview = true;
        setProgress(progress);
    }

    /** The project's frame number, at the project's frame rate. */
    public void setPlayFrameNumber(int frame) {
        seekTo(project.frameToTime(frame));
    }

    public void setPreviewFrameNumber(int frame) {
        preview = true;
        setPlayFrameNumber(frame);
    }

    public void playBackAndPause() {
        pause();
        seekTo(0);
    }

    /** Plays from one time to another, then pauses and runs done; for previews. */
    synchronized void playRange(long from, long to, Runnable done) {
        halt();
        seekTo(from);
        playUntil = to;
        onPlayedUntil = done;
        play();
    }

    private void loop(int number) {
        long base = nowTime;
        long start = System.nanoTime();
        while (playing && run == number) {
            if (sought) {
                sought = false;
                base = soughtTime;
                start = System.nanoTime();
            }
            long time = base + (System.nanoTime() - start) / 1000000;
            long duration = project.getDuration();
            if (playUntil >= 0 && time >= playUntil) {
                Runnable done = onPlayedUntil;
                pause();
                if (done != null) {
                    handler.post(done);
                }
                return;
            }
            if (time >= duration) {
                show(duration - 1);
                nowTime = duration;
                synchronized (this) {
                    if (run == number) {
                        halt();
                        tell(l -> {
                            l.playProgress(1000);
                            l.stop();
                        });
                    }
                }
                return;
            }
            VideoPart part = show(time);
            double wait = part == null ? 40 : part.getFrameWaitTime();
            long next = (long) (wait - (time - (part == null ? 0 : part.getStartTime())) % wait) + 1;
            try {
                Thread.sleep(Math.max(1, next));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Shows the project at the time and tells the listeners; returns the part shown. */
    private synchronized VideoPart show(long time) {
        int index = partIndexAt(time);
        VideoPart part = project.getVideoPart(index);
        if (part == null) {
            return null;
        }
        nowTime = time;
        long inPart = time - part.getStartTime();
        if (part != nowPart) {
            VideoPart old = nowPart;
            endTransition();
            nowPart = part;
            tellTransition(l -> l.onChange(old, part));
            tell(l -> l.updatePartAnims(part));
        }
        Transition head = part.getHeadTransition();
        if (transition == null && head != null && index > 0 && inPart < head.getDuration()) {
            transition = head;
            tellTransition(l -> l.startTransition(head, part));
        }
        partFrame = (int) Math.max(0, Math.min(part.getFrameLength() - 1, inPart / part.getFrameWaitTime()));
        VideoPart from = null;
        if (transition != null && inPart < transition.getDuration()) {
            from = project.getVideoPart(index - 1);
            tellTransition(l -> l.playTransition(inPart));
        } else {
            endTransition();
        }
        if (part.isUseAnimators()) {
            part.setCurrentPlayTime(inPart);
        }
        for (VideoDisplay display : displays) {
            display.showFrame(part, part.getStartFrameIndex() + partFrame, from,
                    from == null ? 0 : from.getEndFrameIndex() + partFrame);
        }
        for (int i = 0; i < project.getAudioPartCount(); i++) {
            AudioPart audio = project.getAudioPart(i);
            if (audio != null) {
                audio.setPlayAudioTime(time);
            }
        }
        String text = getTimeText();
        int progress = (int) (time * 1000 / Math.max(1, project.getDuration()));
        tell(l -> {
            l.playTime(time, text);
            l.playProgress(progress);
            l.playTimeInPart(index, inPart);
        });
        return part;
    }

    private void endTransition() {
        if (transition != null) {
            Transition ended = transition;
            transition = null;
            tellTransition(l -> l.endTransition(ended));
        }
    }

    private int partIndexAt(long time) {
        List<VideoPart> parts = project.getVideoParts();
        for (int i = 0; i < parts.size(); i++) {
            if (time < parts.get(i).getEndTime()) {
                return i;
            }
        }
        return parts.size() - 1;
    }

    public synchronized VideoPart getNowPart() {
        return nowPart;
    }

    public synchronized VideoPart getNextPart() {
        return project.getVideoPart(project.indexOfVideoPart(nowPart) + 1);
    }

    /** The source of the part now shown. */
    public synchronized VideoSource getVideoSource() {
        return nowPart == null ? null : nowPart.getVideoSource();
    }

    /** The frame shown, counted in the part. */
    public synchronized int getPartFrameNumber() {
        return partFrame;
    }

    /** The time as m:ss. */
    public String getTimeText() {
        long seconds = nowTime / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public int getVideoWidth() {
        VideoSource source = getVideoSource();
        return source == null ? 0 : source.getWidth();
    }

    public int getVideoHeight() {
        VideoSource source = getVideoSource();
        return source == null ? 0 : source.getHeight();
    }

    /** Y, U and V arrays the size of the current source's frames. */
    public synchronized byte[][] getYuvFrames() {
        int size = getVideoWidth() * getVideoHeight();
        if (yuvFrames == null || yuvFrames[0].length != size) {
            yuvFrames = new byte[][]{new byte[size], new byte[size / 4], new byte[size / 4]};
        }
        return yuvFrames;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Whether a still frame or a range is being previewed rather than the project played. */
    public boolean isPreview() {
        return preview;
    }

    /** Calls the play listener on the main thread, if there is one by then. */
    private void tell(Consumer<PlayListener> call) {
        handler.post(() -> {
            PlayListener listener = playListener;
            if (listener != null) {
                call.accept(listener);
            }
        });
    }

    private void tellTransition(Consumer<TransitionListener> call) {
        handler.post(() -> {
            TransitionListener listener = transitionListener;
            if (listener != null) {
                call.accept(listener);
            }
        });
    }
}
