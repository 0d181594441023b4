/*
 * Checks how GPUPlayer lays a decoded YUV frame into the renderer's output: turned a quarter,
 * mirrored, and fitted into a taller output over a background. A helper draws a 64x32 picture, red
 * on the left half and blue on the right, writes it as a PNG, reads it back through
 * ImageVideoSource into three planes, and hands them to a new GPUPlayer given the renderer's
 * setFilter as a callback. Each test then calls configure, builds the filters and samples pixels
 * from renderer.render(). Colours pass through YUV, so pixels are judged with a tolerant test
 * instead of exact values.
 */
package mobi.alriro.ffplayerlib.player;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** How the show handler lays a frame into the output: turned, mirrored, fitted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GPUPlayerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** A 64x32 frame, red on the left half and blue on the right, given to a new player. */
    private GPUPlayer player(GPUImageRenderer renderer) throws Exception {
        Bitmap picture = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(picture).drawRect(0, 0, 32, 32, red);
        File file = tmp.newFile("halves.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageVideoSource source = new ImageVideoSource(file.getPath());
        // 4:2:0 planes: Y is full size, 64 * 32, and U and V are each a quarter, 32 * 16 = 64 * 8
        // bytes.
        byte[][] planes = {new byte[64 * 32], new byte[64 * 8], new byte[64 * 8]};
        source.readYuvFrame(planes);
        GPUPlayer player = new GPUPlayer(renderer, true, renderer::setFilter);
        // ByteBuffer.wrap shares the arrays that readYuvFrame filled instead of copying them.
        player.setYuvData(new ByteBuffer[]{ByteBuffer.wrap(planes[0]), ByteBuffer.wrap(planes[1]), ByteBuffer.wrap(planes[2])}, 64, 64, 32);
        return player;
    }

    /**
     * Red above 200 and blue below 60 allows for drift from the YUV round trip; a blue pixel fails
     * both limits.
     */
    private static boolean reddish(int color) {
        return Color.red(color) > 200 && Color.blue(color) < 60;
    }

    @Test
    public void aQuarterTurnPutsTheLeftOnTopAndAMirrorSwapsTheSides() throws Exception {
        GPUImageRenderer renderer = new GPUImageRenderer(null);
        GPUPlayer player = player(renderer);
        // A 64x32 frame into a 32x64 output with a 90 turn: the frame's left half should land in
        // the top half.
        player.configure(64, 32, 32, 64, 90, 0, false, false);
        player.buildFilters();
        Bitmap turned = renderer.render();
        assertEquals(true, reddish(turned.getPixel(16, 8)));
        assertEquals(false, reddish(turned.getPixel(16, 56)));

        // No buildFilters follows this configure; the mirrored assertions rely on configure alone
        // changing what render() draws.
        player.configure(64, 32, 64, 32, 0, 0, true, false);
        Bitmap mirrored = renderer.render();
        assertEquals(false, reddish(mirrored.getPixel(8, 16)));
        assertEquals(true, reddish(mirrored.getPixel(56, 16)));
    }

    @Test
    public void aWiderOutputLetterboxesOverTheBackground() throws Exception {
        GPUImageRenderer renderer = new GPUImageRenderer(null);
        GPUPlayer player = player(renderer);
        // A 2x2 green bitmap is enough as a background, since only its colour is sampled.
        Bitmap green = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        player.setBackgroundBitmap(green);
        // A 64x32 frame fitted to a 64x64 output fills the width and leaves 16 px bands above and
        // below, so (32, 4) shows background and (8, 32) the red half.
        player.configure(64, 32, 64, 64, 0, 0, false, false);
        player.buildFilters();
        Bitmap out = renderer.render();
        assertEquals(Color.GREEN, out.getPixel(32, 4));
        assertEquals(true, reddish(out.getPixel(8, 32)));
        // Filling the square by height would need 64 / 32 = 2 times the fitted size.
        assertEquals(2f, player.getFillScale(), 0.01f);
    }
}
