/*
 * Draws a vertical three-colour gradient over a whole canvas and saves or restores its colours by
 * memento. The three colour fields feed both the drawing and the memento, always in start, centre,
 * end order.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/** A top-to-bottom gradient behind the video, through a centre colour (white unless set). */
public class BgShaderColorImageRes extends BackgroundRes {
    private int startColor;
    private int centerColor = 0xFFFFFFFF;
    private int endColor;

    /** Saved gradient. */
    public static class Memento extends BackgroundMemento {
        private static final long serialVersionUID = 1L;
        private int[] colors;

        /**
         * Returns a resource with default colours; the saved colours reach it when this memento is
         * then restored into it.
         */
        @Override
        public BackgroundRes createBackgroundRes() {
            return new BgShaderColorImageRes();
        }
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setCenterColor(int centerColor) {
        this.centerColor = centerColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void drawInCanvas(Canvas canvas) {
        Paint paint = new Paint();
        // With null positions the colours are spaced evenly along the canvas height, so on a
        // 1000-pixel canvas the start colour sits at y 0, the centre at 500 and the end at 1000.
        paint.setShader(new LinearGradient(0, 0, 0, canvas.getHeight(),
                new int[]{startColor, centerColor, endColor}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
    }

    @Override
    public Memento createMemento() {
        Memento memento = new Memento();
        memento.setName(getName());
        memento.colors = new int[]{startColor, centerColor, endColor};
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Mementos of other kinds are ignored; the array indices follow the order createMemento
        // writes them in.
        if (memento instanceof Memento) {
            int[] colors = ((Memento) memento).colors;
            setName(((Memento) memento).getName());
            startColor = colors[0];
            centerColor = colors[1];
            endColor = colors[2];
        }
    }
}
