/*
 * Drives a touch sticker view with synthetic motion events aimed at the corners of a selected text
 * sticker's border, and checks which handle each touch hits and what that touch does. Setup builds
 * a one-photo project and registers a listener that counts play requests and records edit
 * requests. It then adds a text sticker on a 600 by 400 canvas and selects it. The corner helper
 * maps a corner of the padded box through the sticker's show matrix at time 0, so each touch lands
 * where that handle is shown on screen.
 */
package com.pribelio.prox.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A selected text sticker's border has an edit handle and a size handle that the view acts on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchStickerViewTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * Filled by the listener's edit callback; a single tap on the edit handle must add exactly one
   * entry.
   */
  private final List<AnimTextSticker> edited = new ArrayList<>();
  /**
   * Counts onPlay calls; the unlocked drag must leave it at zero.
   */
  private int played;
  private TouchStickerView view;
  private AnimTextSticker sticker;

  @Before
  public void setUp() throws Exception {
    File photo = tmp.newFile("p.png");
    try (OutputStream out = new FileOutputStream(photo)) {
      Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    VideoProject project = new VideoProject();
    project.addVideoPart(new ImageVideoPart(new ImageVideoSource(photo.getPath()), 0, 100));
    view = new TouchStickerView(context);
    view.setVideoProject(project);
    view.setListener(new TouchStickerView.TouchStickerListener() {
      @Override public void updateStickerTime() {}
      @Override public void selectSticker(VideoSticker videoSticker) {}
      @Override public void onPlay() { played++; }
      @Override public void onPause() {}
      @Override public void onClickEidt(AnimTextSticker animTextSticker) { edited.add(animTextSticker); }
      @Override public void onCloseEidt(VideoSticker animTextSticker) {}
    });
    sticker = new AnimTextSticker(context, "Text", 200);
    sticker.setEndTime(3000);
    sticker.setCanvasWidth(600);
    sticker.setCanvasHeight(400);
    view.addVideoSticker(sticker);
    // Selected here, so its border and handles are live for the touches in each test.
    view.selectVideoSticker(sticker);
  }

  /** Where a corner of the padded box is shown. */
  private float[] corner(float x, float y) {
    // The box is padded by the offset on each side, so its full size is the width or height plus
    // twice the offset. x and y are fractions of that size: (1, 0) is the top right, (0, 1) the
    // bottom left and (0.5, 0.5) the middle.
    float padding = 2 * sticker.getOffset();
    float[] point = {x * (sticker.getWidth() + padding), y * (sticker.getHeight() + padding)};
    sticker.getShowMatrix(0).mapPoints(point);
    return point;
  }

  private boolean touch(int action, float[] point) {
    // Down time, event time and meta state are all 0; the event goes straight to onTouchEvent, not
    // through dispatch.
    return view.onTouchEvent(MotionEvent.obtain(0, 0, action, point[0], point[1], 0));
  }

  @Test
  public void tappingTheEditHandleAsksToEditTheText() {
    // The top right corner is where the edit handle is.
    touch(MotionEvent.ACTION_DOWN, corner(1, 0));
    assertEquals(VideoSticker.TouchType.EDIT, sticker.getTouchType());
    assertEquals(1, edited.size());
  }

  @Test
  public void draggingTheSizeHandleWidensTheTextArea() {
    float width = sticker.getWidth();
    float scale = sticker.getShowMatrix(0).mapRadius(1);
    // The bottom left corner is where the size handle is.
    float[] handle = corner(0, 1);
    // Locked, every move edits the box.
    view.setLockLocationState(true);
    assertTrue(touch(MotionEvent.ACTION_DOWN, handle));
    assertEquals(VideoSticker.TouchType.SIZE, sticker.getTouchType());
    // Moving 60 px left of the bottom-left handle takes the finger further from the middle of the
    // box.
    float[] out = {handle[0] - 60, handle[1]};
    touch(MotionEvent.ACTION_MOVE, out);
    // The second move adds only 1 px, which is within the assertion's tolerance of 2.
    touch(MotionEvent.ACTION_MOVE, new float[] {out[0] - 1, out[1]});
    // 60 px further from the middle on screen widens the area by 120 px over the shown scale.
    assertEquals(width + 120 / scale, sticker.getWidth(), 2);
  }

  @Test
  public void draggingAnUnlockedTextsSizeHandleFollowsTheFingerWithoutPlaying() {
    float width = sticker.getWidth();
    float scale = sticker.getShowMatrix(0).mapRadius(1);
    float[] handle = corner(0, 1);
    touch(MotionEvent.ACTION_DOWN, handle);
    // Two moves, 30 and then 60 px left of the handle, end where the locked test's first move
    // ends, so the same widening is expected.
    touch(MotionEvent.ACTION_MOVE, new float[] {handle[0] - 30, handle[1]});
    touch(MotionEvent.ACTION_MOVE, new float[] {handle[0] - 60, handle[1]});
    // A drag on an unlocked sticker's size handle must not start playback.
    assertEquals(0, played);
    assertEquals(width + 120 / scale, sticker.getWidth(), 2);
  }

  @Test
  public void aTapSelectsTheTopmostOfTwoStickers() {
    AnimTextSticker top = new AnimTextSticker(context, "Text", 200);
    top.setEndTime(3000);
    top.setCanvasWidth(600);
    top.setCanvasHeight(400);
    view.addVideoSticker(top);
    // With nothing selected, a tap where the two stickers overlap must choose between them; the
    // one added last is expected to win.
    view.cancelSelectVideoSticker();
    // Both stickers have the same text, size and canvas, so the first sticker's middle is also the
    // second one's.
    touch(MotionEvent.ACTION_DOWN, corner(0.5f, 0.5f));
    assertTrue(top.isShowBorder());
    assertFalse(sticker.isShowBorder());
  }
}
