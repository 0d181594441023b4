/*
 * Inflates the crop-size layout from the app's resources and clicks each of six ratio and size
 * buttons in turn. The one listener set on the layout must receive every click, in the order the
 * buttons were pressed, each identified by its view id.
 */
package com.pribelio.prox.widgets;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import com.pribelio.prox.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The crop-size panel inflates from the packaged resources and hands every ratio button to one listener. */
@RunWith(RobolectricTestRunner.class)
public class CropLayoutTest {
  @Test
  public void everyRatioButtonReachesTheOneListener() {
    Context context = RuntimeEnvironment.getApplication();
    CropLayout layout = new CropLayout(context);
    List<Integer> clicked = new ArrayList<>();
    layout.setOnClickListener(v -> clicked.add(v.getId()));

    int[] ids = {R.id.btn_video_size_original_size, R.id.btn_video_size_customize, R.id.btn_video_size_1b1,
        R.id.btn_video_size_4b5, R.id.btn_video_size_16b9, R.id.btn_video_size_9b16};
    for (int id : ids) {
      layout.findViewById(id).performClick();
    }
    // Exactly one call per button, so no button is missed or reported twice.
    assertEquals(ids.length, clicked.size());
    for (int i = 0; i < ids.length; i++) {
      assertEquals(ids[i], (int) clicked.get(i));
    }
  }
}
