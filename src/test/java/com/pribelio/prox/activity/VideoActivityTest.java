package com.pribelio.prox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.os.Looper;
import com.google.gson.Gson;
import com.pribelio.prox.R;
import java.io.File;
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
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import com.pribelio.prox.widgets.EditMaterialView;
import org.robolectric.util.ReflectionHelpers;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

  /** The editor on what the picker stored: a clip, then a photo. */
  private VideoActivity openPicked() throws Exception {
    Gson gson = new Gson();
    PreferencesUtil.put(context, "Tag", "gallery_video_info_number_key", 2);
    PreferencesUtil.put(context, "Tag", "gallery_select_video_info_key0",
        gson.toJson(new VideoItemInfo(1, TestMedia.clip(tmp.getRoot(), 2), "clip.mp4", true)));
    PreferencesUtil.put(context, "Tag", "gallery_select_video_info_key1",
        gson.toJson(new MediaItemInfo(2, TestMedia.photo(tmp.getRoot(), Color.RED))));
    PreferencesUtil.put(context, "Tag", "PRE_SELECTION_VIDEO_SIZE", "1.0");
    Intent intent = new Intent(context, VideoActivity.class).putExtra("video_time", 5);
    VideoActivity editor = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    await(() -> editor.playView.getNowPart() != null);
    return editor;
  }

  @Test
  public void opensThePickedClipsAndSendsThemToExport() throws Exception {
    VideoActivity editor = openPicked();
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
  public void speedTwiceHalvesTheClipAndTheViewTurnsAndMirrors() throws Exception {
    VideoActivity editor = openPicked();
    VideoPart clip = editor.project.getVideoPart(0);
    editor.selectClip(clip);
    editor.findViewById(R.id.btn_speed).performClick();
    android.view.View bar = editor.findViewById(R.id.variable_speed_bar);
    bar.measure(0, 0);
    bar.layout(0, 0, 600, 100);
    float x = bar.getPaddingLeft() + (600 - bar.getPaddingLeft() - bar.getPaddingRight()) * 4 / 6f;
    bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, 50, 0));
    assertEquals(2f, clip.getPlaySpeedMultiple(), 0.01);
    assertEquals(1000, clip.getLengthInTime(), 40);
    assertEquals(4000, editor.project.getDuration(), 50);

    editor.onBackPressed();
    editor.findViewById(R.id.btn_rotate).performClick();
    editor.findViewById(R.id.btn_mirror).performClick();
    assertEquals(mobi.alriro.ffplayerlib.core.Rotation2.values()[1], editor.project.getRotate());
    assertTrue(editor.project.isBackgroundMirror());
  }

  /** Where the sticker, with the padding on each side, shows at its start on the preview's canvas. */
  private static android.graphics.RectF shown(VideoSticker sticker, float pad) {
    android.graphics.RectF box = new android.graphics.RectF(0, 0, sticker.getWidth() + 2 * pad, sticker.getHeight() + 2 * pad);
    sticker.getShowMatrix(sticker.getStartTime()).mapRect(box);
    return box;
  }

  /** The sticker panel's page, its grid laid out. */
  private static androidx.recyclerview.widget.RecyclerView stickerPage(VideoActivity editor, int page) {
    editor.findViewById(R.id.btn_sticker).performClick();
    editor.findViewById(R.id.btn_music_add).performClick();
    ((androidx.viewpager.widget.ViewPager) editor.findViewById(R.id.pager)).setCurrentItem(page);
    shadowOf(Looper.getMainLooper()).idle();
    android.view.View view = editor.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
    androidx.recyclerview.widget.RecyclerView grid = view.findViewById(R.id.recycler_view);
    grid.measure(0, 0);
    grid.layout(0, 0, 800, 800);
    return grid;
  }

  @Test
  public void tappingAnOlderCutOutPlacesThatOne() throws Exception {
    File storage = tmp.newFolder();
    org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
    File diy = new File(storage, mobi.alriro.ffplayerlib.player.PlayerConstants.appFolderName + "/diySticker");
    diy.mkdirs();
    new File(TestMedia.photo(diy, Color.RED)).renameTo(new File(diy, "diy_1.png"));
    VideoActivity editor = openPicked();
    androidx.recyclerview.widget.RecyclerView grid = stickerPage(editor, 1);
    grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.FrameLayout1).performClick();
    Intent pick = shadowOf(editor).getNextStartedActivity();
    shadowOf(editor).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("file:///new.png")));
    Intent cutout = shadowOf(editor).getNextStartedActivity();
    new File(TestMedia.photo(diy, Color.BLUE)).renameTo(new File(diy, "diy_2.png"));
    com.pribelio.prox.utils.StickerSwap.resList = java.util.List.of((mobi.alriro.ffplayerlib.resource.ImgStickerRes)
        new com.pribelio.prox.resources.DiyStickerAssetsManager(context, com.pribelio.prox.type.StickerTypeEnum.DIY).getRes(0));
    shadowOf(editor).receiveResult(cutout, CutoutActivity.DIY_STICKER_RESULT, new Intent());
    grid.layout(0, 0, 800, 800);
    grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.fl_icon).performClick();
    assertEquals(Color.RED, ((TouchVideoSticker) editor.project.getVideoStickers().get(0)).getStickerBmp().getPixel(0, 0));
  }

  @Test
  public void aPickedStickerAndATextArePlacedListedAndSaved() throws Exception {
    VideoActivity editor = openPicked();
    android.view.View cell = stickerPage(editor, 2).findViewHolderForAdapterPosition(0).itemView;
    assertNotNull(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.img_icon)).getDrawable()).getBitmap());
    cell.performClick();
    TouchVideoSticker sticker = (TouchVideoSticker) editor.project.getVideoStickers().get(0);
    assertSame(sticker, ((EditMaterialView) ReflectionHelpers.getField(editor, "materialView")).getSelectPart());
    int w = editor.playView.getTouchStickerView().getWidth();
    int h = editor.playView.getTouchStickerView().getHeight();
    assertEquals(w / 2f, shown(sticker, 0).centerX(), 1);
    assertEquals(h / 2f, shown(sticker, 0).centerY(), 1);

    editor.onBackPressed();
    editor.tracksListener.moveToTime(3000);
    editor.findViewById(R.id.btn_text).performClick();
    editor.findViewById(R.id.btn_music_add).performClick();
    AnimTextSticker text = (AnimTextSticker) editor.project.getVideoStickers().get(1);
    assertSame(text, ((EditMaterialView) ReflectionHelpers.getField(editor, "materialView")).getSelectPart());
    assertEquals(3000, text.getStartTime());
    assertEquals(w / 2f, shown(text, text.getOffset()).centerX(), 1);
    assertTrue(shown(text, text.getOffset()).width() < w);

    editor.findViewById(R.id.btn_save).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_export).performClick();
    ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
    ShareActivityTest.waitFor(() -> share.findViewById(R.id.share_content_layout).isShown());
    String saved = ShareActivity.videoProject.getOutputPath();
    int[] row = TestMedia.middleRow(saved, sticker.getStartTime() + 100);
    int colour = sticker.getStickerBmp().getPixel((int) sticker.getWidth() / 2, (int) sticker.getHeight() / 2);
    assertEquals(TestMedia.luma(colour), row[row.length / 2], 12);
    row = TestMedia.middleRow(saved, text.getStartTime() + 100);
    assertTrue(java.util.Arrays.stream(row).max().getAsInt() > TestMedia.luma(Color.RED) + 80);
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
