/*
 * Builds small projects from generated media, runs a recorder until it finishes, and reads the
 * output file back with FFmpeg. It then checks length, frame size, frame count, picture and sound.
 * clipAndPhoto supplies the common project. record starts a recorder and polls it while advancing
 * Robolectric's main looper, until the Heard listener logs stop or error. Each test first points
 * PlayerConstants.saveFolderPath at a fresh temporary folder and clears it afterwards, so output
 * paths depend on that order.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.pribelio.prox.record.PcmToWav;
import mobi.alriro.ffplayerlib.mementos.VideoTransitionType;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.PlayerConstants;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Exports through FFmpeg: the engines write real files that FFmpeg reads back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** What a recorder told, in order. */
    private static class Heard implements RecordListener {
        /**
         * Only start, stop and error are logged, so a test can assert their exact order. Progress
         * is kept apart as its last reported value.
         */
        final List<String> events = new ArrayList<>();
        int progress;

        @Override public void start() { events.add("start"); }
        @Override public void codingProgress(int p) { progress = p; }
        @Override public void stop() { events.add("stop"); }
        @Override public void onError() { events.add("error"); }
    }

    @Before
    public void saveHere() {
        // Recorders write their output under this folder, so it must be set before clipAndPhoto
        // and the recorder run.
        PlayerConstants.saveFolderPath = tmp.getRoot().getPath();
    }

    @After
    public void saveAsBefore() {
        PlayerConstants.saveFolderPath = null;
    }

    /** A 2 s clip then a 1 s red photo faded in from it, exported small. */
    private VideoProject clipAndPhoto() throws Exception {
        VideoProject project = new VideoProject();
        SeekableVideoSource clip = new SeekableVideoSource();
        clip.setPath(TestMedia.clip(tmp.getRoot(), 2));
        VideoPart first = new VideoPart(clip, 0, clip.getFrameNumber());
        // 25 frames of 40 ms make the photo one second long.
        VideoPart photo = new ImageVideoPart(new ImageVideoSource(TestMedia.photo(tmp.getRoot(), Color.RED)), 0, 25);
        project.addVideoPart(first);
        project.addVideoPart(photo);
        Transition fade = new Transition(VideoTransitionType.FADE);
        photo.setHeadTransition(fade);
        // The same Transition object goes on both sides of the join. The end side also takes the
        // project's frame rate.
        first.setEndTransition(fade, project.getFrameRate());
        project.setOutputConfig(OutputConfig.DPI_320);
        ColorBackgroundRes black = new ColorBackgroundRes();
        black.setColor(Color.BLACK);
        project.setBackgroundRes(black);
        // nanoTime keeps output names distinct between tests in the same folder.
        project.setOutputName("out" + System.nanoTime());
        return project;
    }

    /** Runs the recorder until it reports stop or an error. */
    private Heard record(Recorder recorder) throws InterruptedException {
        Heard heard = new Heard();
        recorder.startRecording(heard);
        // The 60 s deadline stops a recorder that never reports from hanging the test. The loop
        // then returns whatever was heard.
        long until = System.currentTimeMillis() + 60000;
        while (!heard.events.contains("stop") && !heard.events.contains("error") && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            // Advancing the main looper runs callbacks posted to it. Without this, listener events
            // queued on the main thread would never arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return heard;
    }

    @Test
    public void videoRecorderWritesTheProjectAsAnMp4() throws Exception {
        VideoProject project = clipAndPhoto();
        Heard heard = record(new VideoRecorder(project));
        assertEquals(List.of("start", "stop"), heard.events);
        // The last progress value reported is 1000, which this test expects on completion.
        assertEquals(1000, heard.progress);
        TestMedia.Info info = TestMedia.read(project.getOutputPath());
        // 2 s of clip plus 1 s of photo gives 3000 ms.
        assertEquals(3000, info.durationMs, 150);
        assertEquals(432, info.width);
        assertEquals(320, info.height);
        assertEquals(30, info.frames, 1);
        // The first frame is the clip's frame 0, whose grey(0) is 20. Luma may drift by up to 12
        // after encoding.
        assertEquals(TestMedia.grey(0), info.firstLuma, 12);
        // The clip's 440 Hz tone, counted by zero crossings over 200 to 1800 ms. The count stays
        // inside the clip so the transition and photo don't blur it.
        assertEquals("the clip's tone", 440, info.hz(200, 1800), 20);
        assertTrue("the photo is quiet", info.peak(2300, 2900) < 100);
        // 3 s at 44100 Hz, within a fifth of a second of samples.
        assertEquals(3 * TestMedia.RATE, info.samples, TestMedia.RATE / 5);
    }

    /** A recorder's take at 1 s, a 440 Hz tone silent for 10 ms of every 250 ms: its marks over the photo lie in place. */
    @Test
    public void aRecordedTakeIsExportedAtItsPlace() throws Exception {
        // 44100 × 4 × 5 / 2 bytes is 2.5 s of 16-bit stereo at 4 bytes per sample pair.
        ByteBuffer pcm = ByteBuffer.allocate(TestMedia.RATE * 4 * 5 / 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int n = 0; pcm.hasRemaining(); n++) {
            // 11025 samples are 250 ms and 441 are 10 ms. So the first 10 ms of every 250 ms are
            // zero, and the rest is an 8000-amplitude 440 Hz sine.
            short v = (short) (n % 11025 < 441 ? 0 : 8000 * Math.sin(2 * Math.PI * 440 * n / TestMedia.RATE));
            // Writes the same value to both channels.
            pcm.putShort(v).putShort(v);
        }
        String wav = new File(tmp.getRoot(), "take.wav").getPath();
        PcmToWav.mergePCMFilesToWAVFile(List.of(Files.write(tmp.newFile().toPath(), pcm.array()).toString()), wav);
        VideoProject project = clipAndPhoto();
        AudioSource take = new AudioSource();
        take.setPath(wav);
        // The take starts at 1000 ms and lasts 2500 ms, so its silences fall at 1000, 1250, 1500
        // ms and so on in the output.
        project.addAudioPart(new AudioPart(take, 1000, 3500));
        record(new VideoRecorder(project));
        TestMedia.Info out = TestMedia.read(project.getOutputPath());
        // Checks the marks at 2250, 2500 and 2750, which lie in the photo, where the project is
        // otherwise quiet. Each window checks 3–7 ms into the 10 ms silence and 13–240 ms into the
        // tone. Margins on both sides absorb small timing drift.
        for (int at = 2250; at < 3000; at += 250) {
            assertTrue("the mark at " + at, out.peak(at + 3, at + 7) < 1000 && out.peak(at + 13, at + 240) > 4000);
        }
    }

    /** VideoRecorder2 is the encoder ShareActivity falls back to when VideoRecorder reports an error. */
    @Test
    public void videoRecorder2WritesTheProject() throws Exception {
        VideoProject project = clipAndPhoto();
        Heard heard = record(new VideoRecorder2(project));
        assertEquals(List.of("start", "stop"), heard.events);
        TestMedia.Info info = TestMedia.read(project.getOutputPath());
        assertEquals(3000, info.durationMs, 200);
        assertEquals(TestMedia.grey(0), info.firstLuma, 12);
        assertEquals(440, info.hz(200, 1800), 20);
    }

    /** The bar over the left half of the top quarter, mirrored and flipped, lies at the bottom right. */
    @Test
    public void videoRecorder2MirrorsAndFlipsAPhoto() throws Exception {
        VideoProject project = new VideoProject();
        VideoPart bar = new ImageVideoPart(new ImageVideoSource(TestMedia.bar(tmp.getRoot())), 0, 10);
        bar.setMirror(true);
        bar.setFlip(true);
        project.addVideoPart(bar);
        project.setOutputConfig(OutputConfig.DPI_320);
        project.setOutputName("bar");
        ColorBackgroundRes black = new ColorBackgroundRes();
        black.setColor(Color.BLACK);
        project.setBackgroundRes(black);
        record(new VideoRecorder2(project));
        TestMedia.Info info = TestMedia.read(project.getOutputPath());
        assertTrue(info.lumaAt(0.6f, 0.9f) > 200);
        assertTrue(info.lumaAt(0.4f, 0.9f) < 60);
    }

    @Test
    public void anOutputThatCannotBeWrittenReportsAnError() throws Exception {
        // A file stands where the output folder should be, so the recorder cannot create its
        // output. It is expected to report start and then error, with no stop.
        PlayerConstants.saveFolderPath = tmp.newFile("not a folder").getPath();
        Heard heard = record(new VideoRecorder(clipAndPhoto()));
        assertEquals(List.of("start", "error"), heard.events);
    }

    @Test
    public void soundLiesByItsStampsWithGapsSilencedAndOverlapsCut() throws Exception {
        // RATE / 10 samples of 2 bytes each make 100 ms of mono 16-bit sound.
        byte[] tenth = new byte[TestMedia.RATE / 10 * 2];
        for (int i = 0; i < tenth.length; i += 2) {
            // Only the high byte is set, giving ±10240. i counts bytes, so 50 samples are high and
            // 50 are low: a 100-sample square wave, which is 441 Hz.
            tenth[i + 1] = (byte) (i % 200 < 100 ? 40 : -40);
        }
        CodecEncoder encoder = new CodecEncoder(TestMedia.RATE, 128000);
        String path = new File(tmp.getRoot(), "stamps.mp3").getPath();
        assertTrue(encoder.open(path));
        // Stamps are in microseconds. Frames land at 0–100 ms, 1000–1100 ms and 1050–1150 ms. The
        // gap before 1000 ms is silence, and the 50 ms overlap is cut, so the file ends at 1150
        // ms.
        encoder.encodeAudioFrame(tenth, 0);
        encoder.encodeAudioFrame(tenth, 1000000);
        encoder.encodeAudioFrame(tenth, 1050000);
        encoder.finish();
        assertEquals(1150, TestMedia.read(path).durationMs, 60);
    }
}
