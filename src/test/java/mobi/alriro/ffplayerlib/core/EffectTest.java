/*
 * Checks which filter the recorder paints at a given elapsed time. The helper runs a white bitmap
 * through applyEffect and reads one pixel back. White means no visible change, and black means the
 * frame was inverted.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The effects an export paints: the last filter part covering the time, a toggle part blinking in step. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectTest {
    private static int at(RecorderBase recorder, double time) {
        Bitmap white = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        // applyEffect takes its time from the recorder's elapsedTime field, so the field is set
        // before each call. A fresh bitmap per call keeps one result from feeding the next.
        recorder.elapsedTime = time;
        return recorder.applyEffect(white, false).getPixel(1, 1);
    }

    @Test
    public void theLastPartCoveringTheTimeShowsAndAToggleBlinksInRecordMode() {
        VideoProject project = new VideoProject();
        project.addFilterPart(new FilterPart(GPUFilterType.VIDEO_GRAY, 0, 3000));
        project.addFilterPart(new FilterPart(GPUFilterType.VIDEO_INVERT, 0, 1000));
        ToggleFilterPart blink = new ToggleFilterPart(GPUFilterType.VIDEO_INVERT, 2000, 3000);
        blink.setRecordMode(true);
        project.addFilterPart(blink);
        VideoRecorder recorder = new VideoRecorder(project);
        // At 500 ms both the grey and the invert parts cover the time, and the invert, added
        // later, wins. At 1500 only grey covers it, and grey leaves white as white.
        assertEquals(Color.BLACK, at(recorder, 500));
        assertEquals(Color.WHITE, at(recorder, 1500));
        // At 2100 only the grey and the record-mode toggle cover the time, and the toggle is in
        // its on phase, so white turns black.
        assertEquals(Color.BLACK, at(recorder, 2100));
        assertEquals("off for the second half of its period", Color.WHITE, at(recorder, 2400));
        assertEquals(Color.WHITE, at(recorder, 4000));
    }
}
