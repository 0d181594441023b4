/*
 * Checks the editor's main timeline view against a VideoProject: track layout by duration,
 * splitting, deleting, pinch zoom, thumbnails and the music waveform. Each test adds clips from
 * TrackFixtures, calls iniTracks, acts through the view's methods or synthetic touches, and idles
 * the main looper so posted work runs. An Events listener records what the view tells the editor;
 * assertWidthsFollowDurations checks that tracks stay in step with the project's parts. Thumbnails
 * and waveforms load in the background, so those tests wait with await.
 */
package mobi.alriro.videotracks;

import static mobi.alriro.videotracks.TrackFixtures.await;
import static mobi.alriro.videotracks.TrackFixtures.photo;
import static mobi.alriro.videotracks.TrackFixtures.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.pribelio.prox.tracks.MainMultipleTracksView;
import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.videotracks.parts.VideoTrack;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The editor's main timeline on a 720 px wide phone, where the first clip spans 260 px. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultipleTracksViewTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private final VideoProject project = new VideoProject();
  private final TrackFixtures.Events events = new TrackFixtures.Events();
  private MultipleTracksView view;

  @Before
  public void setUp() {
    // The timeline is laid out 720 px wide and 300 px high.
    view = TrackFixtures.layout(new MainMultipleTracksView(RuntimeEnvironment.getApplication(), null), 300);
    view.setTracksListener(events);
  }

  @After
  public void tearDown() {
    view.release();
  }

  /**
   * Each track must hold the project's part at the same index, be pxTimeScale px per second of
   * that part's length, start where the one before ended, and together span trackWidth.
   */
  private void assertWidthsFollowDurations() {
    float left = 0;
    for (int i = 0; i < project.getVideoPartSize(); i++) {
      VideoTrack track = view.videoTracks.get(i);
      assertSame(project.getVideoPart(i), track.getVideoPart());
      assertEquals(view.pxTimeScale * track.getVideoPart().getLengthInTime() / 1000, track.getValidTrackWidth(), 0.01);
      assertEquals(left, track.getLeftValue(), 0.01);
      left = track.getRightValue();
    }
    assertEquals(project.getVideoPartSize(), view.videoTracks.size());
    assertEquals(left, view.trackWidth, 0.01);
  }

  @Test
  public void iniTracksLaysOneTrackPerClipWithWidthsByDuration() throws Exception {
    // 100, 50 and 75 frames of 40 ms: 4 s, 2 s and 3 s.
    project.addVideoPart(photo(tmp, Color.RED, 100));
    project.addVideoPart(photo(tmp, Color.BLUE, 50));
    project.addVideoPart(video(tmp, 75));
    // 1.52 s: a track is as wide as its fraction of a second too.
    project.addVideoPart(photo(tmp, Color.GREEN, 38));
    view.iniTracks(project);

    // 65 px a second, so the first 4 s clip is 260 px wide.
    assertEquals(65, view.pxTimeScale, 0);
    assertWidthsFollowDurations();
    // A time inside the third clip maps to its pixel and back.
    assertEquals(8500, view.pix2time(view.time2pix(8500)));
  }

  @Test
  public void splitAtThePlayheadCutsTheClipOnTheTimelineAndInTheProject() throws Exception {
    project.addVideoPart(photo(tmp, Color.RED, 100));
    VideoPart clip = video(tmp, 75);
    project.addVideoPart(clip);
    view.iniTracks(project);
    // 2000 ms falls in the photo clip, where cutting stays off; 5000 ms falls in the video clip,
    // where it comes on.
    view.setProgress(2000);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(events.cutEnable);
    view.setProgress(5000);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(events.cutEnable);

    // The clip starts at 4000 ms, so the cut is 1000 ms in, frame 25.
    int frame = project.timeToFrame(5000 - clip.getStartTime());
    assertTrue(view.splitVideoPart(clip, frame));
    shadowOf(Looper.getMainLooper()).idle();

    // The second half goes right after the first, at index 2.
    VideoPart rest = project.getVideoPart(2);
    assertEquals(25, clip.getEndFrameIndex());
    assertEquals(25, rest.getStartFrameIndex());
    assertEquals(75, rest.getEndFrameIndex());
    assertSame(clip.getVideoSource(), rest.getVideoSource());
    assertWidthsFollowDurations();
    // The playhead moves to project frame 125: the photo's 100 plus the 25 of the cut.
    assertEquals(125, (int) events.frame);
    assertEquals(view.time2pix(5000), view.xScroll, 0.01);
    // A cut at a part's very first frame is refused.
    assertFalse(view.splitVideoPart(rest, 0));
  }

  @Test
  public void aSplitAfterAFastClipLeavesThePlayheadAtTheCut() throws Exception {
    VideoPart fast = video(tmp, 100);
    // At twice the speed, 100 frames last 2 s on the timeline, so the next clip starts at 2000 ms.
    fast.setPlaySpeedMultiple(2);
    project.addVideoPart(fast);
    VideoPart clip = video(tmp, 75);
    project.addVideoPart(clip);
    view.iniTracks(project);

    // 25 frames into that clip is 1000 ms, so the cut and the new part sit at 3000 ms.
    assertTrue(view.splitVideoPart(clip, 25));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(3000, project.getVideoPart(2).getStartTime());
    assertEquals(3000, project.frameToTime(events.frame));
    assertEquals(view.time2pix(3000), view.xScroll, 0.01);
  }

  @Test
  public void deleteTakesTheClipOutAndClosesTheGap() throws Exception {
    project.addVideoPart(photo(tmp, Color.RED, 100));
    VideoPart middle = photo(tmp, Color.GREEN, 50);
    project.addVideoPart(middle);
    // 100 + 50 + 150 frames is 12 s; taking out the 50-frame clip leaves 10 s.
    project.addVideoPart(photo(tmp, Color.BLUE, 150));
    view.iniTracks(project);

    view.delVideoPart(middle);
    assertEquals(2, project.getVideoPartSize());
    assertEquals(10000, project.getDuration());
    // The track list is rebuilt after a delay, hence the wait.
    await(() -> view.videoTracks.size() == 2);
    assertWidthsFollowDurations();
    // The editor is moved to the time under the scroll position.
    assertEquals(view.pix2time(view.xScroll), (long) events.moveTo);
  }

  @Test
  public void pinchingInZoomsOutAroundTheCentreLine() throws Exception {
    project.addVideoPart(photo(tmp, Color.RED, 100));
    project.addVideoPart(photo(tmp, Color.BLUE, 150));
    view.iniTracks(project);
    view.setProgress(1500);
    shadowOf(Looper.getMainLooper()).idle();

    // The fingers close from 600 to 400 px apart, so the timeline zooms out, and the time under
    // the centre stays at 1500 ms within 1 ms.
    pinch(600, 400);
    assertTrue(view.pxTimeScale < 65);
    assertWidthsFollowDurations();
    assertEquals(1500, view.pix2time(view.xScroll), 1);
  }

  @Test
  public void spreadingZoomsBackInFromTheNarrowestForAClipWithAFractionOfASecond() throws Exception {
    // 1.52 s: the narrowest zoom holds the clip at its least width by its whole length.
    project.addVideoPart(video(tmp, 38));
    view.iniTracks(project);
    // Four pinches from 600 to 300 drive the zoom down to its narrowest.
    for (int i = 0; i < 4; i++) {
      pinch(600, 300);
    }
    float narrowest = view.pxTimeScale;
    pinch(300, 600);
    // One spread from 300 to 600 must widen the scale by more than 1.3 times.
    assertTrue(view.pxTimeScale > 1.3f * narrowest);
  }

  /** Two fingers on the centre line, moved from one span to another. */
  private void pinch(float fromSpan, float toSpan) {
    MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
    for (int i = 0; i < 2; i++) {
      ids[i] = new MotionEvent.PointerProperties();
      ids[i].id = i;
    }
    long t = SystemClock.uptimeMillis();
    // Puts pointer index 1 into the action so POINTER_DOWN and POINTER_UP refer to the second
    // finger.
    int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    touch(t, t, MotionEvent.ACTION_DOWN, ids, fromSpan, 1);
    touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | second, ids, fromSpan, 2);
    for (int i = 1; i <= 10; i++) {
      // Ten moves step the span in equal parts, e.g. 600 to 400 goes 580, 560, ... 400.
      touch(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, ids, fromSpan + (toSpan - fromSpan) * i / 10, 2);
    }
    touch(t, t + 250, MotionEvent.ACTION_POINTER_UP | second, ids, toSpan, 2);
    touch(t, t + 260, MotionEvent.ACTION_UP, ids, toSpan, 1);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Places fingers about the centre line at x = 360, span px apart; with one finger only the left
   * position, 360 - span / 2, is used.
   */
  private void touch(long down, long time, int action, MotionEvent.PointerProperties[] ids, float span, int fingers) {
    MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers];
    for (int i = 0; i < fingers; i++) {
      at[i] = new MotionEvent.PointerCoords();
      at[i].x = TrackFixtures.WIDTH / 2f + (i == 0 ? -span : span) / 2;
      at[i].y = 150;
      at[i].pressure = 1;
    }
    view.onTouchEvent(MotionEvent.obtain(down, time, action, fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
  }

  /**
   * Whether the pixel is of the colour's hue: its one full channel leads the others by far.
   * Thumbnails go through the encoder, YUV, RGB 565 and JPEG, so exact values drift.
   */
  private static boolean near(int color, int pixel) {
    // A target without a 255 channel, such as black, finds no main channel and is never matched.
    int[] want = {Color.red(color), Color.green(color), Color.blue(color)};
    int[] got = {Color.red(pixel), Color.green(pixel), Color.blue(pixel)};
    for (int main = 0; main < 3; main++) {
      if (want[main] == 255) {
        // For blue, a pixel of (30, 40, 220) passes: blue is above 200 and both others are more
        // than 100 below it.
        return got[main] > 200 && got[(main + 1) % 3] < got[main] - 100 && got[(main + 2) % 3] < got[main] - 100;
      }
    }
    return false;
  }

  @Test
  public void thumbnailsArriveThroughTheHubForVisibleClipsOnly() throws Exception {
    // Clips run 0–4 s, 4–10 s and 10–14 s; the blue one starts 10 s in, away from the start.
    project.addVideoPart(video(tmp, 100));
    project.addVideoPart(photo(tmp, Color.RED, 150));
    VideoPart far = photo(tmp, Color.BLUE, 100);
    project.addVideoPart(far);
    view.iniTracks(project);
    RepaintHub hub = RepaintHub.getInstance();
    String videoPath = project.getVideoPart(0).getVideoSource().getPath();
    // Icons are looked up by source path and time; the first clip's icon at 0 ms must exist and
    // carry a bitmap.
    await(() -> hub.getVideoIcon(videoPath, 0) != null && hub.getVideoIcon(videoPath, 0).bitmap != null);
    VideoTrack first = view.videoTracks.get(0);
    // 20 px below the top of the track, inside its thumbnails.
    int y = (int) (first.getTopValue() + 20);
    // 100 px right of the centre falls in the green clip.
    await(() -> near(Color.GREEN, TrackFixtures.draw(view).getPixel(TrackFixtures.WIDTH / 2 + 100, y)));
    String farPath = far.getVideoSource().getPath();
    // No icons have been asked for the far clip yet.
    assertTrue(hub.getVideoIcons(farPath).isEmpty());

    // Moving one second into the far clip brings it into view, and its icon is then loaded.
    view.setProgress(far.getStartTime() + 1000);
    await(() -> hub.getVideoIcon(farPath, 0) != null && hub.getVideoIcon(farPath, 0).bitmap != null);
    assertTrue(near(Color.BLUE, TrackFixtures.draw(view).getPixel(TrackFixtures.WIDTH / 2 + 20, y)));
  }

  @Test
  public void addedMusicDrawsItsWaveformFromTheCache() throws Exception {
    // A plain view, not the main one, 320 px high.
    MultipleTracksView plain = TrackFixtures.layout(new MultipleTracksView(RuntimeEnvironment.getApplication(), null), 320);
    project.addVideoPart(photo(tmp, Color.RED, 200));
    plain.iniTracks(project);
    AudioSource music = TrackFixtures.music(tmp, 4000);
    AudioPart part = new AudioPart(music, 1000, 5000);
    project.addAudioPart(part);
    plain.addMusicPart(part);

    // The waveform's colour shows up once its data is loaded from the cache.
    await(() -> TrackFixtures.hasColor(TrackFixtures.draw(plain), 0xffFFB86F));
  }
}
