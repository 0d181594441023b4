package com.pribelio.prox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import com.google.gson.Gson;
import com.pribelio.prox.R;
import java.util.function.BooleanSupplier;
import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.videotracks.TrackFixtures;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The editor, opened the ways its callers open it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoActivityTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private final Context context = org.robolectric.RuntimeEnvironment.getApplication();

  static void await(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      Thread.sleep(25);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(condition.getAsBoolean());
  }

  /** Lays out a panel's list and returns the icon of one of its items. */
  static android.view.View item(VideoActivity editor, int listId, int position) {
    androidx.recyclerview.widget.RecyclerView list = editor.findViewById(listId);
    list.measure(0, 0);
    list.layout(0, 0, 2000, 200);
    return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.icon_layout);
  }

  static void pick(VideoActivity editor, int listId, int position) {
    item(editor, listId, position).performClick();
  }

  /** Stores the items as the picker does: the intent that opens the editor on them. */
  private Intent picked(MediaItemInfo... items) {
    Gson gson = new Gson();
    PreferencesUtil.put(context, "Tag", "gallery_video_info_number_key", items.length);
    for (int i = 0; i < items.length; i++) {
      PreferencesUtil.put(context, "Tag", "gallery_select_video_info_key" + i, gson.toJson(items[i]));
    }
    PreferencesUtil.put(context, "Tag", "PRE_SELECTION_VIDEO_SIZE", "1.0");
    return new Intent(context, VideoActivity.class).putExtra("video_time", 5);
  }

  /** A clip, then a photo. */
  private Intent picked() throws Exception {
    return picked(new VideoItemInfo(1, TestMedia.clip(tmp.getRoot(), 2), "clip.mp4", true),
        new MediaItemInfo(2, TestMedia.photo(tmp.getRoot(), Color.RED)));
  }

  private static VideoActivity open(Intent intent) throws Exception {
    VideoActivity editor = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    await(() -> editor.playView.getNowPart() != null);
    return editor;
  }

  /** The editor on what the picker stored: a clip, then a photo. */
  private VideoActivity openPicked() throws Exception {
    return open(picked());
  }

  /** The selected clip's speed, picked at the fraction of the bar (1x in the middle, 2x at 4/6). */
  private static void speed(VideoActivity editor, float at) {
    editor.findViewById(R.id.btn_speed).performClick();
    android.view.View bar = editor.findViewById(R.id.variable_speed_bar);
    bar.measure(0, 0);
    bar.layout(0, 0, 600, 100);
    float x = bar.getPaddingLeft() + (600 - bar.getPaddingLeft() - bar.getPaddingRight()) * at;
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 50, 0));
  }

  /** The preview's pixel at the fractions of its width and height. */
  private static int preview(VideoActivity editor, float x, float y) {
    android.view.View view = editor.findViewById(R.id.oes_play_view);
    return TrackFixtures.draw(view).getPixel((int) (x * view.getWidth()), (int) (y * view.getHeight()));
  }

  private static boolean white(int pixel) {
    return Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200;
  }

  /** How far the selected clip's blue outline reaches on the strip: {top, right}, or null with none. */
  private static int[] outline(android.view.View strip) {
    Bitmap drawn = TrackFixtures.draw(strip);
    int[] reach = null;
    for (int x = 0; x < drawn.getWidth(); x++) {
      for (int y = 0; y < drawn.getHeight(); y++) {
        if (drawn.getPixel(x, y) == 0xFF3290FF) {
          reach = new int[] {reach == null ? y : Math.min(reach[0], y), x};
        }
      }
    }
    return reach;
  }

  /** Lets the play that opening schedules start, then pauses. */
  private static void pause(VideoActivity editor) {
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    editor.playView.pause();
  }

  private static long down;

  private static void touch(android.view.View view, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    down = action == MotionEvent.ACTION_DOWN ? now : down;
    view.dispatchTouchEvent(MotionEvent.obtain(down, now, action, x, y, 0));
  }

  @Test
  public void opensThePickedClipsAndSendsThemToExport() throws Exception {
    VideoActivity editor = openPicked();
    assertEquals(android.view.View.GONE, editor.findViewById(R.id.alignment_line_view).getVisibility());
    editor.findViewById(R.id.btn_save).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_export).performClick();
    Intent share = shadowOf(editor).getNextStartedActivity();
    assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
    assertEquals(ShareActivity.CODING_TYPE_EDIT_VIDEO, share.getIntExtra(ShareActivity.CODING_TYPE_KEY, 0));
    VideoProject project = ShareActivity.videoProject;
    assertEquals(2, project.getVideoPartCount());
    assertEquals(1f, project.getAspectRatio(), 0);
    assertEquals(2000, project.getVideoPart(0).getLengthInTime(), 1);
    assertTrue(project.getVideoPart(1) instanceof ImageVideoPart);
    assertTrue(editor.isFinishing());
  }

  @Test
  public void splitTransitionFilterAndBackgroundAreKeptInTheDraft() throws Exception {
    VideoActivity editor = openPicked();
    editor.playView.seekPlayTime(1000);
    await(() -> editor.playView.getNowPartFrameNumber() > 0);
    editor.findViewById(R.id.btn_split).performClick();
    assertEquals(3, editor.project.getVideoPartCount());
    assertEquals(3000, editor.project.getVideoPart(0).getLengthInTime()
        + editor.project.getVideoPart(1).getLengthInTime() + 1000, 100);

    editor.tracksListener.onClickTransition(editor.project.getVideoPart(1));
    pick(editor, R.id.recycler_view, 1);
    editor.onBackPressed();
    editor.findViewById(R.id.btn_filter).performClick();
    pick(editor, R.id.recycler_view, 1);
    Object filter = editor.project.getVideoPart(2).getVideoPartFilters().getFilterType();
    editor.onBackPressed();
    editor.findViewById(R.id.btn_background).performClick();
    androidx.recyclerview.widget.RecyclerView colours = editor.findViewById(R.id.recycler_color);
    colours.measure(0, 0);
    colours.layout(0, 0, 2000, 200);
    colours.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.img_color).performClick();
    Object background = editor.project.getBackgroundRes().getClass();
    editor.onBackPressed();
    editor.onBackPressed();
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok).performClick();
    assertTrue(editor.isFinishing());
    ProjectDraftManager drafts = ProjectDraftManager.getInstance();
    await(() -> {
      drafts.searchNativeDrafts();
      return drafts.getCount() == 1;
    });
    ProjectDraftHolder.SetProjectDraft(drafts.getDraft(0));
    Intent intent = new Intent(context, VideoActivity.class).putExtra("project_type_key", VideoActivity.PROJECT_TYPE_DRAFT);
    VideoActivity reopened = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    await(() -> reopened.playView.getNowPart() != null);
    assertEquals(3, reopened.project.getVideoPartCount());
    assertTrue(reopened.project.getVideoPart(2) instanceof ImageVideoPart);
    assertEquals(mobi.alriro.ffplayerlib.mementos.VideoTransitionType.FADE,
        reopened.project.getVideoPart(1).getHeadTransition().getTransitionType());
    assertSame(filter, reopened.project.getVideoPart(0).getVideoPartFilters().getFilterType());
    assertSame(background, reopened.project.getBackgroundRes().getClass());
    assertNotSame(background, mobi.alriro.ffplayerlib.resource.BlurBackgroundRes.class);
  }

  @Test
  public void clipToolsCopyMuteAndFilterTheSelectedClip() throws Exception {
    VideoActivity editor = openPicked();
    VideoPart clip = editor.project.getVideoPart(0);
    editor.selectClip(clip);
    editor.findViewById(R.id.btn_mute).performClick();
    assertEquals(0, clip.getAudioVolume(), 0);
    editor.findViewById(R.id.btn_copy).performClick();
    assertEquals(3, editor.project.getVideoPartCount());
    assertEquals(2000, editor.project.getVideoPart(1).getLengthInTime(), 1);
    editor.findViewById(R.id.btn_mute).performClick();
    assertTrue(clip.getAudioVolume() > 0);
    editor.findViewById(R.id.btn_music_volume).performClick();
    editor.findViewById(R.id.btn_music_volume2).performClick();
    assertEquals(0, clip.getAudioVolume(), 0);
    assertEquals("0", ((TextView) editor.findViewById(R.id.text_music_volume)).getText().toString());

    VideoPart photo = editor.project.getVideoPart(2);
    editor.selectClip(photo);
    Object before = clip.getVideoPartFilters().getVideoFilter().getClass();
    editor.findViewById(R.id.btn_filter).performClick();
    pick(editor, R.id.recycler_view, 1);
    assertNotSame(before, photo.getVideoPartFilters().getVideoFilter().getClass());
    assertSame(before, clip.getVideoPartFilters().getVideoFilter().getClass());
  }

  @Test
  public void addsMusicASoundEffectAndAText() throws Exception {
    VideoActivity editor = openPicked();
    editor.findViewById(R.id.btn_music).performClick();
    editor.findViewById(R.id.btn_music_add).performClick();
    Intent toLibrary = shadowOf(editor).getNextStartedActivity();
    assertEquals(FindMusicActivity.class.getName(), toLibrary.getComponent().getClassName());
    MusicRes song = new MusicRes();
    song.setMusicName("song");
    song.setMusicNativePath(TrackFixtures.music(tmp, 3000).getPath());
    song.setStartTime(500);
    song.setEndTime(2500);
    FindMusicActivity.musicRes = song;
    shadowOf(editor).receiveResult(toLibrary, FindMusicActivity.AUDIO, new Intent());
    assertEquals(1, editor.project.getAudioPartSize());
    assertEquals(2000, editor.project.getAudioPart(0).getLengthInTime(), 1);
    org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
    editor.findViewById(R.id.btn_music_effect).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    androidx.recyclerview.widget.RecyclerView grid = (androidx.recyclerview.widget.RecyclerView) editor.getSupportFragmentManager()
        .findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
    grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_add).performClick();
    assertTrue(editor.project.getAudioPart(1) instanceof mobi.alriro.ffplayerlib.part.AudioEffectPart);

    editor.onBackPressed();
    editor.findViewById(R.id.btn_text).performClick();
    editor.findViewById(R.id.btn_music_add).performClick();
    assertEquals(1, editor.project.getVideoStickers().size());
    assertTrue(editor.project.getVideoStickers().get(0) instanceof AnimTextSticker);
  }

  @Test
  public void holdingAnEffectLaysItOverThePlayedTime() throws Exception {
    VideoActivity editor = openPicked();
    editor.findViewById(R.id.btn_effects).performClick();
    android.view.View item = item(editor, R.id.effect_list, 1);
    item.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    await(() -> editor.playView.getNowPartFrameNumber() > 10);
    item.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
    assertEquals(1, editor.project.getFilterParts().size());
    assertTrue(editor.project.getFilterParts().get(0).getEndTime() > 200);
  }

  @Test
  public void theWatermarkStaysWhileNoRewardedAdCanPlay() throws Exception {
    VideoActivity editor = openPicked();
    editor.findViewById(R.id.btn_watermark).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.txt_cancel_agree).performClick();
    assertEquals(context.getString(R.string.ad_not_available), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    assertNotNull(editor.project.getWatermark());
  }

  @Test
  public void photoToolsSetItsDurationAndAnimation() throws Exception {
    VideoActivity editor = openPicked();
    VideoPart photo = editor.project.getVideoPart(1);
    editor.selectClip(photo);
    editor.findViewById(R.id.btn_time).performClick();
    ((android.widget.SeekBar) editor.findViewById(R.id.pic_duration_seek_bar)).setProgress(50);
    editor.findViewById(R.id.use_cut_ok).performClick();
    assertEquals(6000, photo.getLengthInTime(), 40);
    assertEquals(8000, editor.project.getDuration(), 50);

    editor.findViewById(R.id.btn_anim).performClick();
    pick(editor, R.id.recycler_view, 1);
    assertNotNull(photo.getVideoAnimBuilder());
    assertEquals(null, editor.project.getVideoPart(0).getVideoAnimBuilder());
  }

  @Test
  public void speedTwiceHalvesTheClip() throws Exception {
    VideoActivity editor = openPicked();
    VideoPart clip = editor.project.getVideoPart(0);
    editor.selectClip(clip);
    speed(editor, 4 / 6f);
    assertEquals(2f, clip.getPlaySpeedMultiple(), 0.01);
    assertEquals(1000, clip.getLengthInTime(), 40);
    assertEquals(4000, editor.project.getDuration(), 50);
  }

  @Test
  public void rotateFlipAndMirrorTurnThePictureInThePreviewAndTheVideo() throws Exception {
    VideoActivity editor = open(picked(new MediaItemInfo(1, TestMedia.bar(tmp.getRoot()))));
    editor.selectClip(editor.project.getVideoPart(0));
    // The bar lies over the left half of the top quarter: mirrored it goes right, flipped down,
    // turned a quarter clockwise it stands at the right edge.
    editor.findViewById(R.id.btn_mirror).performClick();
    await(() -> white(preview(editor, 0.6f, 0.1f)) && !white(preview(editor, 0.25f, 0.1f)));
    editor.findViewById(R.id.btn_mirror).performClick();
    editor.findViewById(R.id.btn_flip).performClick();
    await(() -> white(preview(editor, 0.25f, 0.9f)) && !white(preview(editor, 0.25f, 0.1f)));
    editor.findViewById(R.id.btn_flip).performClick();
    editor.findViewById(R.id.btn_rotate).performClick();
    await(() -> white(preview(editor, 0.9f, 0.4f)) && !white(preview(editor, 0.25f, 0.1f)));

    editor.findViewById(R.id.btn_save).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_export).performClick();
    TestMedia.Info saved = VideoToolsTest.written(shadowOf(editor).getNextStartedActivity());
    assertTrue(saved.lumaAt(0.9f, 0.4f) > 200);
    assertTrue(saved.lumaAt(0.25f, 0.1f) < 60);
  }

  @Test
  public void aGradientBackgroundShowsItsColoursInThePreview() throws Exception {
    VideoActivity editor = openPicked();
    editor.findViewById(R.id.btn_background).performClick();
    androidx.recyclerview.widget.RecyclerView styles = editor.findViewById(R.id.recycler_style);
    styles.measure(0, 0);
    styles.layout(0, 0, 2000, 200);
    styles.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.img_style).performClick();
    // The 4:3 picture leaves bands above and below it in the square: pink at the top, blue at the bottom.
    await(() -> Color.red(preview(editor, 0.5f, 0.03f)) > 200 && Color.blue(preview(editor, 0.5f, 0.97f)) > 200);
    assertTrue(Color.blue(preview(editor, 0.5f, 0.03f)) < 180 && Color.red(preview(editor, 0.5f, 0.97f)) < 160);
  }

  @Test
  public void noOutlineStaysAfterASpeedChangeOrADelete() throws Exception {
    VideoActivity editor = openPicked();
    VideoPart clip = editor.project.getVideoPart(0);
    android.view.View strip = editor.findViewById(R.id.main_tracks);
    pause(editor);
    touch(strip, MotionEvent.ACTION_DOWN, strip.getWidth() / 2f + 10, strip.getHeight() / 2f + 8);
    touch(strip, MotionEvent.ACTION_UP, strip.getWidth() / 2f + 10, strip.getHeight() / 2f + 8);
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit).performClick();
    int wide = outline(strip)[1];
    speed(editor, 4 / 6f);
    editor.onBackPressed();
    assertTrue(outline(strip)[1] < wide - 20);

    editor.tracksListener.onClickVideoPart(clip);
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_del).performClick();
    await(() -> editor.project.getVideoPartCount() == 1 && outline(strip) == null);
  }

  @Test
  public void theStripScrubsPastASpedUpClip() throws Exception {
    VideoActivity editor = openPicked();
    pause(editor);
    editor.selectClip(editor.project.getVideoPart(0));
    // 1.6x: the clip ends at 1250 ms, between two of the project's 100 ms frames.
    speed(editor, 0.6f);
    editor.onBackPressed();
    android.view.View strip = editor.findViewById(R.id.main_tracks);
    float x = strip.getWidth() - 20;
    touch(strip, MotionEvent.ACTION_DOWN, x, strip.getHeight() / 2f);
    for (int i = 0; i < 12 && !(editor.playView.getNowPart() instanceof ImageVideoPart); i++) {
      x -= 20;
      touch(strip, MotionEvent.ACTION_MOVE, x, strip.getHeight() / 2f);
      Thread.sleep(150);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(editor.playView.getNowPart() instanceof ImageVideoPart);
  }

  @Test
  public void theStripHasItsHeightWhenTheClipsLoadBeforeTheLayout() throws Exception {
    ActivityController<VideoActivity> opening = Robolectric.buildActivity(VideoActivity.class, picked()).create();
    await(() -> opening.get().project != null);
    opening.start().resume().visible();
    shadowOf(Looper.getMainLooper()).idle();
    com.pribelio.prox.tracks.MainMultipleTracksView strip = opening.get().findViewById(R.id.main_tracks);
    strip.selectVideoPart(opening.get().project.getVideoPart(0));
    // The clips lie below the 18 px time ruler.
    assertTrue(outline(strip)[0] > 18);
  }

  @Test
  public void moveInAClipsPopupMovesTheClip() throws Exception {
    VideoActivity editor = openPicked();
    VideoPart clip = editor.project.getVideoPart(0);
    editor.tracksListener.onClickVideoPart(clip);
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_move).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    android.view.View strip = editor.findViewById(R.id.main_tracks);
    TrackFixtures.drag(strip, strip.getWidth() / 2f, strip.getHeight() / 2f, 110);
    assertEquals(2, editor.project.getVideoPartCount());
    assertSame(clip, editor.project.getVideoPart(1));
  }

  @Test
  public void aPickedStickerIsPlacedFromThePlayhead() throws Exception {
    VideoActivity editor = openPicked();
    editor.findViewById(R.id.btn_sticker).performClick();
    editor.findViewById(R.id.btn_music_add).performClick();
    ((androidx.viewpager.widget.ViewPager) editor.findViewById(R.id.pager)).setCurrentItem(2);
    shadowOf(Looper.getMainLooper()).idle();
    android.view.View page = editor.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
    androidx.recyclerview.widget.RecyclerView grid = page.findViewById(R.id.recycler_view);
    grid.measure(0, 0);
    grid.layout(0, 0, 800, 800);
    grid.findViewHolderForAdapterPosition(0).itemView.performClick();
    assertEquals(1, editor.project.getVideoStickers().size());
    assertTrue(editor.project.getVideoStickers().get(0) instanceof mobi.alriro.ffplayerlib.resource.TouchVideoSticker);
    assertNotNull(editor.findViewById(R.id.btn_music_add));
  }

  @Test
  public void aTappedClipsPopupDeletesIt() throws Exception {
    VideoActivity editor = openPicked();
    VideoPart clip = editor.project.getVideoPart(0);
    editor.tracksListener.onClickVideoPart(clip);
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_del).performClick();
    assertEquals(1, editor.project.getVideoPartCount());
    assertEquals(-1, editor.project.indexOfVideoPart(clip));
    assertEquals(3000, editor.project.getDuration(), 50);
  }

  @Test
  public void aReversedClipPlaysFromItsLastFrame() throws Exception {
    VideoActivity editor = openPicked();
    VideoPart clip = editor.project.getVideoPart(0);
    String source = clip.getVideoSource().getPath();
    editor.selectClip(clip);
    editor.findViewById(R.id.btn_reversed).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_confirm).performClick();
    for (int i = 0; i < 1000 && source.equals(clip.getVideoSource().getPath()); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }
    TestMedia.Info reversed = TestMedia.read(clip.getVideoSource().getPath());
    assertEquals(TestMedia.grey(2 * TestMedia.FPS - 1), reversed.firstLuma, 12);
    assertEquals(2000, clip.getLengthInTime(), 50);
    assertEquals(mobi.alriro.ffplayerlib.tools.VideoReverse.ReverseStatus.NONE, editor.project.getReverseStatus());
  }
}
