/*
 * Checks RepaintHub, which keeps the thumbnail icons the timeline wants and the frames given to
 * them, together with ThumbnailCache. Icons are requested with loadIcons, found by path and time
 * bucket, and filled by setIconBitmap, which asks for a repaint only for icons still wanted. Both
 * are singletons, so tearDown releases them after each test so state does not carry over. Only the
 * two tests that decode bitmaps run with native graphics.
 */
package mobi.alriro.videotracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import mobi.alriro.videotracks.RepaintHub.VideoIcon;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules the thumbnail tiles rest on: buckets by time, and frames kept only for held icons. */
@RunWith(RobolectricTestRunner.class)
public class RepaintHubTest {
  private final RepaintHub hub = RepaintHub.getInstance();
  private int repaints;

  @After
  public void tearDown() {
    hub.release();
    ThumbnailCache.getInstance().release();
  }

  private ThumbnailCache.FrameEntry frame(String path, int index) {
    // FrameEntry is an inner class, so it is created through the cache instance; its bitmap is set
    // directly, so no file is read.
    ThumbnailCache.FrameEntry frame = ThumbnailCache.getInstance().new FrameEntry(path, "f" + index, index);
    frame.setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565));
    return frame;
  }

  @Test
  public void framesAreKeptOnlyForIconsStillWantedAndFoundByTheirTimesBucket() {
    hub.setRepaintListener(() -> repaints++);
    // Two equal icons for "a" at bucket 2 count once.
    hub.loadIcons(Arrays.asList(new VideoIcon("a", 2), new VideoIcon("a", 2), new VideoIcon("b", 0)));
    assertEquals(1, hub.getVideoIcons("a").size());
    // 12500 ms is whole second 12, 12 / 5.0 rounds to bucket 2; 13000 ms rounds to bucket 3.
    assertSame(hub.getVideoIcons("a").get(0), hub.getVideoIcon("a", 12500));
    assertNull(hub.getVideoIcon("a", 13000));

    // "b" is wanted, so filling it causes one repaint.
    hub.setIconBitmap(new VideoIcon("b", 0), frame("b", 0));
    assertEquals(1, repaints);
    Bitmap shown = hub.getVideoIcon("b", 0).bitmap;
    // Asking again for an icon already held keeps the same Bitmap object.
    hub.loadIcons(Collections.singletonList(new VideoIcon("b", 0)));
    assertSame(shown, hub.getVideoIcon("b", 0).bitmap);

    // The last loadIcons wanted only "b", so "a" was dropped: this frame causes no repaint and "a"
    // has no icons.
    hub.setIconBitmap(new VideoIcon("a", 2), frame("a", 2));
    assertEquals(1, repaints);
    assertEquals(0, hub.getVideoIcons("a").size());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void thumbnailsShownStayDrawableWhileMoreAreLoaded() throws Exception {
    VideoTracksConfig.setThumbSize(8, 8);
    ThumbnailCache cache = ThumbnailCache.getInstance();
    // 8 * 8 * 3 / 2 = 96 bytes: a full Y plane and two quarter-size chroma planes for an 8x8
    // thumbnail.
    Files.write(new File(cache.getCacheDirectory(), "f").toPath(), new byte[8 * 8 * 3 / 2]);
    List<VideoIcon> wanted = new ArrayList<>();
    for (int i = 0; i < 32; i++) {
      wanted.add(new VideoIcon("a", i));
    }
    hub.loadIcons(wanted);
    for (int i = 0; i < 32; i++) {
      // All 32 icons load from the same file, each as a new frame.
      hub.setIconBitmap(new VideoIcon("a", i), cache.new FrameEntry("a", "f", i));
    }
    // Every bitmap still shown after the loading must not be recycled.
    for (VideoIcon icon : hub.getVideoIcons("a")) {
      assertFalse(icon.bitmap.isRecycled());
    }
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aThumbnailWhoseFileIsGoneLoadsNoBitmap() {
    VideoTracksConfig.setThumbSize(8, 8);
    // With no file under the name, loading gives null.
    assertNull(ThumbnailCache.getInstance().new FrameEntry("a", "gone", 0).loadBitmap());
  }
}
