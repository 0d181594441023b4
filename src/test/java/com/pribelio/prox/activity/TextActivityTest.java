/*
 * Checks that TextActivity's preview redraws while text is typed, by drawing the preview view into
 * a bitmap and comparing what find reports for white before typing, after "Hi" and after " there".
 */
package com.pribelio.prox.activity;

import static mobi.alriro.animtext.AnimTextStickerTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.EditText;
import com.pribelio.prox.R;
import mobi.alriro.animtext.ShowTextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The text screen shows what is typed as it is typed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextActivityTest {
  private static Bitmap shown(ShowTextView view) {
    // Draws the view at its laid-out size; native graphics mode makes the bitmap hold real pixels.
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  @Test
  public void typedTextShowsLive() {
    TextActivity activity = Robolectric.buildActivity(TextActivity.class).setup().get();
    EditText edit = activity.findViewById(R.id.edit_text);
    ShowTextView show = activity.findViewById(R.id.show_text_view);
    // With no text, the first value find reports for white is 0.
    assertEquals(0, find(shown(show), Color.WHITE)[0], 0);

    edit.getText().append("Hi");
    Bitmap hi = shown(show);
    // Once "Hi" is in the field, the preview shows more than 50 of white by find's first value, so
    // it redrew as the text changed.
    assertTrue(find(hi, Color.WHITE)[0] > 50);
    edit.getText().append(" there");
    // More words must change the picture, not merely keep it.
    assertFalse(hi.sameAs(shown(show)));
  }
}
