/*
 * Blends solid 40x20 frames, red outgoing and blue incoming, through transition filters at chosen
 * times and samples the result. A wipe-left from a Transition is checked at the halfway time and
 * at the end, and a fade through black, built straight from its type's ordinal, is checked
 * halfway.
 */
package mobi.alriro.lib.filter.gpu.transitions;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import mobi.alriro.ffplayerlib.core.Transition;
import mobi.alriro.ffplayerlib.mementos.VideoTransitionType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Transitions blend the outgoing frame into the incoming one over their time. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GPUImageTransitionFilterTest {
    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void aWipeLeftHalfWayShowsTheIncomingFrameOnTheRight() {
        GPUImageTransitionFilter wipe = new Transition(VideoTransitionType.WIPE_LEFT).getTransitionFilter();
        // 500 of 1000 is halfway: x = 5 of 40 still shows red and x = 35 already shows blue.
        wipe.setTime(500);
        Bitmap out = wipe.blend(solid(Color.RED), solid(Color.BLUE));
        assertEquals(Color.RED, out.getPixel(5, 10));
        assertEquals(Color.BLUE, out.getPixel(35, 10));
        // At 1000 the incoming frame covers even the far left.
        wipe.setTime(1000);
        assertEquals(Color.BLUE, wipe.blend(solid(Color.RED), solid(Color.BLUE)).getPixel(5, 10));
    }

    @Test
    public void aFadeThroughBlackIsBlackHalfWay() {
        // Built from the type's ordinal with a length of 1000, so 500 below is the midpoint the
        // test name refers to.
        GPUImageTransitionFilter fade = new GPUImageTransitionFilter(VideoTransitionType.GRADIENT_BLACK.ordinal(), 1000);
        fade.setTime(500);
        assertEquals(Color.BLACK, fade.blend(solid(Color.RED), solid(Color.BLUE)).getPixel(20, 10));
    }
}
