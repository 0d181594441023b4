/*
 * Checks the material panels' track views over a project holding one red photo of 200 frames. Each
 * test builds its view through panel(), which adds the photo, sets type and listener, keeps the
 * view for release after the test, and lays it out. iniTracks then builds tracks from the project;
 * touches go through TrackFixtures.drag or onTouchEvent. The asserts read the parts' times, the
 * listener's events and the selected track. At xhdpi a second is 70 px, so a drag of -70 px moves
 * an edge by 1 s.
 */
package com.pribelio.prox.tracks;

import static mobi.alriro.videotracks.TrackFixtures.await;
import static mobi.alriro.videotracks.TrackFixtures.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.AudioEffectPart;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.RecorderAudioPart;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.MultipleTracksView;
import mobi.alriro.videotracks.TrackFixtures;
import mobi.alriro.videotracks.parts.BaseTrack;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The material panels' timelines as the editor sets them up over one 8 s photo, where a second
 * is 70 px (the 35 dp cap): the music panel and the voice recorder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VlogUMultipleTracksViewTest {
  /**
   * Holds the generated photo and music files.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private final Context context = RuntimeEnvironment.getApplication();
  private final VideoProject project = new VideoProject();
  private final TrackFixtures.Events events = new TrackFixtures.Events();
  /**
   * 192 dp is 384 px at the xhdpi qualifier.
   */
  private final int panelHeight = ScreenInfoUtil.dip2px(context, 192);
  /**
   * Set by panel() so tearDown can release it.
   */
  private VlogUMultipleTracksView panel;

  @After
  public void tearDown() {
    panel.release();
  }

  private <T extends VlogUMultipleTracksView> T panel(T view, VlogUMultipleTracksView.ViewType type) throws Exception {
    // 200 frames of 40 ms, the 8 s photo.
    project.addVideoPart(photo(tmp, Color.RED, 200));
    view.setViewType(type);
    view.setTracksListener(events);
    panel = view;
    return TrackFixtures.layout(view, 320);
  }

  /** The music panel as the material editor opens it, with music from 1 s to 5 s. */
  private AudioPart music(VlogUMultipleTracksView view) throws Exception {
    // A 6 s music file placed from 1000 to 5000 ms on the timeline.
    AudioPart music = new AudioPart(TrackFixtures.music(tmp, 6000), 1000, 5000);
    project.addAudioPart(music);
    // The height is set before iniTracks builds the tracks.
    view.setViewHeight(panelHeight);
    view.iniTracks(project);
    return music;
  }

  @Test
  public void musicPartDrawsItsWaveformFromTheDbPool() throws Exception {
    VlogUMultipleTracksView view = panel(new VlogUMultipleTracksView(context, null), VlogUMultipleTracksView.ViewType.MUSIC);
    music(view);
    // Asking the pool itself from this thread could deadlock with its worker, so only the drawing is awaited.
    await(() -> TrackFixtures.hasColor(TrackFixtures.draw(view), 0xFF5270FF));
  }

  @Test
  public void draggingTheHandlesTrimsTheMusicPart() throws Exception {
    VlogUMultipleTracksView view = panel(new VlogUMultipleTracksView(context, null), VlogUMultipleTracksView.ViewType.MUSIC);
    AudioPart music = music(view);
    view.selectPart(music);
    // Track edges are offsets from the view's centre, hence centre plus the value below.
    BaseTrack track = view.getSelectTrack();
    float y = track.getTopValue() + track.getTrackHeight() / 2;
    float centre = TrackFixtures.WIDTH / 2f;

    // Grabs 8 px outside the right edge and drags left 70 px, one second, so the end goes from
    // 5000 to 4000.
    TrackFixtures.drag(view, centre + track.getRightValue() + 8, y, -70);
    assertEquals(4000, music.getEndTime(), 1);
    // Source time counts from the part's start: 4000 on the timeline is 3000 into the source.
    assertEquals(music.getEndTime() - 1000, music.getEndSourceTime());
    // The listener receives the new end time.
    assertEquals(music.getEndTime(), (long) events.partTime);

    // Dragging the left handle almost onto the right one leaves the shortest part allowed, 500 ms.
    TrackFixtures.drag(view, centre + track.getLeftValue() - 8, y, 200);
    // A drag of 200 px is about 2857 ms, which would take the start from 1000 past 3500, so it
    // stops at 4000 minus 500.
    assertEquals(music.getEndTime() - 500, music.getStartTime());
    // Start 3500 on the timeline is 2500 into the source.
    assertEquals(music.getStartTime() - 1000, music.getStartSourceTime());
  }

  @Test
  public void aLongPressedMusicPartTellsTheStartAndTheEndOfItsMove() throws Exception {
    VlogUMultipleTracksView view = panel(new VlogUMultipleTracksView(context, null), VlogUMultipleTracksView.ViewType.MUSIC);
    AudioPart music = music(view);
    view.selectPart(music);
    BaseTrack track = view.getSelectTrack();
    // The track is kept, but the part is unselected before the press.
    view.unSelectPart();
    List<TimedPart> moves = new ArrayList<>();
    view.setMovePartListener(new MultipleTracksView.MovePartListener() {
      @Override
      public void onMoveStart(TimedPart part) {
        moves.add(part);
      }

      @Override
      public void onMoveFinish(TimedPart part) {
        moves.add(part);
      }
    });
    // Presses the middle of the part, away from both edges.
    float x = TrackFixtures.WIDTH / 2f + (track.getLeftValue() + track.getRightValue()) / 2;
    float y = track.getTopValue() + track.getTrackHeight() / 2;
    long t = SystemClock.uptimeMillis();
    view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    // Advancing the clock 1 s lets the long-press fire, which reports the move's start.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // The release reports the move's finish, giving the same part twice.
    view.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
    assertEquals(List.of(music, music), moves);
  }

  @Test
  public void bothHalvesOfACutSoundEffectKeepATrack() throws Exception {
    VlogUMultipleTracksView view = panel(new VlogUMultipleTracksView(context, null), VlogUMultipleTracksView.ViewType.MUSIC);
    // A sound effect from 1000 to 3000 ms.
    AudioEffectPart effect = new AudioEffectPart(TrackFixtures.music(tmp, 3000), 1000, 3000);
    project.addAudioPart(effect);
    view.setViewHeight(panelHeight);
    view.iniTracks(project);
    // Split at 2000 ms; the caller adds the second half to the project and the view.
    AudioPart second = (AudioPart) effect.splitByTime(2000);
    project.addAudioPart(second);
    view.addMusicPart(effect, second);
    view.unSelectPart();

    view.selectPart(second);
    // The second half is selectable as its own track.
    assertSame(second, view.getSelectTrackPart());
  }

  @Test
  public void draggingAnEffectsEndOntoItsStartLeavesTheShortestPart() throws Exception {
    RecorderMultipleTracksView view = panel(new RecorderMultipleTracksView(context, null), VlogUMultipleTracksView.ViewType.OVERLAY);
    view.setViewHeight(panelHeight);
    view.iniTracks(project);
    FilterPart effect = new FilterPart(GPUFilterType.VIDEO_GRAY, 1000, 4000);
    project.addFilterPart(effect);
    // A grey filter from 1000 to 4000 ms, added as an overlay track.
    BaseTrack track = view.addOverlayVideo(effect);
    float y = track.getTopValue() + track.getTrackHeight() / 2;

    // A drag of 200 px is about 2857 ms, which would put the end near 1143, before start plus 500,
    // so it stops at 1500.
    TrackFixtures.drag(view, TrackFixtures.WIDTH / 2f + track.getRightValue() + 8, y, -200);
    assertEquals(effect.getStartTime() + 500, effect.getEndTime());
  }

  @Test
  public void recordingStretchesTheVoicePartToThePlayhead() throws Exception {
    RecorderMultipleTracksView view = panel(new RecorderMultipleTracksView(context, null), VlogUMultipleTracksView.ViewType.AUDIO_RECORDER);
    view.iniTracks(project);
    view.setViewHeight(panelHeight);
    // Sets the largest scale, 70 px per second.
    view.setMaxPxTimeScale();
    // The voice part starts 10 ms long, at 1000 ms.
    RecorderAudioPart voice = new RecorderAudioPart(new AudioSource(), 1000, 1010);
    BaseTrack track = view.addOverlayVideo(voice);

    // Moves the playhead in 40 ms frames up to 3000, pulling the part's end along each step.
    for (long time = 1040; time <= 3000; time += 40) {
      view.setProgress(time);
      view.changeOverlayVideoTracksEnd(time);
    }
    assertEquals(3000, voice.getEndTime());
    // 2000 ms at 70 px per second is 140 px.
    assertEquals(140, track.getRightValue() - track.getLeftValue(), 0.01);
    // The growing voice track stays the current part holder.
    assertSame(track, view.getCurrentPartHolder());
  }
}
