package com.pribelio.prox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import com.google.gson.Gson;
import com.pribelio.prox.R;
import java.util.function.BooleanSupplier;
import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoProject;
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
}
