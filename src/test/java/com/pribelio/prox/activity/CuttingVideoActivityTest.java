/*
 * Reaches the trim screen the way a user does. VideoManageAtyTest.Media is registered as the
 * MediaStore provider with one generated clip. Home's Start opens the video picker, and the clip's
 * cut button yields the intent the trim screen is built from. Thumbs are moved by sending down,
 * move and up events to the tab strip that hosts the range bar, at x positions computed from the
 * bar's width and thumb width. Confirming returns the range as frame indexes in a Gson-encoded
 * VideoItemInfo under cutting_video_key. The label tests read the bar's private musicName field by
 * reflection.
 */
package com.pribelio.prox.activity;

import static com.pribelio.prox.activity.VideoManageAtyTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.pribelio.prox.R;
import com.pribelio.prox.widgets.MusicTimeControllerView;
import java.util.TimeZone;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Trimming a picked video: the range the strip's thumbs give goes back to the picker as frames. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CuttingVideoActivityTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** Home's Start, a clip of the seconds picked, its scissors tapped: the trim screen's intent. */
  private Intent cut(int seconds) throws Exception {
    // Media.videos is a static list shared with other tests, so it is cleared so that this clip is
    // the only row, at adapter position 0.
    VideoManageAtyTest.Media.videos.clear();
    VideoManageAtyTest.Media.videos.add(new Object[] {1, TestMedia.clip(tmp.getRoot(), seconds), "clip.mp4"});
    Robolectric.setupContentProvider(VideoManageAtyTest.Media.class, MediaStore.AUTHORITY);
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    home.findViewById(R.id.btn_start).performClick();
    // The picker is built from the intent home actually started, so it gets the same extras as in
    // the real flow.
    VideoManageAty picker = Robolectric.buildActivity(VideoManageAty.class, shadowOf(home).getNextStartedActivity()).setup().get();
    RecyclerView videos = picker.findViewById(R.id.recycler_view);
    waitFor(() -> videos.findViewHolderForAdapterPosition(0) != null);
    videos.findViewHolderForAdapterPosition(0).itemView.performClick();
    videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_cut).performClick();
    Intent cut = shadowOf(picker).getNextStartedActivity();
    assertEquals(CuttingVideoActivity.class.getName(), cut.getComponent().getClassName());
    return cut;
  }

  /** The trim screen on a clip of the seconds, with its range bar. */
  private CuttingVideoActivity open(int seconds) throws Exception {
    CuttingVideoActivity cutting = Robolectric.buildActivity(CuttingVideoActivity.class, cut(seconds)).setup().get();
    // The bar is found inside the strip after layout. Thumb positions are computed from getWidth,
    // so both a non-null bar and a positive width are needed first.
    waitFor(() -> bar(cutting) != null && bar(cutting).getWidth() > 0);
    return cutting;
  }

  private static MusicTimeControllerView bar(CuttingVideoActivity cutting) {
    ViewGroup strip = cutting.findViewById(R.id.video_controller_tab_strip);
    // The bar is taken as the first child of the strip's first child, so a change to that nesting
    // affects every test that calls bar.
    return (MusicTimeControllerView) ((ViewGroup) strip.getChildAt(0)).getChildAt(0);
  }

  /** Drags a thumb of the bar, through the strip that hosts it, from one x to another. */
  private static void drag(CuttingVideoActivity cutting, float from, float to) {
    View strip = cutting.findViewById(R.id.video_controller_tab_strip);
    long now = SystemClock.uptimeMillis();
    // All three events share one timestamp and a y of 10, with x in the strip's coordinates. The
    // single MOVE carries the thumb straight from its down point to the target.
    strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 10, 0));
    strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to, 10, 0));
    strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, 10, 0));
  }

  /** Confirms: the frames the result carries. */
  private static VideoItemInfo confirm(CuttingVideoActivity cutting) {
    cutting.findViewById(R.id.img_confirm).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(cutting).getResultCode());
    return new Gson().fromJson(shadowOf(cutting).getResultIntent().getStringExtra("cutting_video_key"), VideoItemInfo.class);
  }

  @Test
  public void theSeekBarLetGoHalfwayShowsTheMiddleOfTheClip() throws Exception {
    CuttingVideoActivity cutting = open(4);
    SeekBar seek = cutting.findViewById(R.id.seek_bar);
    // The test treats 500 as halfway along the bar. On a 4-second clip that is 2 s, so the time
    // label should end in :02.
    seek.setProgress(500);
    // setProgress alone does not call onStopTrackingTouch, so the test calls it the way a finger
    // lifting would.
    shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
    TextView now = cutting.findViewById(R.id.txt_this_time);
    waitFor(() -> now.getText().toString().endsWith(":02"));
  }

  @Test
  public void confirmingReturnsTheWholeClipUntilTheThumbsMove() throws Exception {
    CuttingVideoActivity cutting = open(2);
    VideoItemInfo whole = confirm(cutting);
    assertEquals(0, whole.getStartFrameIndex());
    // Untouched, the range covers every frame of the clip: 2 seconds at TestMedia.FPS frames per
    // second.
    assertEquals(2 * TestMedia.FPS, whole.getEndFrameIndex());
  }

  @Test
  public void draggedThumbsGiveTheirShareOfTheFrames() throws Exception {
    CuttingVideoActivity cutting = open(2);
    MusicTimeControllerView bar = bar(cutting);
    float thumb = bar.getmThumbWidth();
    // A thumb's centre travels over the width minus one thumb width, so the target x for a
    // fraction f is span times f plus half a thumb.
    float span = bar.getWidth() - thumb;
    // The right thumb to the middle, the left one to a quarter.
    drag(cutting, bar.getmRightThumbX() + thumb / 2, span / 2 + thumb / 2);
    drag(cutting, thumb / 2, span / 4 + thumb / 2);
    VideoItemInfo trimmed = confirm(cutting);
    // On a 2-second clip, a quarter and a half of the span are 0.5 s and 1 s, which is FPS/2 and
    // FPS frames.
    assertEquals(TestMedia.FPS / 2, trimmed.getStartFrameIndex());
    assertEquals(TestMedia.FPS, trimmed.getEndFrameIndex());
  }

  @Test
  public void theBarGetsItsWidthWhenTheClipLoadsBeforeTheLayout() throws Exception {
    // Only create runs here, so the thumbnail list fills before the activity is started and laid
    // out. The bar must still get a width once start, resume and visible follow.
    ActivityController<CuttingVideoActivity> controller = Robolectric.buildActivity(CuttingVideoActivity.class, cut(2)).create();
    ViewGroup thumbs = controller.get().findViewById(R.id.recycler_view);
    waitFor(() -> thumbs.getChildCount() > 0);
    controller.start().resume().visible();
    waitFor(() -> bar(controller.get()) != null && bar(controller.get()).getWidth() > 0);
  }

  @Test
  public void theLabelShowsTheSelectedLength() throws Exception {
    CuttingVideoActivity cutting = open(3);
    MusicTimeControllerView bar = bar(cutting);
    // Before any drag, the label of a 3-second clip shows its full length.
    assertEquals("00:03", ReflectionHelpers.getField(bar, "musicName"));
    float thumb = bar.getmThumbWidth();
    float span = bar.getWidth() - thumb;
    // On a 3-second clip, 2/3 and 1/3 of the span are 2 s and 1 s. The small extra offsets put
    // each thumb slightly past those points, and the expected frames are FPS and 2 times FPS.
    drag(cutting, bar.getmRightThumbX() + thumb / 2, span * 2 / 3 + thumb / 2 + 0.1f);
    drag(cutting, thumb / 2, span / 3 + thumb / 2 + 1);
    assertEquals("00:01", ReflectionHelpers.getField(bar, "musicName"));
    VideoItemInfo trimmed = confirm(cutting);
    assertEquals(TestMedia.FPS, trimmed.getStartFrameIndex());
    assertEquals(2 * TestMedia.FPS, trimmed.getEndFrameIndex());
  }

  @Test
  public void theLabelShowsTheLengthInAHalfHourZone() throws Exception {
    TimeZone zone = TimeZone.getDefault();
    // Kolkata is UTC+5:30. A length formatted through the default zone would show a shifted
    // minutes field there instead of 00:03.
    TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    try {
      assertEquals("00:03", ReflectionHelpers.getField(bar(open(3)), "musicName"));
    } finally {
      TimeZone.setDefault(zone);
    }
  }
}
