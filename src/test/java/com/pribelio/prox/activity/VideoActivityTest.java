/*
 * Opens VideoActivity the ways a gallery pick, a draft and the save screen's back button do, then
 * drives its panels, tracks strip and preview and checks the project, the reopened draft and the
 * exported file. picked writes the chosen items into preferences as JSON, in the keys the editor
 * reads on opening; reopen leaves through the exit dialog, destroys the activity through the
 * controller kept in opened, waits for the draft to appear and opens it as a draft. Loading,
 * seeking, saving and encoding run off the main thread, so await polls a condition while idling
 * the main looper. export starts ShareActivity from the editor's intent and reads the written file
 * back with TestMedia.
 */
package com.pribelio.prox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import com.google.gson.Gson;
import com.pribelio.prox.R;
import com.pribelio.prox.resources.MusicManager;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.io.File;
import java.util.function.BooleanSupplier;
import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.part.AudioPart;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The editor, opened the ways its callers open it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoActivityTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * The application context, used for preferences, strings, assets and system features.
   */
  private final Context context = org.robolectric.RuntimeEnvironment.getApplication();

  static void await(BooleanSupplier condition) throws InterruptedException {
    // Polls up to 200 times, 25 ms apart (about 5 s), running posted main-thread work between
    // checks so background results can reach the views.
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      Thread.sleep(25);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // A final check, so a condition that never held fails the test here.
    assertTrue(condition.getAsBoolean());
  }

  /** Lays out a panel's list and returns one of its items. */
  static android.view.View row(VideoActivity editor, int listId, int position) {
    androidx.recyclerview.widget.RecyclerView list = editor.findViewById(listId);
    list.measure(0, 0);
    // Measuring and laying the list out at 2000 x 200 makes RecyclerView bind holders for its
    // first items; before a layout findViewHolderForAdapterPosition returns null.
    list.layout(0, 0, 2000, 200);
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  /** The icon of one of a panel's list items. */
  static android.view.View item(VideoActivity editor, int listId, int position) {
    // The clickable part of an item is its icon layout, not the whole row.
    return row(editor, listId, position).findViewById(R.id.icon_layout);
  }

  static void pick(VideoActivity editor, int listId, int position) {
    item(editor, listId, position).performClick();
  }

  /** Stores the items as the picker does: the intent that opens the editor on them. */
  private Intent picked(MediaItemInfo... items) {
    Gson gson = new Gson();
    // The count goes first, then one JSON entry per index, 0 up to count - 1.
    PreferencesUtil.put(context, "Tag", "gallery_video_info_number_key", items.length);
    for (int i = 0; i < items.length; i++) {
      PreferencesUtil.put(context, "Tag", "gallery_select_video_info_key" + i, gson.toJson(items[i]));
    }
    // A square selection size: the opening test expects a project aspect ratio of 1.
    PreferencesUtil.put(context, "Tag", "PRE_SELECTION_VIDEO_SIZE", "1.0");
    return new Intent(context, VideoActivity.class).putExtra("video_time", 5);
  }

  /** A clip, then a photo. */
  private Intent picked() throws Exception {
    // A 2 s clip, then a red photo; the later tests expect a 5000 ms project, so the photo lasts
    // 3000 ms.
    return picked(new VideoItemInfo(1, TestMedia.clip(tmp.getRoot(), 2), "clip.mp4", true),
        new MediaItemInfo(2, TestMedia.photo(tmp.getRoot(), Color.RED)));
  }

  /** The editors opened, so that one that finishes is destroyed as the system does. */
  private final java.util.Map<VideoActivity, org.robolectric.android.controller.ActivityController<VideoActivity>> opened = new java.util.HashMap<>();

  private VideoActivity open(Intent intent) throws Exception {
    // setup() runs create, start and resume, so the editor begins loading the project at once.
    org.robolectric.android.controller.ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
    VideoActivity editor = controller.get();
    opened.put(editor, controller);
    // The player has a current part only once the picked items are loaded into the project.
    await(() -> editor.playView.getNowPart() != null);
    return editor;
  }

  /** Leaves the editor from its panel, keeping the draft, and opens the draft again as Home does. */
  private VideoActivity reopen(VideoActivity editor) throws Exception {
    // Back first unselects a selected part, then closes the panel.
    while (editor.findViewById(R.id.panel_layout).getVisibility() == android.view.View.VISIBLE) {
      // Back presses repeat while the panel shows, because one press may only unselect a part.
      editor.onBackPressed();
    }
    // Back with no panel open shows the exit dialog; its OK keeps the draft.
    editor.onBackPressed();
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok).performClick();
    assertTrue(editor.isFinishing());
    // Finishing alone does not destroy a Robolectric activity, so the controller does it as the
    // system would.
    opened.get(editor).destroy();
    ProjectDraftManager drafts = ProjectDraftManager.getInstance();
    await(() -> {
      // Drafts are saved off the main thread, so the list is searched again on each poll until
      // exactly one draft is found.
      drafts.searchNativeDrafts();
      return drafts.getCount() == 1;
    });
    // The draft is handed over before the editor is opened with the draft project type.
    ProjectDraftHolder.SetProjectDraft(drafts.getDraft(0));
    return open(new Intent(context, VideoActivity.class).putExtra("project_type_key", VideoActivity.PROJECT_TYPE_DRAFT));
  }

  /** The editor on what the picker stored: a clip, then a photo. */
  private VideoActivity openPicked() throws Exception {
    return open(picked());
  }

  private VideoActivity openPicked(MediaItemInfo... items) throws Exception {
    return open(picked(items));
  }

  /** The selected clip's speed, picked at the fraction of the bar (1x in the middle, 2x at 4/6). */
  private static void speed(VideoActivity editor, float at) {
    // Opens the speed bar for the selected clip.
    editor.findViewById(R.id.btn_speed).performClick();
    android.view.View bar = editor.findViewById(R.id.variable_speed_bar);
    bar.measure(0, 0);
    // A 600 x 100 layout gives the bar a known width to place the touch on.
    bar.layout(0, 0, 600, 100);
    // The touch lands at the fraction of the width between the paddings: with no padding, 4/6
    // lands at x = 400.
    float x = bar.getPaddingLeft() + (600 - bar.getPaddingLeft() - bar.getPaddingRight()) * at;
    // A single ACTION_UP is enough to set the speed at that x.
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 50, 0));
  }

  /** The preview's pixel at the fractions of its width and height. */
  private static int preview(VideoActivity editor, float x, float y) {
    android.view.View view = editor.findViewById(R.id.oes_play_view);
    // Draws the preview through TrackFixtures and reads the pixel at the fractional point, e.g.
    // (0.5, 0.5) is its centre.
    return TrackFixtures.draw(view).getPixel((int) (x * view.getWidth()), (int) (y * view.getHeight()));
  }

  private static boolean white(int pixel) {
    // White means each channel is above 200.
    return Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200;
  }

  /** How far the selected clip's blue outline reaches on the strip: {top, right}, or null with none. */
  private static int[] outline(android.view.View strip) {
    Bitmap drawn = TrackFixtures.draw(strip);
    int[] reach = null;
    for (int x = 0; x < drawn.getWidth(); x++) {
      for (int y = 0; y < drawn.getHeight(); y++) {
        // The outline is found by exact colour, so a blended edge pixel does not count.
        if (drawn.getPixel(x, y) == 0xFF3290FF) {
          // Keeps the smallest y seen and the last x that has an outline pixel; columns run left
          // to right, so that x is the furthest right.
          reach = new int[] {reach == null ? y : Math.min(reach[0], y), x};
        }
      }
    }
    // Null when no pixel of that colour was drawn.
    return reach;
  }

  /** Lets the play that opening schedules start, then pauses. */
  private static void pause(VideoActivity editor) {
    // Lets the playback that opening schedules start within 200 ms, then pauses so the strip stops
    // moving under the touches that follow.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    editor.playView.pause();
  }

  /**
   * Down time of the current gesture, kept between calls so each MOVE or UP carries the time of
   * its own DOWN.
   */
  private static long down;

  private static void touch(android.view.View view, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    // Only a DOWN starts a new gesture time; any other action reuses the last one.
    down = action == MotionEvent.ACTION_DOWN ? now : down;
    view.dispatchTouchEvent(MotionEvent.obtain(down, now, action, x, y, 0));
  }

  /** Save > Export: the project ShareActivity gets from the editor, written; what it wrote. */
  private TestMedia.Info export(VideoActivity editor) throws Exception {
    editor.findViewById(R.id.btn_save).performClick();
    // Export in the quality dialog starts ShareActivity and finishes the editor.
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_export).performClick();
    Intent share = shadowOf(editor).getNextStartedActivity();
    assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
    assertEquals(ShareActivity.CODING_TYPE_EDIT_VIDEO, share.getIntExtra(ShareActivity.CODING_TYPE_KEY, 0));
    assertTrue(editor.isFinishing());
    // ShareActivity encodes the project that the editor handed over in its static videoProject.
    ShareActivity saving = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
    // The share content layout shows once the encode has finished.
    ShareActivityTest.waitFor(() -> saving.findViewById(R.id.share_content_layout).getVisibility() == android.view.View.VISIBLE);
    return TestMedia.read(ShareActivity.videoProject.getOutputPath());
  }

  @Test
  public void opensThePickedClipsAndExportsThemWithTheirSound() throws Exception {
    // A 2 s 440 Hz clip, a red photo, then a 2 s clip built with 880.
    VideoActivity editor = openPicked(new VideoItemInfo(1, TestMedia.clip(tmp.getRoot(), 2), "clip.mp4", true),
        new MediaItemInfo(2, TestMedia.photo(tmp.getRoot(), Color.RED)),
        new VideoItemInfo(3, TestMedia.clip(tmp.getRoot(), 2, 880), "high.mp4", true));
    // The alignment line is hidden while no sticker is being moved.
    assertEquals(android.view.View.GONE, editor.findViewById(R.id.alignment_line_view).getVisibility());
    TestMedia.Info out = export(editor);
    VideoProject project = ShareActivity.videoProject;
    assertEquals(3, project.getVideoPartCount());
    // The "1.0" selection size stored by picked becomes a square project.
    assertEquals(1f, project.getAspectRatio(), 0);
    assertEquals(2000, project.getVideoPart(0).getLengthInTime(), 1);
    assertTrue(project.getVideoPart(1) instanceof ImageVideoPart);
    // The parts lie at 0-2000 (clip), 2000-5000 (photo) and 5000-7000 (high clip); each window
    // stays 200 ms clear of a joint, e.g. 440 Hz is measured over 200-1800 ms.
    assertEquals(440, out.hz(200, 1800), 20);
    assertTrue("the photo is quiet", out.peak(2300, 4700) < 100);
    assertEquals(880, out.hz(5200, 6800), 20);
    // The third part's start, read from the project rather than assumed to be 5000 ms.
    int blue = (int) project.getVideoPart(2).getStartTime();
    // A peak above 4000 within 1-5 ms of the start shows that the tone begins with the part, with
    // no silent lead-in.
    assertTrue("the high clip's tone begins at its start", out.peak(blue + 1, blue + 5) > 4000);
  }

  @Test
  public void splitTransitionFilterAndBackgroundAreKeptInTheDraft() throws Exception {
    VideoActivity editor = openPicked();
    // Seeks 1000 ms into the 2000 ms clip so the split falls in its middle.
    editor.playView.seekPlayTime(1000);
    // The split uses the frame shown, so this waits until one past frame 0 is decoded.
    await(() -> editor.playView.getNowPartFrameNumber() > 0);
    editor.findViewById(R.id.btn_split).performClick();
    assertEquals(3, editor.project.getVideoPartCount());
    // The two halves of the 2000 ms clip plus 1000 must come to 3000, within 100 ms: no time is
    // lost or doubled at the cut.
    assertEquals(3000, editor.project.getVideoPart(0).getLengthInTime()
        + editor.project.getVideoPart(1).getLengthInTime() + 1000, 100);

    // The transition belongs to the second half, at the joint the split made.
    editor.tracksListener.onClickTransition(editor.project.getVideoPart(1));
    // Item 1 of the transition list, which the reopened draft must hold as FADE.
    pick(editor, R.id.recycler_view, 1);
    editor.onBackPressed();
    editor.findViewById(R.id.btn_filter).performClick();
    pick(editor, R.id.recycler_view, 1);
    // The filter type is read from the photo, then checked against part 0 after reopening, so the
    // pick is expected on parts other than the photo.
    Object filter = editor.project.getVideoPart(2).getVideoPartFilters().getFilterType();
    editor.onBackPressed();
    editor.findViewById(R.id.btn_background).performClick();
    androidx.recyclerview.widget.RecyclerView colours = editor.findViewById(R.id.recycler_color);
    colours.measure(0, 0);
    colours.layout(0, 0, 2000, 200);
    // The colour swatch at position 3; its background class is then checked to survive the draft.
    colours.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.img_color).performClick();
    Object background = editor.project.getBackgroundRes().getClass();
    VideoActivity reopened = reopen(editor);
    assertEquals(3, reopened.project.getVideoPartCount());
    assertTrue(reopened.project.getVideoPart(2) instanceof ImageVideoPart);
    assertEquals(mobi.alriro.ffplayerlib.mementos.VideoTransitionType.FADE,
        reopened.project.getVideoPart(1).getHeadTransition().getTransitionType());
    assertSame(filter, reopened.project.getVideoPart(0).getVideoPartFilters().getFilterType());
    assertSame(background, reopened.project.getBackgroundRes().getClass());
    // The picked colour must not come back as a blur background.
    assertNotSame(background, mobi.alriro.ffplayerlib.resource.BlurBackgroundRes.class);
  }

  @Test
  public void clipToolsCopyMuteAndFilterTheSelectedClip() throws Exception {
    VideoActivity editor = openPicked();
    VideoPart clip = editor.project.getVideoPart(0);
    // With a clip selected, the clip tools act on that clip alone.
    editor.selectClip(clip);
    editor.findViewById(R.id.btn_mute).performClick();
    // Mute sets the clip's volume to 0.
    assertEquals(0, clip.getAudioVolume(), 0);
    editor.findViewById(R.id.btn_copy).performClick();
    assertEquals(3, editor.project.getVideoPartCount());
    // The copy keeps the 2000 ms length of the clip it was copied from.
    assertEquals(2000, editor.project.getVideoPart(1).getLengthInTime(), 1);
    // The strip shows the copy between the clip and the photo, each track where the one before ends.
    java.util.List<mobi.alriro.videotracks.parts.VideoTrack> tracks = ReflectionHelpers.getField(editor.findViewById(R.id.main_tracks), "videoTracks");
    for (int i = 1; i < 3; i++) {
      assertSame(editor.project.getVideoPart(i), tracks.get(i).getVideoPart());
      // Each track starts where the one before ends, within half a unit: no gap or overlap after
      // the copy.
      assertEquals(tracks.get(i - 1).getRightValue(), tracks.get(i).getLeftValue(), 0.5);
    }
    editor.findViewById(R.id.btn_mute).performClick();
    // A second mute tap gives the clip its sound back.
    assertTrue(clip.getAudioVolume() > 0);
    editor.findViewById(R.id.btn_music_volume).performClick();
    // The volume panel's second button sets the volume to 0 and its label to "0".
    editor.findViewById(R.id.btn_music_volume2).performClick();
    assertEquals(0, clip.getAudioVolume(), 0);
    assertEquals("0", ((TextView) editor.findViewById(R.id.text_music_volume)).getText().toString());

    VideoPart photo = editor.project.getVideoPart(2);
    editor.selectClip(photo);
    // The clip's filter class is read before the photo's filter is changed.
    Object before = clip.getVideoPartFilters().getVideoFilter().getClass();
    editor.findViewById(R.id.btn_filter).performClick();
    pick(editor, R.id.recycler_view, 1);
    assertNotSame(before, photo.getVideoPartFilters().getVideoFilter().getClass());
    // The filter picked with the photo selected leaves the clip's filter as it was.
    assertSame(before, clip.getVideoPartFilters().getVideoFilter().getClass());
  }

  @Test
  public void musicFromTheLibraryLiesInsideItsFileAndTheProjectAndATextIsAdded() throws Exception {
    VideoActivity editor = openPicked();
    editor.findViewById(R.id.btn_music).performClick();
    editor.findViewById(R.id.btn_music_add).performClick();
    // Add in the music panel opens the music library.
    Intent toLibrary = shadowOf(editor).getNextStartedActivity();
    assertEquals(FindMusicActivity.class.getName(), toLibrary.getComponent().getClassName());
    MusicRes song = new MusicRes();
    song.setMusicName("song");
    song.setMusicNativePath(TrackFixtures.music(tmp, 3000).getPath());
    song.setStartTime(500);
    // A 3000 ms file trimmed to 500-2500 ms, so its part should last 2000 ms and start 500 ms into
    // the file.
    song.setEndTime(2500);
    // A bundled track whose catalogue length (28 s) is longer than its file, as the library copies it.
    MusicRes bundled = ((MusicRes) MusicManager.getInstance().getRes(2)).clone();
    Path file = Paths.get(bundled.getMusicNativePath());
    Files.createDirectories(file.getParent());
    // Places the asset at the native path, where the library would have copied it.
    Files.copy(context.getAssets().open(bundled.getMusicAssetsPath()), file, StandardCopyOption.REPLACE_EXISTING);
    bundled.setStartTime(7000);
    // A 7000-14000 ms trim of the bundled track, checked below against the file's real length.
    bundled.setEndTime(14000);
    for (MusicRes res : new MusicRes[] {song, bundled}) {
      // Each track is added at the project start and at its end, so 2 tracks x 2 times give 4
      // parts.
      for (long at : new long[] {0, editor.project.getDuration()}) {
        editor.tracksListener.moveToTime(at);
        // The static musicRes carries the picked track to the editor's result handler.
        FindMusicActivity.musicRes = res;
        shadowOf(editor).receiveResult(toLibrary, FindMusicActivity.AUDIO, new Intent());
      }
    }
    assertEquals(4, editor.project.getAudioPartSize());
    for (int i = 0; i < 4; i++) {
      AudioPart part = editor.project.getAudioPart(i);
      long length = part.getEndTime() - part.getStartTime();
      // Each part lies inside the project and lasts more than 0 ms, even the one added at the very
      // end.
      assertTrue(part.getStartTime() >= 0 && part.getEndTime() <= editor.project.getDuration() && length > 0);
      // Each part's source window ends within the file, even where the catalogue length is longer
      // than the file.
      assertTrue(part.getStartSourceTime() >= 0 && part.getStartSourceTime() + length <= part.getAudioSource().getDuration());
    }
    assertEquals(2000, editor.project.getAudioPart(0).getLengthInTime(), 1);
    assertEquals(500, editor.project.getAudioPart(0).getStartSourceTime());

    // Back closes the music panel before the text panel opens.
    editor.onBackPressed();
    editor.findViewById(R.id.btn_text).performClick();
    editor.findViewById(R.id.btn_music_add).performClick();
    // Add in the text panel places one text sticker.
    assertEquals(1, editor.project.getVideoStickers().size());
    assertTrue(editor.project.getVideoStickers().get(0) instanceof AnimTextSticker);
  }

  /** The shown pager's page at the position, once laid out; the pager must hold its view. */
  private static androidx.fragment.app.Fragment page(VideoActivity editor, int position) {
    // Fragment transactions are committed on the main looper, so it runs before the page is looked
    // up.
    shadowOf(Looper.getMainLooper()).idle();
    // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>".
    androidx.fragment.app.Fragment page = editor.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    // The page's view must hang in the pager itself, not in a stale or detached container.
    assertSame(editor.findViewById(R.id.pager), page.getView().getParent());
    return page;
  }

  private static String addLabel(VideoActivity editor) {
    return ((android.widget.TextView) editor.findViewById(R.id.txt_music_add)).getText().toString();
  }

  @Test
  public void panelsShowTheirPagesEachTimeAndStyleTheirOwnText() throws Exception {
    VideoActivity editor = openPicked();
    // Three rounds, so the panels must show their pages each time they open, not only the first.
    for (int i = 0; i < 3; i++) {
      editor.findViewById(R.id.btn_sticker).performClick();
      assertEquals("Add", addLabel(editor));
      editor.findViewById(R.id.btn_music_add).performClick();
      page(editor, 2);
      ((androidx.viewpager.widget.ViewPager) editor.findViewById(R.id.pager)).setCurrentItem(5, false);
      page(editor, 5);
      editor.onBackPressed();
      editor.findViewById(R.id.btn_music).performClick();
      // The same button is labelled "Online" in the music panel and "Add" in the sticker and text
      // panels.
      assertEquals("Online", addLabel(editor));
      editor.findViewById(R.id.btn_music_effect).performClick();
      assertTrue(page(editor, 1) instanceof com.pribelio.prox.widgets.AudioEffectsGridFragment);
      editor.onBackPressed();
    }
    editor.findViewById(R.id.btn_text).performClick();
    assertEquals("Add", addLabel(editor));
    for (int i = 0; i < 2; i++) {
      editor.findViewById(R.id.btn_music_add).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      ((android.widget.SeekBar) editor.findViewById(R.id.text_alpha_bar)).setProgress(100 + i);
      // The bottom back leaves the text editor, so the next Add starts a new text.
      editor.findViewById(R.id.bottom_back).performClick();
    }
    // Setting the second text's alpha left the first one's at 100.
    assertEquals(100, ((AnimTextSticker) editor.project.getVideoStickers().get(0)).getTextAlpha());
    assertEquals(101, ((AnimTextSticker) editor.project.getVideoStickers().get(1)).getTextAlpha());
  }

  /** White pixels, and green or blue ones: a plain text, and a text in its animation's colours. */
  private static int[] texts(int[] pixels) {
    int[] found = new int[2];
    for (int p : pixels) {
      int r = Color.red(p);
      // Counts white pixels: each channel above 200.
      found[0] += r > 200 && Color.green(p) > 200 && Color.blue(p) > 200 ? 1 : 0;
      // Counts coloured pixels: green or blue above red by more than 60, e.g. (40, 200, 120)
      // counts, since 200 > 40 + 60.
      found[1] += Math.max(Color.green(p), Color.blue(p)) > r + 60 ? 1 : 0;
    }
    return found;
  }

  /** The preview's texts as they show once the played time has reached the part's frame. */
  private static int[] shown(VideoActivity editor, int part, int frame) throws InterruptedException {
    // Waits until playback has reached the part and at least the given frame.
    await(() -> editor.playView.getNowPart() == editor.project.getVideoPart(part) && editor.playView.getNowPartFrameNumber() >= frame);
    // Runs pending main-thread work so the sticker layer has redrawn for that frame.
    shadowOf(Looper.getMainLooper()).idle();
    // Only the sticker layer is drawn, so the clip and photo pixels do not count.
    android.view.View layer = editor.playView.getTouchStickerView();
    Bitmap shot = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
    layer.draw(new android.graphics.Canvas(shot));
    int[] pixels = new int[shot.getWidth() * shot.getHeight()];
    shot.getPixels(pixels, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
    return pixels;
  }

  /** Adds a text at the time and types its words with the soft keyboard. */
  private static void type(VideoActivity editor, long time, String words) {
    // The new text starts at the time the strip is moved to.
    editor.tracksListener.moveToTime(time);
    editor.findViewById(R.id.btn_music_add).performClick();
    // Add opens the soft keyboard for the new text.
    assertTrue(shadowOf(editor.getSystemService(InputMethodManager.class)).isSoftInputVisible());
    // Commits the words through the edit field's input connection, as a keyboard does.
    editor.findViewById(R.id.edit_text).onCreateInputConnection(new EditorInfo()).commitText(words, 1);
  }

  @Test
  public void typedTextsShowAtTheirTimesInThePreviewTheDraftAndTheSavedVideo() throws Exception {
    VideoActivity editor = openPicked();
    editor.findViewById(R.id.btn_text).performClick();
    // "Hello" starts at 0, inside the clip (0-2000 ms).
    type(editor, 0, "Hello");
    editor.findViewById(R.id.bottom_back).performClick();
    // Leaving the text editor hides the keyboard.
    assertFalse(shadowOf(editor.getSystemService(InputMethodManager.class)).isSoftInputVisible());
    // "World" starts at 2500 ms, inside the photo (2000-5000 ms).
    type(editor, 2500, "World");
    editor.findViewById(R.id.btn_text_font).performClick();
    // Font item 1; its typeface is later checked to be entry 1 of the typeface list.
    row(editor, R.id.recycler_view, 1).findViewById(R.id.text_view).performClick();
    editor.findViewById(R.id.btn_text_anim).performClick();
    // Animation item 1, which the draft must hold as HypercolorAnimText.
    row(editor, R.id.recycler_view, 1).performClick();
    editor.findViewById(R.id.bottom_back).performClick();

    editor.tracksListener.moveToTime(0);
    editor.playView.play();
    // Frame 1 of the clip shows "Hello" only.
    int[] hello = texts(shown(editor, 0, 1));
    int[] world = shown(editor, 1, 30);
    // "Hello" is plain white: more than 50 white pixels and no coloured ones.
    assertTrue(hello[0] > 50 && hello[1] == 0);
    // By frame 30 of the photo, "World" shows in its animation's colours.
    assertTrue(texts(world)[1] > 50);
    // Ten frames later the picture differs, so the animation moves.
    assertFalse(java.util.Arrays.equals(world, shown(editor, 1, 40)));

    VideoActivity reopened = reopen(editor);
    AnimTextSticker second = (AnimTextSticker) reopened.project.getVideoStickers().get(1);
    assertEquals("Hello", ((AnimTextSticker) reopened.project.getVideoStickers().get(0)).getCharSequence().toString());
    assertEquals("World", second.getCharSequence().toString());
    assertSame(mobi.alriro.animtext.HypercolorAnimText.class, second.getAnimText().getClass());
    assertSame(mobi.alriro.lib.instatextview.textview.InstaTextView.getTfList().get(1), second.getTypeface());
    reopened.findViewById(R.id.btn_save).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_export).performClick();
    ShareActivity saver = Robolectric.buildActivity(ShareActivity.class, shadowOf(reopened).getNextStartedActivity()).setup().get();
    // Up to 1000 rounds of a 20 ms sleep and 100 ms of looper time while the encode runs.
    for (int i = 0; i < 1000 && saver.findViewById(R.id.share_content_layout).getVisibility() != android.view.View.VISIBLE; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }
    int[] early = texts(TestMedia.pixels(ShareActivity.videoProject.getOutputPath(), 1000));
    // At 1000 ms the saved video shows the white text and no coloured one.
    assertTrue(early[0] > 1000 && early[1] == 0);
    // At 3500 ms the animated text shows in colour.
    assertTrue(texts(TestMedia.pixels(ShareActivity.videoProject.getOutputPath(), 3500))[1] > 1000);
  }

  @Test
  public void twoSoundEffectsAreHeardInTheExportWhereTheyArePlaced() throws Exception {
    VideoActivity editor = openPicked();
    // Every sound the shadow player prepares reports 1000 ms, so effect previews can prepare.
    org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
    editor.findViewById(R.id.btn_music).performClick();
    for (int i = 0; i < 2; i++) {
      // The effects go at 2500 and 4000 ms, both inside the photo.
      editor.tracksListener.moveToTime(2500 + 1500 * i);
      editor.findViewById(R.id.btn_music_effect).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      // Page 0's view is the effects grid itself.
      androidx.recyclerview.widget.RecyclerView grid = (androidx.recyclerview.widget.RecyclerView) editor.getSupportFragmentManager()
          .findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
      grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.btn_add).performClick();
      AudioPart effect = editor.project.getAudioPart(i);
      assertTrue(effect instanceof mobi.alriro.ffplayerlib.part.AudioEffectPart);
      // The first two sounds of the first page last 0.4 and 0.45 s.
      assertEquals(400 + 50 * i, effect.getLengthInTime(), 1);
    }
    TestMedia.Info out = export(editor);
    AudioPart first = editor.project.getAudioPart(0);
    AudioPart second = editor.project.getAudioPart(1);
    // The first effect is loud over its span, e.g. 2500-2900 ms.
    assertTrue(out.peak((int) first.getStartTime(), (int) first.getEndTime()) > 4000);
    // Between 100 ms after the first ends and 50 ms before the second starts, e.g. 3000-3950 ms,
    // the export is quiet.
    assertTrue(out.peak((int) first.getEndTime() + 100, (int) second.getStartTime() - 50) < 100);
    assertTrue(out.peak((int) second.getStartTime(), (int) second.getEndTime()) > 4000);
  }

  /** A microphone that gives a 440 Hz tone on both channels for the bytes left, then nothing. */
  static final class Microphone implements org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource {
    /**
     * Volatile because the recording thread reads it while the test thread sets it.
     */
    volatile long bytesLeft;
    /**
     * Set once a read finds no bytes left; the test waits on it to know the take has been fully
     * read.
     */
    volatile boolean drained;
    /**
     * Sample index kept across reads so the sine continues without a jump.
     */
    long n;

    @Override public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
      drained = bytesLeft <= 0;
      // Steps 4 bytes per frame: 16-bit samples on 2 channels; the loop stops once drained.
      for (int i = offset; i < offset + size && !drained; i += 4, n++) {
        // A 440 Hz sine at 44100 Hz with amplitude 8000.
        short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 44100));
        // Little-endian: low byte first, the same sample in both channels.
        data[i] = data[i + 2] = (byte) v;
        data[i + 1] = data[i + 3] = (byte) (v >> 8);
      }
      // A read counts only while bytes remain; a drained read returns 0 bytes.
      bytesLeft -= drained ? 0 : size;
      return drained ? 0 : size;
    }
  }

  @Test
  public void aRecordingOfTheMicrophoneBecomesAPartAndAShortTakeIsRefused() throws Exception {
    Microphone mic = new Microphone();
    org.robolectric.shadows.ShadowAudioRecord.setSource(mic);
    // The editor checks for the microphone feature, so it is declared present.
    shadowOf(context.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_MICROPHONE, true);
    VideoActivity editor = openPicked();
    editor.findViewById(R.id.btn_music).performClick();
    editor.findViewById(R.id.btn_music_recording).performClick();
    for (int ms : new int[] {250, 2500}) {
      // Bytes for the take: 44100 frames/s x 4 bytes x ms / 1000, e.g. 250 ms gives 44100 bytes
      // and 2500 ms gives 441000.
      mic.bytesLeft = 44100L * 4 * ms / 1000;
      mic.drained = false;
      // The first tap starts recording, the second stops it once the microphone has drained.
      editor.findViewById(R.id.img_recorder).performClick();
      await(() -> mic.drained);
      editor.findViewById(R.id.img_recorder).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      // The 250 ms take falls under the 500 ms minimum, so it is refused with a toast and no part.
      if (ms < 500) {
        assertEquals(context.getString(R.string.record_audio_short_time), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, editor.project.getAudioPartSize());
        // A user's next tap: the stopped take's writer has left its loop, so it reads nothing of the next.
        Thread.sleep(300);
      }
    }
    // Only the 2500 ms take became a part.
    assertEquals(1, editor.project.getAudioPartSize());
    TestMedia.Info take = TestMedia.read(editor.project.getAudioPart(0).getAudioSource().getPath());
    // The written take lasts 2500 ms within 20 ms, matching the bytes given.
    assertEquals(2500, take.durationMs, 20);
    assertEquals(440, take.hz(100, 2400), 20);
  }

  @Test
  public void holdingAnEffectLaysItOverThePlayedTime() throws Exception {
    VideoActivity editor = openPicked();
    editor.findViewById(R.id.btn_effects).performClick();
    android.view.View item = item(editor, R.id.effect_list, 1);
    // Holding the item down starts laying the effect while the video plays.
    item.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    // Waits until more than 10 frames have played, so the effect covers some time.
    await(() -> editor.playView.getNowPartFrameNumber() > 10);
    // Releasing ends the effect; one filter part ending past 200 ms is expected.
    item.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
    assertEquals(1, editor.project.getFilterParts().size());
    assertTrue(editor.project.getFilterParts().get(0).getEndTime() > 200);
  }

  @Test
  public void theWatermarkStaysWhileNoRewardedAdCanPlay() throws Exception {
    VideoActivity editor = openPicked();
    editor.findViewById(R.id.btn_watermark).performClick();
    // Agreeing to remove the watermark needs a rewarded ad; with none available, a toast shows and
    // the watermark stays.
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
    // The project then runs 2000 ms of clip + 6000 ms of photo = 8000 ms.
    assertEquals(8000, editor.project.getDuration(), 50);

    editor.findViewById(R.id.btn_anim).performClick();
    pick(editor, R.id.recycler_view, 1);
    // The animation goes on the selected photo only; the clip keeps none.
    assertNotNull(photo.getVideoAnimBuilder());
    assertEquals(null, editor.project.getVideoPart(0).getVideoAnimBuilder());
  }

  @Test
  public void speedTwiceHalvesTheClip() throws Exception {
    VideoActivity editor = openPicked();
    VideoPart clip = editor.project.getVideoPart(0);
    editor.selectClip(clip);
    // At 4/6 of the bar the speed is 2x.
    speed(editor, 4 / 6f);
    assertEquals(2f, clip.getPlaySpeedMultiple(), 0.01);
    // The clip halves from 2000 to 1000 ms, so the project becomes 1000 + 3000 = 4000 ms.
    assertEquals(1000, clip.getLengthInTime(), 40);
    assertEquals(4000, editor.project.getDuration(), 50);
  }

  @Test
  public void rotateFlipAndMirrorTurnThePictureInThePreviewAndTheVideo() throws Exception {
    // A single image holding a white bar, with nothing after it.
    VideoActivity editor = open(picked(new MediaItemInfo(1, TestMedia.bar(tmp.getRoot()))));
    editor.selectClip(editor.project.getVideoPart(0));
    // The bar lies over the left half of the top quarter: mirrored it goes right, flipped down,
    // turned a quarter clockwise it stands at the right edge.
    editor.findViewById(R.id.btn_mirror).performClick();
    await(() -> white(preview(editor, 0.6f, 0.1f)) && !white(preview(editor, 0.25f, 0.1f)));
    // Each tool is tapped again before the next, so each check sees that tool's turn alone.
    editor.findViewById(R.id.btn_mirror).performClick();
    editor.findViewById(R.id.btn_flip).performClick();
    await(() -> white(preview(editor, 0.25f, 0.9f)) && !white(preview(editor, 0.25f, 0.1f)));
    editor.findViewById(R.id.btn_flip).performClick();
    editor.findViewById(R.id.btn_rotate).performClick();
    await(() -> white(preview(editor, 0.9f, 0.4f)) && !white(preview(editor, 0.25f, 0.1f)));

    editor.findViewById(R.id.btn_save).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_export).performClick();
    // VideoToolsTest.written runs the save that the export intent leads to and reads the file.
    TestMedia.Info saved = VideoToolsTest.written(shadowOf(editor).getNextStartedActivity());
    // In the saved video the rotated bar stands at the right edge and the top-left corner is dark.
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
    // Style item 5 is a gradient background.
    styles.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.img_style).performClick();
    // The 4:3 picture leaves bands above and below it in the square: pink at the top, blue at the bottom.
    await(() -> Color.red(preview(editor, 0.5f, 0.03f)) > 200 && Color.blue(preview(editor, 0.5f, 0.97f)) > 200);
    // The top band is not also blue, nor the bottom band also red, so the two ends show different
    // colours.
    assertTrue(Color.blue(preview(editor, 0.5f, 0.03f)) < 180 && Color.red(preview(editor, 0.5f, 0.97f)) < 160);
  }

  @Test
  public void aTapBesideTheClipsOpensNoClipMenu() throws Exception {
    VideoActivity editor = openPicked();
    android.view.View strip = editor.findViewById(R.id.main_tracks);
    // Paused so the strip does not scroll between the touches.
    pause(editor);
    touch(strip, MotionEvent.ACTION_DOWN, strip.getWidth() / 2f + 10, strip.getHeight() / 2f + 8);
    // A tap just right of the strip's centre, a little below its middle, falls on a clip and opens
    // its menu.
    touch(strip, MotionEvent.ACTION_UP, strip.getWidth() / 2f + 10, strip.getHeight() / 2f + 8);
    android.app.Dialog menu = ShadowDialog.getLatestDialog();
    // The menu is kept so the check below can tell whether a new dialog opened.
    menu.dismiss();
    touch(strip, MotionEvent.ACTION_DOWN, strip.getWidth() / 2f + 10, 4);
    // A tap 4 px from the top, above the clips, must open no menu.
    touch(strip, MotionEvent.ACTION_UP, strip.getWidth() / 2f + 10, 4);
    assertSame(menu, ShadowDialog.getLatestDialog());
  }

  @Test
  public void noOutlineStaysAfterASpeedChangeOrADelete() throws Exception {
    VideoActivity editor = openPicked();
    VideoPart clip = editor.project.getVideoPart(0);
    android.view.View strip = editor.findViewById(R.id.main_tracks);
    pause(editor);
    touch(strip, MotionEvent.ACTION_DOWN, strip.getWidth() / 2f + 10, strip.getHeight() / 2f + 8);
    touch(strip, MotionEvent.ACTION_UP, strip.getWidth() / 2f + 10, strip.getHeight() / 2f + 8);
    // Edit in the clip's menu selects the clip and draws its outline.
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit).performClick();
    int wide = outline(strip)[1];
    speed(editor, 4 / 6f);
    editor.onBackPressed();
    // At 2x the clip is drawn shorter, and the outline must shrink with it by more than 20 px
    // rather than keep its old width.
    assertTrue(outline(strip)[1] < wide - 20);

    editor.tracksListener.onClickVideoPart(clip);
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_del).performClick();
    // After the delete only the photo is left, and no outline stays on the strip.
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
    // The drag starts 20 px in from the strip's right edge.
    float x = strip.getWidth() - 20;
    touch(strip, MotionEvent.ACTION_DOWN, x, strip.getHeight() / 2f);
    // Moves 20 px left at a time, up to 12 moves, until the photo is the current part.
    for (int i = 0; i < 12 && !(editor.playView.getNowPart() instanceof ImageVideoPart); i++) {
      x -= 20;
      touch(strip, MotionEvent.ACTION_MOVE, x, strip.getHeight() / 2f);
      // Gives each seek time to run before the main looper shows its result.
      Thread.sleep(150);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(editor.playView.getNowPart() instanceof ImageVideoPart);
  }

  @Test
  public void aDragInSmallMovesCrossesTwoJointsAndThePreviewAndPlayheadEndAtTheLine() throws Exception {
    // A clip, a photo and a clip, so a long drag crosses two joints.
    VideoActivity editor = openPicked(new VideoItemInfo(1, TestMedia.clip(tmp.getRoot(), 2), "a.mp4", true),
        new MediaItemInfo(2, TestMedia.photo(tmp.getRoot(), Color.RED)),
        new VideoItemInfo(3, TestMedia.clip(tmp.getRoot(), 2), "b.mp4", true));
    pause(editor);
    android.view.View strip = editor.findViewById(R.id.main_tracks);
    float x = strip.getWidth() - 10;
    touch(strip, MotionEvent.ACTION_DOWN, x, strip.getHeight() / 2f);
    // Steps of 5 px, each a part of the 30 px gap before a clip.
    for (int i = 0; i < 56; i++) {
      x -= 5;
      touch(strip, MotionEvent.ACTION_MOVE, x, strip.getHeight() / 2f);
      // A short pause per move, so seeks overlap as they would under a finger.
      Thread.sleep(30);
      shadowOf(Looper.getMainLooper()).idle();
    }
    touch(strip, MotionEvent.ACTION_UP, x, strip.getHeight() / 2f);
    // Waits until no seek thread is left running, so the preview shows its last frame.
    await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("FfmpegPlayerSeek")));
    shadowOf(Looper.getMainLooper()).idle();
    // The private pix2time gives the time under the strip's line at its current scroll.
    long line = ReflectionHelpers.callInstanceMethod(strip, "pix2time",
        ReflectionHelpers.ClassParameter.from(double.class, ReflectionHelpers.getField(strip, "xScroll")));
    VideoPart shown = editor.playView.getNowPart();
    // The preview's time: the part's start plus its frame number times the frame wait time.
    long preview = shown.getStartTime() + Math.round(editor.playView.getNowPartFrameNumber() * shown.getFrameWaitTime());
    // The editor's private nowTime is the playhead's time.
    long playhead = ReflectionHelpers.getField(editor, "nowTime");
    // The drag went past both joints, into the third part.
    assertTrue(line > editor.project.getVideoPart(2).getStartTime());
    assertEquals(line, preview, 100);
    // The preview and playhead both end within 100 ms of the line.
    assertEquals(line, playhead, 100);
  }

  @Test
  public void aSeekIntoAFadeBlendsFromEitherSide() throws Exception {
    VideoActivity editor = openPicked();
    pause(editor);
    // A transition at the joint between the clip and the photo.
    editor.tracksListener.onClickTransition(editor.project.getVideoPart(1));
    // Item 1 is the fade.
    pick(editor, R.id.recycler_view, 1);
    editor.onBackPressed();
    // Seeks start once from inside the photo (4500 ms) and once from inside the clip (1000 ms).
    for (long from : new long[] {4500, 1000}) {
      editor.tracksListener.moveToTime(from);
      // Waits until the seek has landed in the part expected for that time.
      await(() -> editor.playView.getNowPart() == editor.project.getVideoPart(from < 2000 ? 0 : 1));
      // Half way through the fade from the clip's last frame (grey 210) into the red photo.
      editor.tracksListener.moveToTime(2500);
      // Red above 200 with green near 105, within 40, is the blend the fade gives at its midpoint.
      await(() -> Color.red(preview(editor, 0.5f, 0.5f)) > 200 && Math.abs(Color.green(preview(editor, 0.5f, 0.5f)) - 105) < 40);
    }
  }

  @Test
  public void theStripHasItsHeightWhenTheClipsLoadBeforeTheLayout() throws Exception {
    // create() alone, so the project can load before the activity is laid out.
    ActivityController<VideoActivity> opening = Robolectric.buildActivity(VideoActivity.class, picked()).create();
    // Waits until the project exists, before start, resume and the first layout.
    await(() -> opening.get().project != null);
    opening.start().resume().visible();
    shadowOf(Looper.getMainLooper()).idle();
    com.pribelio.prox.tracks.MainMultipleTracksView strip = opening.get().findViewById(R.id.main_tracks);
    // Selecting the first clip draws its outline, whose top shows where the clips lie.
    strip.selectVideoPart(opening.get().project.getVideoPart(0));
    // The clips lie below the 18 px time ruler.
    assertTrue(outline(strip)[0] > 18);
  }

  @Test
  public void moveInAClipsPopupMovesTheClip() throws Exception {
    VideoActivity editor = openPicked();
    VideoPart clip = editor.project.getVideoPart(0);
    editor.tracksListener.onClickVideoPart(clip);
    // Move in the clip's popup lets the clip be dragged along the strip.
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_move).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    android.view.View strip = editor.findViewById(R.id.main_tracks);
    // Dragging it 110 px from the strip's middle carries it past the photo.
    TrackFixtures.drag(strip, strip.getWidth() / 2f, strip.getHeight() / 2f, 110);
    assertEquals(2, editor.project.getVideoPartCount());
    // The clip is now second, after the photo.
    assertSame(clip, editor.project.getVideoPart(1));
  }

  /** Where the sticker, with the padding on each side, shows at its start on the preview's canvas. */
  private static android.graphics.RectF shown(VideoSticker sticker, float pad) {
    // A box of the sticker's size plus the padding on each side, e.g. a 100 x 40 sticker with 5
    // padding gives 110 x 50.
    android.graphics.RectF box = new android.graphics.RectF(0, 0, sticker.getWidth() + 2 * pad, sticker.getHeight() + 2 * pad);
    // Mapped through the show matrix at the sticker's start time to its place on the preview.
    sticker.getShowMatrix(sticker.getStartTime()).mapRect(box);
    return box;
  }

  /** The sticker panel's page, its grid laid out. */
  private static androidx.recyclerview.widget.RecyclerView stickerPage(VideoActivity editor, int page) {
    // Opens the sticker panel and its pages.
    editor.findViewById(R.id.btn_sticker).performClick();
    editor.findViewById(R.id.btn_music_add).performClick();
    ((androidx.viewpager.widget.ViewPager) editor.findViewById(R.id.pager)).setCurrentItem(page);
    // Runs the page change so the page's fragment is attached.
    shadowOf(Looper.getMainLooper()).idle();
    android.view.View view = editor.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
    androidx.recyclerview.widget.RecyclerView grid = view.findViewById(R.id.recycler_view);
    grid.measure(0, 0);
    // An 800 x 800 layout so the grid binds its first cells.
    grid.layout(0, 0, 800, 800);
    return grid;
  }

  @Test
  public void tappingAnOlderCutOutPlacesThatOne() throws Exception {
    File storage = tmp.newFolder();
    // The test's own external storage, so the cut-out folder starts empty.
    org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
    File diy = new File(storage, mobi.alriro.ffplayerlib.player.PlayerConstants.appFolderName + "/diySticker");
    diy.mkdirs();
    // The red photo becomes diy_1.png, the older cut-out.
    new File(TestMedia.photo(diy, Color.RED)).renameTo(new File(diy, "diy_1.png"));
    VideoActivity editor = openPicked();
    androidx.recyclerview.widget.RecyclerView grid = stickerPage(editor, 1);
    // The first cell of the cut-out page opens a picture picker.
    grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.FrameLayout1).performClick();
    Intent pick = shadowOf(editor).getNextStartedActivity();
    // The picked picture leads on to the cut-out screen.
    shadowOf(editor).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("file:///new.png")));
    Intent cutout = shadowOf(editor).getNextStartedActivity();
    // The blue photo becomes diy_2.png, the newer cut-out.
    new File(TestMedia.photo(diy, Color.BLUE)).renameTo(new File(diy, "diy_2.png"));
    // The cut-out result hands its sticker over through StickerSwap's static list.
    com.pribelio.prox.utils.StickerSwap.resList = java.util.List.of((mobi.alriro.ffplayerlib.resource.ImgStickerRes)
        new com.pribelio.prox.resources.DiyStickerAssetsManager(context, com.pribelio.prox.type.StickerTypeEnum.DIY).getRes(0));
    shadowOf(editor).receiveResult(cutout, CutoutActivity.DIY_STICKER_RESULT, new Intent());
    // Lays the grid out again, so it shows the new cut-out.
    grid.layout(0, 0, 800, 800);
    // The cell at position 2 is expected to be the older cut-out.
    grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.fl_icon).performClick();
    // The placed sticker's corner pixel is red, so the tapped cell placed the older cut-out, not
    // the new one.
    assertEquals(Color.RED, ((TouchVideoSticker) editor.project.getVideoStickers().get(0)).getStickerBmp().getPixel(0, 0));
  }

  @Test
  public void aPickedStickerAndATextArePlacedListedAndSaved() throws Exception {
    VideoActivity editor = openPicked();
    android.view.View cell = stickerPage(editor, 2).findViewHolderForAdapterPosition(0).itemView;
    // Each sticker cell shows a loaded icon.
    assertNotNull(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.img_icon)).getDrawable()).getBitmap());
    cell.performClick();
    TouchVideoSticker sticker = (TouchVideoSticker) editor.project.getVideoStickers().get(0);
    // A newly placed sticker is the one selected for editing.
    assertSame(sticker, ((EditMaterialView) ReflectionHelpers.getField(editor, "materialView")).getSelectPart());
    int w = editor.playView.getTouchStickerView().getWidth();
    int h = editor.playView.getTouchStickerView().getHeight();
    assertEquals(w / 2f, shown(sticker, 0).centerX(), 1);
    // It is placed at the centre of the sticker layer.
    assertEquals(h / 2f, shown(sticker, 0).centerY(), 1);

    editor.onBackPressed();
    // Back closes the sticker panel, and the strip moves to 3000 ms for the text.
    editor.tracksListener.moveToTime(3000);
    editor.findViewById(R.id.btn_text).performClick();
    editor.findViewById(R.id.btn_music_add).performClick();
    AnimTextSticker text = (AnimTextSticker) editor.project.getVideoStickers().get(1);
    assertSame(text, ((EditMaterialView) ReflectionHelpers.getField(editor, "materialView")).getSelectPart());
    // The new text starts at the time the strip shows.
    assertEquals(3000, text.getStartTime());
    // The text's box, with its offset as padding, is centred across the layer and narrower than
    // it.
    assertEquals(w / 2f, shown(text, text.getOffset()).centerX(), 1);
    assertTrue(shown(text, text.getOffset()).width() < w);

    editor.findViewById(R.id.btn_save).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_export).performClick();
    ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
    ShareActivityTest.waitFor(() -> share.findViewById(R.id.share_content_layout).isShown());
    String saved = ShareActivity.videoProject.getOutputPath();
    // The saved frame's middle row, 100 ms after the sticker starts.
    int[] row = TestMedia.middleRow(saved, sticker.getStartTime() + 100);
    int colour = sticker.getStickerBmp().getPixel((int) sticker.getWidth() / 2, (int) sticker.getHeight() / 2);
    // Its middle pixel matches the luma of the sticker's middle pixel within 12.
    assertEquals(TestMedia.luma(colour), row[row.length / 2], 12);
    row = TestMedia.middleRow(saved, text.getStartTime() + 100);
    // 100 ms into the text, some pixel in the middle row is well brighter than red, so the white
    // text was drawn.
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
  public void aReversedClipPlaysFromItsLastFrameAndStaysInTheDraft() throws Exception {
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

    VideoActivity reopened = reopen(editor);
    assertEquals(clip.getVideoSource().getPath(), reopened.project.getVideoPart(0).getVideoSource().getPath());
    assertTrue(new java.io.File(clip.getVideoSource().getPath()).isFile());
    assertEquals(editor.project.getDuration(), reopened.project.getDuration(), 50);
  }

  /** Export at the smallest size and the save screen run to its end; the editor its top bar's back opens. */
  private VideoActivity saveAndBack(VideoActivity editor, java.util.function.Consumer<ShareActivity> saved) throws Exception {
    editor.findViewById(R.id.btn_save).performClick();
    android.app.Dialog quality = ShadowDialog.getLatestDialog();
    quality.findViewById(R.id.btn_export).performClick();
    // Export closes the quality dialog.
    assertFalse(quality.isShowing());
    // The output size is set on the static project before ShareActivity is built from it.
    ShareActivity.videoProject.setOutputConfig(mobi.alriro.ffplayerlib.core.OutputConfig.DPI_320);
    ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
    android.view.View done = share.findViewById(R.id.share_content_layout);
    // Up to 1200 rounds of 50 ms of looper time and a 10 ms sleep while the encode runs.
    for (int i = 0; i < 1200 && done.getVisibility() != android.view.View.VISIBLE; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
      Thread.sleep(10);
    }
    saved.accept(share);
    // The top bar's back button starts the editor again.
    share.findViewById(R.id.gallery_bark).performClick();
    VideoActivity back = Robolectric.buildActivity(VideoActivity.class, shadowOf(share).getNextStartedActivity()).setup().get();
    // Waits until the reopened editor has its project.
    await(() -> back.project != null);
    return back;
  }

  @Test
  public void aSavedProjectGoesToItsChannelAndBackIsTheSameProject() throws Exception {
    VideoActivity editor = openPicked();
    editor.findViewById(R.id.btn_music).performClick();
    editor.findViewById(R.id.btn_music_add).performClick();
    MusicRes song = new MusicRes();
    song.setMusicNativePath(TrackFixtures.music(tmp, 3000).getPath());
    FindMusicActivity.musicRes = song;
    shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), FindMusicActivity.AUDIO, new Intent());
    editor.onBackPressed();
    editor.findViewById(R.id.btn_text).performClick();
    editor.findViewById(R.id.btn_music_add).performClick();
    VideoActivity back = saveAndBack(editor, share -> {
      android.view.View ring = share.findViewById(R.id.save_progress_widget);
      // The save progress ring is laid out square.
      assertEquals(ring.getHeight(), ring.getWidth());
      // The channel button sends the file to that app's package.
      share.findViewById(R.id.btn_share_youtube).performClick();
      Intent send = shadowOf(share).getNextStartedActivity();
      assertEquals(Intent.ACTION_SEND, send.getAction());
      assertEquals("com.google.android.youtube", send.getPackage());
      // The stream is a content URI from the app's own file provider.
      assertEquals("com.pribelio.prox.fileprovider", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    });
    // Back from the save screen gives the very same project instance, not a copy read back.
    assertSame(editor.project, back.project);
    assertEquals(2, back.project.getVideoPartCount());
    assertEquals(1, back.project.getVideoStickers().size());
    assertEquals(1, back.project.getAudioPartSize());
  }

  @Test
  public void backFromAFinishedSaveOffersTheRateDialogOnceWhoseFeedbackMailsAndTheNextSaveIsANewFile() throws Exception {
    VideoActivity back = saveAndBack(openPicked(), share -> { });
    // The first save's output and its length, to check the next save leaves it alone.
    File first = new File(ShareActivity.videoProject.getOutputPath());
    long length = first.length();
    // Back from a finished save offers the rate dialog.
    await(() -> ShadowDialog.getLatestDialog() instanceof mobi.alriro.lib.rate.RateDialog);
    android.app.AlertDialog rate = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    // Its positive button opens a feedback mail.
    rate.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent mail = shadowOf(back).getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    // A mailto: address with the app's name as the subject.
    assertEquals("mailto:", mail.getDataString());
    assertEquals(back.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    saveAndBack(back, share -> { });
    // The second save writes a new file path.
    assertNotEquals(first.getPath(), ShareActivity.videoProject.getOutputPath());
    // The first file is left at its length.
    assertEquals(length, first.length());
    // Gives any second rate dialog time to appear before counting.
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    // Only one rate dialog was shown across both saves.
    assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof mobi.alriro.lib.rate.RateDialog).count());
  }
}
