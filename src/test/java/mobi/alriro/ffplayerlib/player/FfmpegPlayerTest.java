/*
 * Plays a small project through the FFmpeg-backed preview player under Robolectric with native
 * graphics. The first test checks real-time playback across two photo parts joined by a fade. The
 * second checks that a burst of quick seeks ends on the last one. Each test builds a VideoProject,
 * lays out a 64x48 OESPlayView, wraps both in an FfmpegPlayer, attaches listeners that append
 * callbacks to lists, and starts the player with initTexture. Listener calls come through the main
 * looper, so the tests sleep and idle that looper until playback stops or the seek threads are
 * gone, then check order, timing and pixels.
 */
package mobi.alriro.ffplayerlib.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.SeekableVideoSource;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.Transition;
import mobi.alriro.ffplayerlib.core.TransitionListener;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.mementos.VideoTransitionType;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.videotracks.TrackFixtures;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Playing a project on the preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FfmpegPlayerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playsThePartsInTimeAndTellsTheTransition() throws Exception {
        VideoProject project = new VideoProject();
        // Red runs 25 frames and blue 30, 55 in all; at the 40 ms frame the timeline tests use,
        // that is 2.2 s, and the lower bounds of 2150 and 2100 ms below sit just under it.
        VideoPart red = new ImageVideoPart(new ImageVideoSource(TestMedia.photo(tmp.getRoot(), Color.RED)), 0, 25);
        VideoPart blue = new ImageVideoPart(new ImageVideoSource(TestMedia.photo(tmp.getRoot(), Color.BLUE)), 0, 30);
        project.addVideoPart(red);
        project.addVideoPart(blue);
        // One Transition object is set on both sides of the join: as blue's head and as red's end,
        // where the project frame rate is passed along too.
        Transition fade = new Transition(VideoTransitionType.FADE);
        blue.setHeadTransition(fade);
        red.setEndTransition(fade, project.getFrameRate());
        OESPlayView view = new OESPlayView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 64, 48);
        FfmpegPlayer player = new FfmpegPlayer(project, List.of(view));
        // The labels record which parts each callback was given, so one assertEquals below checks
        // both the order and the arguments.
        List<String> heard = new ArrayList<>();
        List<Long> times = new ArrayList<>();
        player.setTransitionListener(new TransitionListener() {
            @Override public void startTransition(Transition t, VideoPart next) { heard.add(next == blue ? "start into blue" : "start"); }
            @Override public void playTransition(long time) { }
            @Override public void endTransition(Transition t) { heard.add("end"); }
            @Override public void onChange(VideoPart old, VideoPart now) { heard.add(old == red && now == blue ? "red to blue" : "change"); }
        });
        player.setPlayListener(new VideoPlayListener() {
            @Override public void playTime(long time, String text) { times.add(time); }
            @Override public void stop() { heard.add("stop"); }
        });
        // Autoplay is left at its default here, unlike the seek test, which turns it off before
        // this call; with it on, the loop below sees playback run to its stop.
        player.initTexture(1, null);
        long started = System.nanoTime();
        // At most 500 rounds of 10 ms, so at least 5 s of sleeping in total; idling the main
        // looper each round delivers the posted listener calls.
        for (int i = 0; i < 500 && !heard.contains("stop"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        long tookMs = (System.nanoTime() - started) / 1000000;
        // The part change is heard before the transition's start, and the stop comes last.
        assertEquals(List.of("red to blue", "start into blue", "end", "stop"), heard);
        // Wall time spent in the loop must be at least the project's length, so frames are not
        // rushed, and under 4.5 s.
        assertTrue("the clock runs in real time: " + tookMs, tookMs >= 2150 && tookMs < 4500);
        // Reported play times never go backwards.
        for (int i = 1; i < times.size(); i++) {
            assertTrue(times.get(i) >= times.get(i - 1));
        }
        assertTrue(times.get(times.size() - 1) >= 2100);
        // After the stop, drawing the view shows the final part's colour at its centre.
        Bitmap shown = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        assertEquals(Color.BLUE, shown.getPixel(32, 24));
    }

    @Test
    public void theLastOfManyQuickSeeksIsShownAndToldLast() throws Exception {
        VideoProject project = new VideoProject();
        SeekableVideoSource source = new SeekableVideoSource();
        source.setPath(TestMedia.clip(tmp.getRoot(), 3));
        project.addVideoPart(new VideoPart(source, 0, 30));
        OESPlayView view = new OESPlayView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 64, 48);
        FfmpegPlayer player = new FfmpegPlayer(project, List.of(view));
        List<Long> times = new ArrayList<>();
        player.setPlayListener(new VideoPlayListener() {
            @Override public void playTime(long time, String text) { times.add(time); }
        });
        // With autoplay off, only the seeks move the picture and the reported time.
        player.setAutoPlay(false);
        player.initTexture(1, null);
        // A finger's small moves: each seek's thread has begun before the next seek comes.
        for (int i = 0; i < 26; i++) {
            // Seeks to 0, 100, ... 2500 ms; with a 2 ms pause, each seek's thread can still be
            // running when the next arrives.
            player.seekTo(100 * i);
            Thread.sleep(2);
        }
        // The wait ends once no thread named FfmpegPlayerSeek is alive, so every seek has finished
        // or given way.
        TrackFixtures.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("FfmpegPlayerSeek")));
        // Idling afterwards delivers any playTime call the last seek posted.
        shadowOf(Looper.getMainLooper()).idle();
        // The last time told is the last seek's, 100 * 25 = 2500 ms, not an earlier seek that
        // finished late.
        assertEquals(2500, (long) times.get(times.size() - 1));
        assertEquals(25, player.getPartFrameNumber());
    }
}
