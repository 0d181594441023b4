/*
 * Draws the held text in 30sp anti-aliased white, wrapped to the view's width with each line
 * centred and the whole block centred vertically; onDraw lays the text out afresh on every draw.
 */
package mobi.alriro.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/** Shows the text it holds in large white letters, wrapped and centred, as it is when drawn. */
public class ShowTextView extends View {
    /** The text shown; invalidate after setting it. */
    public CharSequence charSequence;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public ShowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextSize(ScreenInfoUtil.sp2px(context, 30));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no text, or before the view has a width, there is nothing to lay out.
        if (charSequence == null || getWidth() == 0) {
            return;
        }
        StaticLayout layout = StaticLayout.Builder.obtain(charSequence, 0, charSequence.length(), paint, getWidth())
                .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
        canvas.save();
        // Height 400 and a 100-pixel layout give a shift of 150; text taller than the view gives a
        // negative shift, spilling out equally above and below.
        canvas.translate(0, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}
