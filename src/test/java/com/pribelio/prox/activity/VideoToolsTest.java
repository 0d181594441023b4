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
import com.pribelio.prox.R;
import com.pribelio.prox.framgent.FindVideoFragment;
import com.pribelio.prox.view.VideoPlayView;
import java.time.Duration;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The tools for one whole video, from the picker opened with the tool's flag to the file ShareActivity writes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoToolsTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** The picker opened with the flag, a one-second clip picked and confirmed: the tool it opens, playing the clip. */
  private <T extends Activity> ActivityController<T> pick(int flag, Class<T> tool) throws Exception {
    VideoManageAtyTest.Media.videos.clear();
    VideoManageAtyTest.Media.videos.add(new Object[] {1, TestMedia.clip(tmp.getRoot(), 1), "clip.mp4"});
    Robolectric.setupContentProvider(VideoManageAtyTest.Media.class, MediaStore.AUTHORITY);
    VideoManageAty picker = Robolectric.buildActivity(VideoManageAty.class,
        new Intent().putExtra("gallery_type_key", flag)).setup().get();
    RecyclerView videos = picker.findViewById(R.id.recycler_view);
    waitFor(() -> videos.findViewHolderForAdapterPosition(0) != null);
    videos.findViewHolderForAdapterPosition(0).itemView.performClick();
    VideoManageAtyTest.confirm(picker, R.id.btn_video_size_original_size);
    Intent intent = shadowOf(picker).getNextStartedActivity();
    assertEquals(tool.getName(), intent.getComponent().getClassName());
    assertTrue(picker.isFinishing());
    ActivityController<T> controller = Robolectric.buildActivity(tool, intent).setup();
    VideoPlayView preview = controller.get().findViewById(R.id.video_play_view);
    waitFor(() -> preview.getNowPart() != null);
    return controller;
  }

  /** Export: the tool hands the project to ShareActivity with the coding type and closes; what ShareActivity writes. */
  private TestMedia.Info export(ActivityController<? extends Activity> tool, int codingType) throws Exception {
    tool.get().findViewById(R.id.btn_export).performClick();
    assertTrue(tool.get().isFinishing());
    Intent intent = shadowOf(tool.get()).getNextStartedActivity();
    tool.pause().stop().destroy();
    assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals(codingType, intent.getIntExtra("coding_type_key", 0));
    return written(intent);
  }

  /** What ShareActivity, started with the intent, writes. */
  static TestMedia.Info written(Intent intent) throws Exception {
    VideoProject project = ShareActivity.videoProject;
    ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    View done = share.findViewById(R.id.share_content_layout);
    for (int i = 0; i < 600 && done.getVisibility() != View.VISIBLE; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(10);
    }
    assertEquals(View.VISIBLE, done.getVisibility());
    return TestMedia.read(project.getOutputPath());
  }

  @Test
  public void speedWritesTheClipAtTheSpeedPickedOnTheBar() throws Exception {
    ActivityController<SpeedActivity> speed = pick(FindVideoFragment.START_SPEED_ACTIVITY, SpeedActivity.class);
    View bar = speed.get().findViewById(R.id.variable_speed_bar);
    // Five ticks right of the middle is 2x.
    float x = ScreenInfoUtil.screenWidth(speed.get()) / 2f + 5 * ScreenInfoUtil.dip2px(speed.get(), 10);
    long now = SystemClock.uptimeMillis();
    bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 10, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));

    TestMedia.Info out = export(speed, ShareActivity.CODING_TYPE_SPEED);
    // Half a second of sound, under the frames that fit at the clip's rate.
    assertEquals(TestMedia.RATE / 2, out.samples, TestMedia.RATE / 20);
    assertTrue(out.durationMs <= 600);
  }

  @Test
  public void reverseWritesTheClipBackwards() throws Exception {
    TestMedia.Info out = export(pick(FindVideoFragment.START_REVERSED_ACTIVITY, ReversedActivity.class), ShareActivity.CODING_TYPE_REVERSE);
    assertEquals(TestMedia.FPS, out.frames);
    assertEquals(TestMedia.grey(TestMedia.FPS - 1), out.firstLuma, 12);
    assertTrue("the tone, reversed", out.peak > 4000);
  }

  @Test
  public void toMp3WritesTheClipsSoundUnderItsName() throws Exception {
    ActivityController<VideoToMP3Activity> mp3 = pick(FindVideoFragment.START_MP3_ACTIVITY, VideoToMP3Activity.class);
    TestMedia.Info out = export(mp3, ShareActivity.CODING_TYPE_VIDEO_TO_MP3);
    assertTrue(ShareActivity.videoProject.getOutputPath().endsWith("/clip.mp3"));
    assertFalse(out.hasVideo);
    assertEquals(1000, out.durationMs, 150);
    assertTrue(out.peak > 4000);
  }
}
