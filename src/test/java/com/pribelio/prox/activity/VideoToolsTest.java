/*
 * Drives each one-video tool (speed, reverse and to-MP3) the way a user would, from Home through
 * the picker VideoManageAty and the tool activity to ShareActivity, then reads the written file
 * with TestMedia and checks its frames, sound and length. The pick methods seed the static media
 * list that VideoManageAtyTest.Media serves, click through to the tool, and can trim the clip by
 * feeding a changed item back as the cut result. Export then checks the handoff intent and its
 * coding type. written builds ShareActivity from that intent and steps the main looper until its
 * finished layout shows. ShareActivity.videoProject is static state that the tool fills and that
 * written and the tests read.
 */
package com.pribelio.prox.activity;

import static com.pribelio.prox.activity.VideoManageAtyTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.pribelio.prox.R;
import com.pribelio.prox.view.VideoPlayView;
import java.time.Duration;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The tools for one whole video, from Home's buttons to the file ShareActivity writes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoToolsTest {
  /**
   * A fresh folder for each test holds the generated clip.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * One-second clip with start and end both 0, so the trim step in the longer overload is skipped.
   */
  private <T extends Activity> ActivityController<T> pick(int button, Class<T> tool) throws Exception {
    return pick(button, tool, 1, 0, 0);
  }

  /** Home's button for the tool, a clip picked, trimmed to the frames where end > start, and confirmed: the tool it opens, playing the clip. */
  private <T extends Activity> ActivityController<T> pick(int button, Class<T> tool, int seconds, int start, int end) throws Exception {
    // The list is static and shared with other tests, so it is emptied first; the row is id, file
    // path and display name.
    VideoManageAtyTest.Media.videos.clear();
    VideoManageAtyTest.Media.videos.add(new Object[] {1, TestMedia.clip(tmp.getRoot(), seconds), "clip.mp4"});
    // Registers the fake provider under the MediaStore authority, so the picker's query returns
    // just this row.
    Robolectric.setupContentProvider(VideoManageAtyTest.Media.class, MediaStore.AUTHORITY);
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    home.findViewById(button).performClick();
    // The picker is built from the intent Home started, so it opens in the mode of the tool whose
    // button was pressed.
    VideoManageAty picker = Robolectric.buildActivity(VideoManageAty.class, shadowOf(home).getNextStartedActivity()).setup().get();
    RecyclerView videos = picker.findViewById(R.id.recycler_view);
    // Rows bind after setup, so the first holder is polled for until it exists.
    waitFor(() -> videos.findViewHolderForAdapterPosition(0) != null);
    videos.findViewHolderForAdapterPosition(0).itemView.performClick();
    assertEquals("no photos for a tool", View.GONE, picker.findViewById(R.id.gallery_tab_second).getVisibility());
    if (end > start) {
      videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_cut).performClick();
      Intent cut = shadowOf(picker).getNextStartedActivity();
      // The cut screen is never run: its item is decoded from the JSON extra, given the frame
      // range, and returned as RESULT_OK, as the cutter would. With 3 s and FPS..2*FPS, that is
      // the middle second.
      VideoItemInfo trimmed = new Gson().fromJson(cut.getStringExtra("cutting_video_key"), VideoItemInfo.class);
      trimmed.setStartFrameIndex(start);
      trimmed.setEndFrameIndex(end);
      shadowOf(picker).receiveResult(cut, Activity.RESULT_OK, new Intent().putExtra("cutting_video_key", new Gson().toJson(trimmed)));
    }
    picker.findViewById(R.id.gallery_confirm).performClick();
    Intent intent = shadowOf(picker).getNextStartedActivity();
    assertEquals(tool.getName(), intent.getComponent().getClassName());
    // The picker closes itself once it has started the tool.
    assertTrue(picker.isFinishing());
    ActivityController<T> controller = Robolectric.buildActivity(tool, intent).setup();
    VideoPlayView preview = controller.get().findViewById(R.id.video_play_view);
    // The tests read the tool's part and source, so the preview must have loaded its part first.
    waitFor(() -> preview.getNowPart() != null);
    return controller;
  }

  /** Export: the tool hands the project to ShareActivity with the coding type and closes; what ShareActivity writes. */
  private TestMedia.Info export(ActivityController<? extends Activity> tool, int codingType) throws Exception {
    tool.get().findViewById(R.id.btn_export).performClick();
    assertTrue(tool.get().isFinishing());
    Intent intent = shadowOf(tool.get()).getNextStartedActivity();
    // The tool is driven to destroyed before ShareActivity is built.
    tool.pause().stop().destroy();
    assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
    // A missing extra reads as 0, so it only passes unnoticed when the expected type is 0.
    assertEquals(codingType, intent.getIntExtra("coding_type_key", 0));
    return written(intent);
  }

  /** What ShareActivity, started with the intent, writes. */
  static TestMedia.Info written(Intent intent) throws Exception {
    // Read from the static field the tool filled before handing off; its output path is where the
    // result is read.
    VideoProject project = ShareActivity.videoProject;
    ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    View done = share.findViewById(R.id.share_content_layout);
    // Up to 600 rounds, each advancing the main looper 50 ms and sleeping 10 ms of real time for
    // the background writer: about 30 s of looper time and at least 6 s real.
    for (int i = 0; i < 600 && done.getVisibility() != View.VISIBLE; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(10);
    }
    // Fails here if the result layout never appeared within the rounds.
    assertEquals(View.VISIBLE, done.getVisibility());
    return TestMedia.read(project.getOutputPath());
  }

  @Test
  public void speedWritesTheTrimmedClipAtTheSpeedPickedOnTheBar() throws Exception {
    // A 3 s clip trimmed to frames FPS through 2*FPS, the middle second.
    ActivityController<SpeedActivity> speed = pick(R.id.btn_speed, SpeedActivity.class, 3, TestMedia.FPS, 2 * TestMedia.FPS);
    View bar = speed.get().findViewById(R.id.variable_speed_bar);
    // Five ticks right of the middle is 2x.
    float x = ScreenInfoUtil.screenWidth(speed.get()) / 2f + 5 * ScreenInfoUtil.dip2px(speed.get(), 10);
    long now = SystemClock.uptimeMillis();
    // A move and then a release at the same x, both at time now, without a down.
    bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 10, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));

    TestMedia.Info out = export(speed, ShareActivity.CODING_TYPE_SPEED);
    // Half a second of sound, under the frames that fit at the clip's rate, from the middle second.
    assertEquals(TestMedia.RATE / 2, out.samples, TestMedia.RATE / 20);
    // One second played at 2x is 500 ms, so 600 leaves room for rounding.
    assertTrue(out.durationMs <= 600);
    // The first frame written is frame FPS, the trim's start, recognised by its grey level.
    assertEquals(TestMedia.grey(TestMedia.FPS), out.firstLuma, 12);
    assertEquals("the tone, twice as fast", 880, out.hz(50, 450), 40);
  }

  @Test
  public void aReleaseBetweenTicksLeftOfTheMiddlePicksTheNearerSlowerSpeed() throws Exception {
    ActivityController<SpeedActivity> speed = pick(R.id.btn_speed, SpeedActivity.class);
    View bar = speed.get().findViewById(R.id.variable_speed_bar);
    // 4.6 ticks left of the middle lies nearer the fifth tick, 1/2x, than the fourth, 0.6x.
    float x = ScreenInfoUtil.screenWidth(speed.get()) / 2f - 4.6f * ScreenInfoUtil.dip2px(speed.get(), 10);
    long now = SystemClock.uptimeMillis();
    bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 10, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
    // Checked on the part itself, without exporting.
    assertEquals(0.5f, speed.get().videoPart.getPlaySpeedMultiple(), 0.001f);
    // No export ran to tear the tool down, so the test does it.
    speed.pause().stop().destroy();
  }

  @Test
  public void reversePlaysAndWritesTheClipBackwards() throws Exception {
    ActivityController<ReversedActivity> reverse = pick(R.id.btn_reversed, ReversedActivity.class);
    VideoPart part = reverse.get().videoPart;
    String input = part.getVideoSource().getPath();
    // The reversed copy is made in the background; the source path changes once it is ready.
    waitFor(() -> !input.equals(part.getVideoSource().getPath()));
    // The preview plays the copy that starts from the clip's last frame.
    assertEquals(TestMedia.grey(TestMedia.FPS - 1), TestMedia.read(part.getVideoSource().getPath()).firstLuma, 12);
    TestMedia.Info out = export(reverse, ShareActivity.CODING_TYPE_REVERSE);
    // A one-second clip reversed keeps all FPS frames.
    assertEquals(TestMedia.FPS, out.frames);
    assertEquals(TestMedia.grey(TestMedia.FPS - 1), out.firstLuma, 12);
    assertEquals("the tone, reversed", 440, out.hz(100, 900), 20);
    // My works lists the saved video alone, not the working copy.
    java.util.List<VideoItemInfo> works = new com.pribelio.prox.utils.StudioInfoProvider(reverse.get()).getList();
    // Exactly one entry, the saved output.
    assertEquals(1, works.size());
    assertEquals(ShareActivity.videoProject.getOutputPath(), works.get(0).getPath());
  }

  @Test
  public void toMp3WritesTheTrimmedClipsSoundUnderItsName() throws Exception {
    // The middle second of a 3 s clip, as in the speed test.
    ActivityController<VideoToMP3Activity> mp3 = pick(R.id.btn_to_mp3, VideoToMP3Activity.class, 3, TestMedia.FPS, 2 * TestMedia.FPS);
    TestMedia.Info out = export(mp3, ShareActivity.CODING_TYPE_VIDEO_TO_MP3);
    // The name comes from the picked clip's display name, clip.mp4, with an mp3 ending.
    assertTrue(ShareActivity.videoProject.getOutputPath().endsWith("/clip.mp3"));
    assertFalse(out.hasVideo);
    // One second of sound, within 150 ms.
    assertEquals(1000, out.durationMs, 150);
    assertEquals(440, out.hz(100, 900), 20);
  }
}
