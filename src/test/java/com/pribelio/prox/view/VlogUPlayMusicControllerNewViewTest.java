package com.pribelio.prox.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two-thumb range bar over a track. */
@RunWith(RobolectricTestRunner.class)
public class VlogUPlayMusicControllerNewViewTest {
  private final VlogUPlayMusicControllerNewView bar = new VlogUPlayMusicControllerNewView(RuntimeEnvironment.getApplication());
  private final List<float[]> windows = new ArrayList<>();
  private final float half = ScreenInfoUtil.dip2px(RuntimeEnvironment.getApplication(), 30) / 2f;

  private void drag(float fromX, float toX) {
    bar.draw(new Canvas(Bitmap.createBitmap(230, 40, Bitmap.Config.ARGB_8888)));
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 20, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, 20, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 20, 0));
  }

  @Test
  public void thumbsStayOnTheBarAndInOrder() {
    bar.layout(0, 0, 230, 40);
    bar.setOnThumbMoveListener((start, end) -> windows.add(new float[] {start, end}));
    drag(230 - half, 500);
    assertEquals(1f, windows.get(0)[1], 0);
    drag(half, 400);
    assertEquals(1f, windows.get(1)[0], 0);
    // Both thumbs now sit at the end; the left one, moved last, is on top and is the one taken.
    drag(230 - half, 115);
    assertEquals(0.5f, windows.get(2)[0], 0.01f);
    assertEquals(1f, windows.get(2)[1], 0);
    drag(half, 0);
    assertEquals(3, windows.size());
  }
}
