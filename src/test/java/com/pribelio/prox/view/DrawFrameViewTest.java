/*
 * Checks that the frame overlay turns a frame resource into a part by its path, and draws that
 * part only at play times inside its span. The middle helper sets the play time, draws the view
 * into a 100 by 80 bitmap the size of its layout, and reads one pixel, so each check compares a
 * single colour.
 */
package com.pribelio.prox.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.CloseScreenFramePart;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.resource.FrameRes;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The frame overlay: parts made from the frame's path, drawn while the play time is in them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawFrameViewTest {
    private static FrameRes frame(String path) {
        FrameRes res = new FrameRes();
        res.setFramePath(path);
        return res;
    }

    /**
     * The test lays the view out at 0, 0, 100, 80, so the pixel at (50, 40) is the middle of what
     * it draws.
     */
    private static int middle(DrawFrameView view, long time) {
        view.playTime(time);
        Bitmap shown = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown.getPixel(50, 40);
    }

    @Test
    public void aClosingFrameShutsThePictureAtItsEnd() {
        DrawFrameView view = new DrawFrameView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 80);
        VideoProject project = new VideoProject();
        view.setVideoProject(project);
        // The part spans 1000 to 3000 ms: 1500 is inside but before the end, 3000 is the end,
        // where the picture is shut to black, and 3500 is past it.
        FramePart part = view.createFramePart(frame("close_screen"), 1000, 3000);
        assertTrue(part instanceof CloseScreenFramePart);
        assertEquals("close_screen", part.getPath());
        project.addFramePart(part);
        assertEquals(Color.TRANSPARENT, middle(view, 1500));
        assertEquals(Color.BLACK, middle(view, 3000));
        assertEquals("outside its time", Color.TRANSPARENT, middle(view, 3500));
        // A path with no matching frame kind yields no part.
        assertNull(view.createFramePart(frame("unknown"), 0, 1000));
    }
}
