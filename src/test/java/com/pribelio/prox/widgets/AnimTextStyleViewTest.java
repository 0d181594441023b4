/*
 * Builds the text-style view inside a TextActivity around a two-line text sticker. It then works
 * each bottom-bar panel (colour, shadow, label, spacing, font, animation) through its real widgets
 * and checks both the sticker's property and a fresh drawing of the sticker. Pixel checks reuse
 * the sticker test's helpers, which draw at a given time into a fixed bitmap and count the pixels
 * of one colour. The main looper is idled after setup and after each panel opens, so posted work
 * such as adding fragments runs before views are looked up.
 */
package com.pribelio.prox.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static mobi.alriro.animtext.AnimTextStickerTest.draw;
import static mobi.alriro.animtext.AnimTextStickerTest.find;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.pribelio.prox.R;
import com.pribelio.prox.activity.TextActivity;
import com.pribelio.prox.widgets.text.TextColorSelectView;
import com.pribelio.prox.widgets.text.fragment.TextFragment;
import java.util.ArrayList;
import java.util.List;
import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.ZoomAnimText;
import mobi.alriro.animtext.resources.AnimTextRes;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Each panel of the text-style view changes the sticker it edits, and so what the sticker draws. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimTextStyleViewTest {
  /**
   * Resources handed to the preview callback, in the order they arrive.
   */
  private final List<AnimTextRes> previewed = new ArrayList<>();
  private TextActivity activity;
  private AnimTextSticker sticker;
  private AnimTextStyleView view;

  @Before
  public void setUp() {
    // setup() takes the activity through create, start and resume, so its fragment manager can
    // host the view's pages.
    activity = Robolectric.buildActivity(TextActivity.class).setup().get();
    sticker = new AnimTextSticker(activity, "Hello\nHi", 200);
    sticker.setTextSize(60);
    // Called after setTextSize and before the sticker is drawn or measured, as the sticker test's
    // own helper also does.
    sticker.updateTextStyle();
    sticker.setEndTime(5000);
    view = new AnimTextStyleView(activity, sticker, new VideoProject());
    view.setListener(new AnimTextStyleView.AnimTextStyleListener() {
      @Override public void onBack() {}
      @Override public void onClickNum(String txt) {}
      @Override public void onClickKey() {}
      @Override public void onStartPreviewAnim(AnimTextSticker s, boolean isConfirm, AnimTextRes res) { previewed.add(res); }
      @Override public void onClickAnimt(String txt) {}
      @Override public void onUpdateTextStyle() {}
    });
    // Set as the content so the view is laid out and its fragments added; idle then runs the
    // main-thread work this queued.
    activity.setContentView(view);
    idle();
  }

  private static void idle() {
    // Runs every task queued on Robolectric's paused main looper.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Opens the panel of a bottom-bar tab. */
  private View open(int tab) {
    // Returns the text_style_fl container the panel is shown in, so callers search only inside the
    // open panel.
    view.findViewById(tab).performClick();
    idle();
    return view.findViewById(R.id.text_style_fl);
  }

  private Bitmap drawn() {
    return draw(sticker, 0);
  }

  @Test
  public void colourPageTakesTheColourDraggedUnderTheFrame() {
    // firstSelect brings up the pages, which include the TextFragment holding the colour selector.
    view.firstSelect();
    idle();
    Bitmap white = drawn();
    TextColorSelectView colours = page(TextFragment.class).findViewById(R.id.view_color_select);
    float x = colours.getWidth() / 2f;
    float y = colours.getHeight() / 2f;
    // A press at the selector's middle and a drag 60 px left, at event times 0, 50 and 100 ms,
    // picks whatever colour ends up under its frame. The test does not fix which colour that is,
    // only that it is not white.
    colours.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    colours.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x - 60, y, 0));
    colours.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x - 60, y, 0));
    int colour = sticker.getTextColor();
    assertEquals(colours.getNowColor(), colour);
    assertNotEquals(Color.WHITE, colour);
    // The first drawing was made before the drag, so the text started white with over 100 white
    // pixels; afterwards there are over 100 pixels of the new colour.
    assertTrue(find(white, Color.WHITE)[0] > 100);
    assertTrue(find(drawn(), colour)[0] > 100);
  }

  @Test
  public void tabsTurnTheColourPages() {
    view.firstSelect();
    idle();
    GalleryTabStrip tabs = view.findViewById(R.id.indicator);
    ViewPager pager = view.findViewById(R.id.view_pager);
    // The third tab carries the shadow label; clicking it must turn the pager to page 2 and move
    // the selected state off tab 0.
    assertEquals(activity.getString(R.string.shadow), ((TextView) tabs.getChildAt(2)).getText().toString());
    tabs.getChildAt(2).performClick();
    assertEquals(2, pager.getCurrentItem());
    assertTrue(tabs.getChildAt(2).isSelected());
    assertFalse(tabs.getChildAt(0).isSelected());
  }

  private View page(Class<? extends Fragment> type) {
    // Returns the view of the first attached fragment of that type, and fails with the type's
    // simple name if none is attached.
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      if (type.isInstance(fragment)) {
        return fragment.getView();
      }
    }
    throw new AssertionError(type.getSimpleName());
  }

  @Test
  public void shadowBarTurnsTheShadow() {
    SeekBar bar = open(R.id.btn_text_shadow).findViewById(R.id.shadow_direction_bar);
    // Progress 3 must give RIGHT and progress 7 LEFT; only these two steps of the bar are checked.
    bar.setProgress(3);
    assertEquals(TextDrawer.SHADOWALIGN.RIGHT, sticker.getShadowAlign());
    Bitmap right = drawn();
    // More than 20 pixels in the shadow colour show the shadow is drawn; after the turn to LEFT
    // the drawing must differ.
    assertTrue(find(right, sticker.getShadowColor())[0] > 20);
    bar.setProgress(7);
    assertEquals(TextDrawer.SHADOWALIGN.LEFT, sticker.getShadowAlign());
    assertFalse(right.sameAs(drawn()));
  }

  @Test
  public void labelPanelHidesAndBringsBackTheLabelAndRoundsItsCorners() {
    // The sixth preset colour serves as the label; it is set on the sticker before the panel
    // opens.
    int label = Color.parseColor(TextColorSelectView.colorStrs[5]);
    sticker.setBgColor(label);
    View panel = open(R.id.btn_text_label);
    // The none button toggles: the first click clears the label to transparent, and the second
    // restores the colour it had before.
    panel.findViewById(R.id.btn_text_bg_none).performClick();
    assertEquals(Color.TRANSPARENT, sticker.getBgColor());
    assertEquals(0, drawn().getPixel(1, 1));
    panel.findViewById(R.id.btn_text_bg_none).performClick();
    assertEquals(label, sticker.getBgColor());
    assertEquals(label, drawn().getPixel(1, 1));

    ((SeekBar) panel.findViewById(R.id.text_bg_round_bar)).setProgress(10);
    // Rounding 10 leaves the corner pixel (1, 1) uncovered, while the left edge at half the height
    // keeps the label colour.
    assertEquals(10, sticker.getBgRound());
    Bitmap round = drawn();
    assertNotEquals(label, round.getPixel(1, 1));
    assertEquals(label, round.getPixel(1, Math.round(sticker.getHeight() / 2)));
  }

  @Test
  public void spacingPanelSpreadsTheLettersAndAlignsTheText() {
    View panel = open(R.id.btn_text_spacing);
    float width = sticker.getWidth();
    ((SeekBar) panel.findViewById(R.id.shadow_word_padding_seek_bar)).setProgress(50);
    // Progress 50 becomes a letter space of 5. The box widens by 4 times that, one gap between
    // each pair of letters in the five-letter line "Hello".
    assertEquals(5, sticker.getTextSpaceOffset());
    assertEquals(width + 4 * 5, sticker.getWidth(), 0.01);

    Bitmap centred = drawn();
    panel.findViewById(R.id.btn_text_align_left).performClick();
    assertEquals(TextDrawer.TEXTALIGN.LEFT, sticker.getTextAlign());
    Bitmap left = drawn();
    assertFalse(centred.sameAs(left));

    // Doubling the box width, with 0 as the height, leaves room beside the text, so aligning it
    // left inside the box changes the drawing.
    sticker.setStickerSize(Math.round(sticker.getWidth() * 2), 0);
    Bitmap middle = drawn();
    panel.findViewById(R.id.btn_bg_align_left).performClick();
    assertEquals(Gravity.LEFT, sticker.getHorTextGravity());
    assertFalse(middle.sameAs(drawn()));
  }

  @Test
  public void fontPanelSetsTheFontPicked() {
    RecyclerView fonts = open(R.id.btn_text_font).findViewById(R.id.recycler_view);
    Bitmap before = drawn();
    // Clicks the text view inside the second font item; the sticker must then hold the very
    // Typeface object at index 1 of the shared font list.
    fonts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.text_view).performClick();
    assertSame(InstaTextView.getTfList().get(1), sticker.getTypeface());
    assertFalse(before.sameAs(drawn()));
  }

  @Test
  public void animationPanelAnimatesTheTextAndPreviewsIt() {
    RecyclerView anims = open(R.id.btn_text_anim).findViewById(R.id.recycler_view);
    // Picking the third animation item must set a ZoomAnimText on the sticker and send one preview
    // carrying the same class.
    anims.findViewHolderForAdapterPosition(2).itemView.performClick();
    assertSame(ZoomAnimText.class, sticker.getAnimText().getClass());
    assertSame(ZoomAnimText.class, previewed.get(0).getAnimClass());
    // The animated sticker must draw differently at 100 and 400 ms.
    assertFalse(draw(sticker, 100).sameAs(draw(sticker, 400)));
  }
}
