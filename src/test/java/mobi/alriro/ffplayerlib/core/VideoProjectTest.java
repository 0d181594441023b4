/*
 * Exercises VideoProject as an editor uses it. It covers the timing of clips on the main track
 * under speed changes and splits, transitions shared between neighbouring parts, audio parts and
 * looping audio groups, and project volume. It also round-trips drafts through ProjectDraftHolder
 * and ProjectDraftManager. Media comes from small files written into a temporary folder: red PNG
 * photos and silent 8 kHz WAVs. Saving is asynchronous, so save waits on a latch before a test
 * searches for drafts. The draft tests delete their draft at the end so the manager's list goes
 * back to empty.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import com.pribelio.prox.resources.BgColorImageRes;
import com.pribelio.prox.resources.BgResType;
import com.pribelio.prox.resources.TransManager;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.TransRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The editing model: clips on the main track, transitions, audio, and drafts. */
@RunWith(RobolectricTestRunner.class)
public class VideoProjectTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The Robolectric application context is used for the transition resources and for restoring
   * drafts.
   */
  private final Context context = RuntimeEnvironment.getApplication();

  private String photo(String name) throws IOException {
    File file = tmp.newFile(name);
    Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.RED);
    try (OutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file.getPath();
  }

  /** A mono 16-bit WAV of silence. */
  private String wav(String name, int millis) throws IOException {
    File file = tmp.newFile(name);
    int rate = 8000;
    // Two bytes per 16-bit mono sample. For example, 2000 ms at 8000 Hz gives 32000 bytes.
    int bytes = rate * millis / 1000 * 2;
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
      out.writeBytes("RIFF");
      // DataOutputStream writes big-endian while WAV fields are little-endian, hence reverseBytes.
      // The RIFF size is the 36 header bytes after this field plus the data.
      out.writeInt(Integer.reverseBytes(36 + bytes));
      out.writeBytes("WAVEfmt ");
      out.writeInt(Integer.reverseBytes(16));
      // Format 1 and 1 channel, then the sample rate, byte rate (rate × 2), block align 2 and 16
      // bits per sample.
      out.writeShort(Short.reverseBytes((short) 1));
      out.writeShort(Short.reverseBytes((short) 1));
      out.writeInt(Integer.reverseBytes(rate));
      out.writeInt(Integer.reverseBytes(rate * 2));
      out.writeShort(Short.reverseBytes((short) 2));
      out.writeShort(Short.reverseBytes((short) 16));
      out.writeBytes("data");
      out.writeInt(Integer.reverseBytes(bytes));
      out.write(new byte[bytes]);
    }
    return file.getPath();
  }

  /** A photo shown for the given number of 40 ms frames. */
  private ImageVideoPart still(int frames) throws IOException {
    // TemporaryFolder.newFile fails on a name that already exists, so nanoTime keeps each photo's
    // name unique.
    return new ImageVideoPart(new ImageVideoSource(photo("p" + System.nanoTime() + ".png")), 0, frames);
  }

  /** Joins two parts with a transition the way the transitions panel does. */
  private static Transition join(VideoProject project, VideoPart first, VideoPart second, TransRes res) {
    Transition t = new Transition(res.getVideoTransType());
    t.setIconFileName(res.getIconFileName());
    t.setIconPath(res.getSelectedIconPath());
    // The same Transition object is set on both parts. The project can then tell from either part
    // that they are joined.
    second.setHeadTransition(t);
    first.setEndTransition(t, project.getFrameRate());
    return t;
  }

  @Test
  public void clipsLieEndToEndByTheirFramesAndSpeed() throws IOException {
    VideoProject project = new VideoProject();
    ImageVideoPart first = still(150);
    ImageVideoPart second = still(75);
    project.addVideoPart(first);
    project.addVideoPart(second);
    // 150 + 75 frames at 40 ms each give 9000 ms, and the second clip starts after 150 × 40 = 6000
    // ms.
    assertEquals(9000, project.getDuration());
    assertEquals(6000, second.getStartTime());
    assertEquals(225, project.getTotalFrameCount());

    first.setPlaySpeedMultiple(2);
    // The speed change shows in the timing only after refresh. At double speed the first clip
    // takes 3000 ms, so the total is 6000.
    project.refresh();
    assertEquals(6000, project.getDuration());

    // Splitting at frame 50 leaves the first part with frames up to 50 and the rest from 50. At
    // double speed the rest starts at 50 × 40 / 2 = 1000 ms, and the total is unchanged.
    VideoPart rest = first.split(50);
    project.addVideoPart(1, rest);
    assertEquals(50, first.getEndFrameIndex());
    assertEquals(50, rest.getStartFrameIndex());
    assertEquals(1000, rest.getStartTime());
    assertEquals(6000, project.getDuration());
    // A split at either end would leave one side empty, so it returns null.
    assertNull(first.split(0));
    assertNull(first.split(first.getFrameLength()));
    assertNull(project.getVideoPart(-1));
  }

  @Test
  public void bothHalvesOfASplitKeepTheFilter() throws IOException {
    ImageVideoPart first = still(150);
    first.getVideoPartFilters().setFilterType(GPUFilterType.VIDEO_INVERT);
    VideoPart rest = first.split(50);
    assertEquals(GPUFilterType.VIDEO_INVERT, rest.getVideoPartFilters().getFilterType());
  }

  @Test
  public void transitionJoinsTwoClipsUntilOneIsRemoved() throws IOException {
    VideoProject project = new VideoProject();
    ImageVideoPart first = still(50);
    ImageVideoPart second = still(50);
    ImageVideoPart shortOne = still(10);
    project.addVideoPart(first);
    project.addVideoPart(second);
    project.addVideoPart(shortOne);
    TransRes fade = (TransRes) TransManager.getInstance(context).getRes(1);

    Transition t = join(project, first, second, fade);
    assertSame(t, first.getEndTransition());
    assertTrue(project.hasTransition());
    assertTrue(project.isTransitionValid(second));
    // The 10-frame part is not valid for a transition, and neither is the first part, which only
    // holds the end side of the join.
    assertFalse(project.isTransitionValid(shortOne));
    assertFalse(project.isTransitionValid(first));

    // Removing one side of a join also clears the transition from the other side.
    project.removeVideoPart(first);
    assertNull(second.getHeadTransition());
    assertFalse(project.hasTransition());
  }

  @Test
  public void audioPartsAndGroupsShareTheMusicRow() throws IOException {
    VideoProject project = new VideoProject();
    project.addVideoPart(still(250));
    AudioSource music = new AudioSource();
    music.setPath(wav("music.wav", 2000));
    assertEquals(2000, music.getDuration());

    // The group spans 1000–6000 ms over 2 s of music, so the music repeats as parts at 1000–3000,
    // 3000–5000 and 5000–6000. The last part uses only the first 1000 ms of the source.
    AudioGroup group = new AudioGroup(new AudioPart(music, 0, 2000));
    group.setStartAndEndTime(1000, 6000);
    assertEquals(3, group.getAudioParts().size());
    AudioPart last = group.getAudioParts().get(2);
    assertEquals(5000, last.getStartTime());
    assertEquals(6000, last.getEndTime());
    assertEquals(1000, last.getEndSourceTime());

    AudioSource voice = new AudioSource();
    voice.setPath(wav("voice.wav", 1000));
    AudioPart voicePart = new AudioPart(voice, 500, 1500);
    project.addAudioPart(voicePart);
    project.getAudioGroups().add(group);
    // The voice part plus the group's three parts make four. Index 0 is the part added directly,
    // ahead of the group's parts.
    assertEquals(4, project.getAudioPartCount());
    assertSame(voicePart, project.getAudioPart(0));

    // The project volume reaches the group's parts, while the directly added voice part keeps
    // volume 1.
    project.setVolume(0.5f);
    assertEquals(0.5f, last.getAudioVolume(), 0);
    assertEquals(1f, voicePart.getAudioVolume(), 0);
  }

  @Test
  public void draftIsSavedListedReadBackAndDeleted() throws Exception {
    VideoProject project = new VideoProject();
    ImageVideoPart first = still(100);
    ImageVideoPart second = still(60);
    project.addVideoPart(first);
    project.addVideoPart(second);
    second.setPlaySpeedMultiple(1.5f);
    // The speed is applied with refresh before the join, so the join sees the updated timing.
    project.refresh();
    join(project, first, second, (TransRes) TransManager.getInstance(context).getRes(1));
    AudioSource music = new AudioSource();
    music.setPath(wav("draft.wav", 3000));
    AudioPart musicPart = new AudioPart(music, 200, 2200);
    musicPart.setAudioVolume(0.3f);
    project.addAudioPart(musicPart);
    project.addFilterPart(new FilterPart(GPUFilterType.VIDEO_INVERT, 100, 900));
    BgColorImageRes background = new BgColorImageRes();
    background.setName("sky");
    background.setBgType(BgResType.COLOR);
    background.setColor(Color.BLUE);
    project.setBackgroundRes(background);

    save(project);
    ProjectDraftManager drafts = ProjectDraftManager.getInstance();
    // The manager finds saved drafts only when searchNativeDrafts rescans.
    drafts.searchNativeDrafts();
    assertEquals(1, drafts.getCount());

    VideoProject back = drafts.getDraft(0).restoreProject(context);
    assertEquals(project.getDuration(), back.getDuration());
    assertEquals(2, back.getVideoPartCount());
    assertEquals(1.5f, back.getVideoPart(1).getPlaySpeedMultiple(), 0);
    assertEquals(first.getEndTransition().getTransitionType(),
        back.getVideoPart(1).getHeadTransition().getTransitionType());
    // The restored join must again be one object shared by both parts, not two equal copies.
    assertSame(back.getVideoPart(0).getEndTransition(), back.getVideoPart(1).getHeadTransition());
    AudioPart musicBack = back.getAudioPart(0);
    assertEquals(music.getPath(), musicBack.getAudioSource().getPath());
    assertEquals(200, musicBack.getStartTime());
    assertEquals(2200, musicBack.getEndTime());
    assertEquals(0.3f, musicBack.getAudioVolume(), 0);
    assertEquals(GPUFilterType.VIDEO_INVERT, back.getFilterParts().get(0).getFilterType());
    assertEquals(900, back.getFilterParts().get(0).getEndTime());
    BgColorImageRes backgroundBack = (BgColorImageRes) back.getBackgroundRes();
    assertEquals("sky", backgroundBack.getName());
    assertEquals(Color.BLUE, backgroundBack.getColor());

    // Saving the project read back replaces its draft instead of adding one.
    save(back);
    drafts.searchNativeDrafts();
    assertEquals(1, drafts.getCount());

    // delete removes the draft from the manager's list at once and from storage too, since a fresh
    // search still finds none.
    assertTrue(drafts.getDraft(0).delete());
    assertEquals(0, drafts.getCount());
    drafts.searchNativeDrafts();
    assertEquals(0, drafts.getCount());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void draftKeepsTextsAndStickers() throws Exception {
    VideoProject project = new VideoProject();
    project.addVideoPart(still(100));
    project.refresh();
    AnimTextSticker text = new AnimTextSticker(context, "hello", 200);
    text.setTextColor(Color.YELLOW);
    text.setStartTime(500);
    text.setEndTime(1500);
    Bitmap picture = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
    picture.setPixel(1, 2, Color.GREEN);
    TouchVideoSticker sticker = new TouchVideoSticker(picture, 90);
    sticker.setEndTime(2000);
    // The array's type shows that the text is also a TouchVideoSticker. Both stickers get a
    // 640x360 canvas before joining the project's sticker list.
    for (TouchVideoSticker s : new TouchVideoSticker[] {text, sticker}) {
      s.setCanvasWidth(640);
      s.setCanvasHeight(360);
      project.getVideoStickers().add(s);
    }
    // Rotates the text 30 degrees about the canvas centre, so the restored matrix has a
    // non-trivial value to match.
    text.getLastStickerLocation().matrix.postRotate(30, 320, 180);
    sticker.addTouchPoint(100, 80, 0); // dragged there, as the sticker view records it
    save(project);
    ProjectDraftManager.getInstance().searchNativeDrafts();
    VideoProject back = ProjectDraftManager.getInstance().getDraft(0).restoreProject(context);

    AnimTextSticker textBack = (AnimTextSticker) back.getVideoStickers().get(0);
    assertEquals("hello", textBack.getCharSequence().toString());
    assertEquals(Color.YELLOW, textBack.getTextColor());
    assertEquals(500, textBack.getStartTime());
    assertEquals(1500, textBack.getEndTime());
    // The matrices shown at 600 ms, inside the text's 500–1500 ms span, must match exactly with
    // zero tolerance.
    assertArrayEquals(values(text.getShowMatrix(600)), values(textBack.getShowMatrix(600)), 0);
    TouchVideoSticker stickerBack = (TouchVideoSticker) back.getVideoStickers().get(1);
    assertEquals(2000, stickerBack.getEndTime());
    assertEquals(640, stickerBack.getCanvasWidth());
    assertArrayEquals(values(sticker.getShowMatrix(10)), values(stickerBack.getShowMatrix(10)), 0);
    // The sticker's pixels, including the one green pixel, must survive the draft.
    assertTrue(picture.sameAs(stickerBack.getStickerBmp()));
    // Deleting the draft leaves the manager empty for any later search.
    assertTrue(ProjectDraftManager.getInstance().getDraft(0).delete());
  }

  /**
   * Copies the 3x3 matrix into nine floats so assertArrayEquals can compare them.
   */
  private static float[] values(Matrix matrix) {
    float[] values = new float[9];
    matrix.getValues(values);
    return values;
  }

  private static void save(VideoProject project) throws InterruptedException {
    CountDownLatch saved = new CountDownLatch(1);
    // ReplaceLatestMemento saves in the background and then runs the callback. The latch lets the
    // test wait up to 10 s and fail if the save never completes.
    ProjectDraftHolder.ReplaceLatestMemento(project, saved::countDown);
    assertTrue(saved.await(10, TimeUnit.SECONDS));
  }
}
