/*
 * Tests the text sticker on its own: drawing in its colour, label, border and shadow, sizing its
 * box, centring it on a canvas and animating it over time. The sticker helper makes a yellow text
 * of size 60 that ends at 5000 ms. draw renders a sticker at a given time into a 400 by 300
 * bitmap, and find counts and averages the pixels of one exact colour. Both of these helpers are
 * public and static, and the style view tests use them too.
 */
package mobi.alriro.animtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import com.pribelio.prox.resources.BaseTextAnimManager;
import mobi.alriro.animtext.resources.AnimTextRes;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The text sticker draws its styled text in a box that follows it, animated over its time. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimTextStickerTest {
  private static AnimTextSticker sticker(String text) {
    AnimTextSticker sticker = new AnimTextSticker(RuntimeEnvironment.getApplication(), text, 200);
    sticker.setTextSize(60);
    sticker.setTextColor(Color.YELLOW);
    sticker.setEndTime(5000);
    // Called last, after the size and colour it should take up are set.
    sticker.updateTextStyle();
    return sticker;
  }

  /** Drawn with no canvas size set, so the box sits at the top left, unscaled. */
  public static Bitmap draw(AnimTextSticker sticker, long time) {
    Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
    sticker.draw(new Canvas(bitmap), time);
    return bitmap;
  }

  /** Pixels of the colour: their count, mean x and mean y. */
  public static float[] find(Bitmap bitmap, int color) {
    // Slot 0 is the count, slot 1 the sum and then the mean of x, and slot 2 the same for y.
    float[] found = new float[3];
    for (int y = 0; y < bitmap.getHeight(); y++) {
      for (int x = 0; x < bitmap.getWidth(); x++) {
        if (bitmap.getPixel(x, y) == color) {
          found[0]++;
          found[1] += x;
          found[2] += y;
        }
      }
    }
    // With no matching pixel these are 0f / 0f, which gives NaN in float; read the means only
    // after checking the count.
    found[1] /= found[0];
    found[2] /= found[0];
    return found;
  }

  @Test
  public void drawsTheTextInItsColourOnItsLabel() {
    AnimTextSticker sticker = sticker("Hi");
    Bitmap plain = draw(sticker, 0);
    assertTrue(find(plain, Color.YELLOW)[0] > 100);
    // Pixel (1, 1) is inside the padded box but clear of the letters, so with no label it stays
    // fully transparent.
    assertEquals(0, plain.getPixel(1, 1));

    sticker.setBgColor(Color.GREEN);
    Bitmap labelled = draw(sticker, 0);
    assertEquals(Color.GREEN, labelled.getPixel(1, 1));
    // The label spans the width plus the offset padding on both sides; 2 px inside that edge must
    // be green and 2 px past it clear.
    int right = Math.round(sticker.getWidth() + 2 * sticker.getOffset());
    assertEquals(Color.GREEN, labelled.getPixel(right - 2, 1));
    assertEquals(0, labelled.getPixel(right + 2, 1));
  }

  @Test
  public void borderSurroundsTheLettersAndTheShadowFallsToItsSide() {
    AnimTextSticker sticker = sticker("Hi");
    sticker.setUseBorder(true);
    sticker.setBorderColor(Color.BLUE);
    sticker.setShadowColor(Color.RED);
    sticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.RIGHT_BOTTOM);
    Bitmap bitmap = draw(sticker, 0);
    float[] text = find(bitmap, Color.YELLOW);
    float[] border = find(bitmap, Color.BLUE);
    float[] shadow = find(bitmap, Color.RED);
    assertTrue(border[0] > 100);
    assertTrue(shadow[0] > 20);
    // RIGHT_BOTTOM must put the mean shadow pixel to the right of and below the mean text pixel.
    assertTrue(shadow[1] > text[1] && shadow[2] > text[2]);
  }

  @Test
  public void boxFollowsTheTextAndTheAskedSize() {
    AnimTextSticker sticker = sticker("Hi");
    float width = sticker.getWidth();
    float height = sticker.getHeight();
    AnimTextSticker longer = sticker("Hi there\nHi");
    // The longer text has a wider first line and a second line, so it must be wider and more than
    // 1.5 times as tall.
    assertTrue(longer.getWidth() > width && longer.getHeight() > height * 1.5f);

    // An asked size above the text's own size is kept as given; 1 by 1 is smaller than the text,
    // so the width falls back to the text's width.
    sticker.setStickerSize(Math.round(width * 3), Math.round(height * 2));
    assertEquals(Math.round(width * 3), sticker.getWidth(), 0.01);
    assertEquals(Math.round(height * 2), sticker.getHeight(), 0.01);
    sticker.setStickerSize(1, 1);
    assertEquals(width, sticker.getWidth(), 0.01);
  }

  @Test
  public void growingKeepsTheBoxCentredWhereItIsShown() {
    AnimTextSticker sticker = sticker("Hi");
    sticker.setCanvasWidth(400);
    sticker.setCanvasHeight(300);
    sticker.setTextSize(90);
    sticker.updateTextStyle();
    // The centre of the padded box, mapped at time 0, must land at (200, 150), the middle of the
    // 400 by 300 canvas, within half a pixel, even after the text grew to 90.
    float padding = 2 * sticker.getOffset();
    float[] centre = {(sticker.getWidth() + padding) / 2, (sticker.getHeight() + padding) / 2};
    sticker.getShowMatrix(0).mapPoints(centre);
    assertEquals(200, centre[0], 0.5);
    assertEquals(150, centre[1], 0.5);
  }

  @Test
  public void everyAnimationButNoneDrawsDifferentlyOverTime() {
    AnimTextSticker sticker = sticker("Hello");
    BaseTextAnimManager manager = new BaseTextAnimManager(RuntimeEnvironment.getApplication());
    for (int i = 0; i < manager.getCount(); i++) {
      Class<? extends AnimText> animClass = ((AnimTextRes) manager.getRes(i)).getAnimClass();
      // Each class is set with 30; only DefaultAnimText must draw the same at 100 and 400 ms.
      sticker.changeAnimation(animClass, 30);
      assertSame(animClass, sticker.getAnimText().getClass());
      boolean same = draw(sticker, 100).sameAs(draw(sticker, 400));
      assertEquals(animClass.getSimpleName(), animClass == DefaultAnimText.class, same);
    }
  }

  @Test
  public void animationStepsOncePerFrame() {
    AnimTextSticker sticker = sticker("Hello");
    sticker.changeAnimation(ShakeAnimText.class, 10);
    // The drawings at 120 and 180 ms must match and those at 180 and 220 ms must differ, so the
    // shake changes only when a frame boundary falls between two times.
    assertTrue(draw(sticker, 120).sameAs(draw(sticker, 180)));
    assertFalse(draw(sticker, 180).sameAs(draw(sticker, 220)));
  }

  @Test
  public void anAnimationThatCannotBeMadeIsRefused() {
    AnimTextSticker sticker = sticker("Hi");
    // The bare AnimText class must be refused with an exception, and the sticker must keep its
    // DefaultAnimText.
    assertThrows(IllegalArgumentException.class, () -> sticker.changeAnimation(AnimText.class, 30));
    assertSame(DefaultAnimText.class, sticker.getAnimText().getClass());
  }
}
