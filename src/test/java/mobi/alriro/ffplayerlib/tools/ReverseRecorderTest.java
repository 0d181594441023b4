/*
 * Reverses a one-second test clip with HardwareReverseRecorder and checks the file it writes. The
 * part spans the whole clip, the project is put in reverse mode, and the recorder reports progress
 * and stop through a RecordListener whose values land in atomics. The test sleeps and advances the
 * main looper until stop, then reads the output at the project's reverse path. It checks the first
 * frame's brightness, the frame count and the sound's peak.
 */
package mobi.alriro.ffplayerlib.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import mobi.alriro.ffplayerlib.core.RecordListener;
import mobi.alriro.ffplayerlib.core.SeekableVideoSource;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoRecorder;
import mobi.alriro.ffplayerlib.part.VideoPart;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Reversing a clip, as the reverse dialog does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReverseRecorderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theReversedClipStartsWithTheLastFrameAndKeepsItsSound() throws Exception {
        VideoProject project = new VideoProject();
        SeekableVideoSource clip = new SeekableVideoSource();
        clip.setPath(TestMedia.clip(tmp.getRoot(), 1));
        // The part covers the clip from frame 0 to its last, so the whole clip is reversed.
        VideoPart part = new VideoPart(clip, 0, clip.getFrameNumber());
        project.addVideoPart(part);
        project.setReverseStatus(VideoReverse.ReverseStatus.REVERSE);
        AtomicBoolean stopped = new AtomicBoolean();
        AtomicInteger progress = new AtomicInteger();
        VideoRecorder recorder = new HardwareReverseRecorder(project, part, null);
        recorder.startRecord(new RecordListener() {
            @Override public void start() { }
            @Override public void codingProgress(int p) { progress.set(p); }
            @Override public void stop() { stopped.set(true); }
            @Override public void onError() { }
        });
        // Each round sleeps 20 ms of real time but advances the looper's clock by 100 ms, so timed
        // posts come due faster than wall time; at most 1000 rounds.
        for (int i = 0; i < 1000 && !stopped.get(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(stopped.get());
        // Progress reaches 1000 when the reverse is complete.
        assertEquals(1000, progress.get());
        TestMedia.Info info = TestMedia.read(project.getReverseVideoPath());
        // The clip has FPS frames, and TestMedia.grey gives each index a grey level; the reversed
        // file must open on the level of index FPS - 1, the last, within 12.
        assertEquals(TestMedia.grey(TestMedia.FPS - 1), info.firstLuma, 12);
        assertEquals(TestMedia.FPS, info.frames);
        // A peak above 4000 shows the audio survived the reversal.
        assertTrue("the tone, reversed", info.peak > 4000);
    }
}
