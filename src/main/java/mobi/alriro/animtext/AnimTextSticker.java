package mobi.alriro.animtext;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.VideoStickerMemento;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * A text over the video, drawn letter by letter in its font, size, colour and alpha, with a
 * border, a shadow to one side and a label behind, spaced, aligned and placed in its box, and
 * moved by its animation over the sticker's time. The box is the text area (at least the text,
 * or the size set) with the offset of padding on each side.
 */
public class AnimTextSticker extends TouchVideoSticker {
    /** Shadow steps per SHADOWALIGN, in its order. */
    private static final int[][] SHADOW_STEPS = {{0, 0}, {-1, -1}, {0, -1}, {1, -1}, {1, 0}, {1, 1},
            {0, 1}, {-1, 1}, {-1, 0}};

    /** A letter laid out: its baseline start and width. */
    private static class Glyph {
        final String text;
        final float x;
        final float y;
        final float width;

        Glyph(String text, float x, float y, float width) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.width = width;
        }
    }

    private final CharSequence text;
    private Typeface typeface = Typeface.DEFAULT;
    private float textSize;
    private int textColor = Color.WHITE;
    private int textAlpha = 255;
    private boolean useBorder;
    private int borderColor = Color.BLACK;
    private TextDrawer.SHADOWALIGN shadowAlign = TextDrawer.SHADOWALIGN.NONE;
    private int shadowColor = Color.BLACK;
    private float radiusShadow = 0.001f;
    private int bgColor = Color.TRANSPARENT;
    private int bgAlpha = 255;
    private int bgRound;
    private int textSpaceOffset;
    private int lineSpaceOffset;
    private TextDrawer.TEXTALIGN textAlign = TextDrawer.TEXTALIGN.CENTER;
    private int horTextGravity = Gravity.CENTER_HORIZONTAL;
    private int verTextGravity = Gravity.CENTER_VERTICAL;
    private int stickerWidth;
    private int stickerHeight;
    private float offset;
    private AnimText animText = new DefaultAnimText();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Glyph> glyphs = new ArrayList<>();
    private final AnimText.Look look = new AnimText.Look();
    private final AnimText.Look letterLook = new AnimText.Look();
    private final RectF cell = new RectF();

    /** The text (an Editable is followed as it changes) at 20 sp, first shown showWidth wide. */
    public AnimTextSticker(Context context, CharSequence text, int showWidth) {
        super(showWidth);
        this.text = text;
        textSize = ScreenInfoUtil.sp2px(context, 20);
        updateTextStyle();
    }

    public CharSequence getCharSequence() {
        return text;
    }

    /** Lays the letters out again after a change of text or style, and fits the box to them. */
    public void updateTextStyle() {
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(textSize);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        String[] lines = text.toString().split("\n", -1);
        float[] lineWidths = new float[lines.length];
        float blockWidth = 0;
        for (int i = 0; i < lines.length; i++) {
            for (int j = 0; j < lines[i].length(); j = lines[i].offsetByCodePoints(j, 1)) {
                lineWidths[i] += textPaint.measureText(lines[i], j, lines[i].offsetByCodePoints(j, 1)) + textSpaceOffset;
            }
            lineWidths[i] = Math.max(0, lineWidths[i] - textSpaceOffset);
            blockWidth = Math.max(blockWidth, lineWidths[i]);
        }
        float blockHeight = lines.length * lineHeight + (lines.length - 1) * lineSpaceOffset;
        float areaWidth = Math.max(blockWidth, stickerWidth);
        float areaHeight = Math.max(blockHeight, stickerHeight);
        offset = textSize / 4;
        float left = offset + place(areaWidth - blockWidth, horTextGravity, Gravity.LEFT, Gravity.RIGHT);
        float top = offset + place(areaHeight - blockHeight, verTextGravity, Gravity.TOP, Gravity.BOTTOM);
        glyphs.clear();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            float x = left + (textAlign == TextDrawer.TEXTALIGN.LEFT ? 0
                    : (blockWidth - lineWidths[i]) / (textAlign == TextDrawer.TEXTALIGN.CENTER ? 2 : 1));
            float y = top + i * (lineHeight + lineSpaceOffset) - metrics.ascent;
            for (int j = 0; j < line.length(); ) {
                int next = line.offsetByCodePoints(j, 1);
                float w = textPaint.measureText(line, j, next);
                glyphs.add(new Glyph(line.substring(j, next), x, y, w));
                x += w + textSpaceOffset;
                j = next;
            }
        }
        float boxWidth = areaWidth + 2 * offset;
        float boxHeight = areaHeight + 2 * offset;
        // The box grows or shrinks about its centre, which stays where it is shown.
        for (StickerShowState state : locations) {
            state.matrix.preTranslate((width - boxWidth) / 2, (height - boxHeight) / 2);
        }
        width = boxWidth;
        height = boxHeight;
    }

    /** Where free space puts a block: none before it at the start gravity, all at the end one, else half. */
    private static float place(float free, int gravity, int start, int end) {
        return gravity == start ? 0 : gravity == end ? free : free / 2;
    }

    @Override
    public void draw(Canvas canvas, long time) {
        // Sets the fade of the ends in paint; there is no picture to draw.
        super.draw(canvas, time);
        updateTextStyle();
        long since = time - startTime;
        look.reset(textColor);
        animText.animate(look, width, height, since);
        float fade = paint.getAlpha() / 255f * look.alpha;
        canvas.save();
        canvas.concat(getShowMatrix(time));
        canvas.concat(look.matrix);
        if (Color.alpha(bgColor) > 0) {
            bgPaint.setColor(bgColor);
            bgPaint.setAlpha(Math.round(bgAlpha * fade));
            canvas.drawRoundRect(0, 0, width, height, bgRound, bgRound, bgPaint);
        }
        int[] step = SHADOW_STEPS[shadowAlign.ordinal()];
        float shadowDistance = textSize / 12;
        BlurMaskFilter blur = radiusShadow > 0.001f ? new BlurMaskFilter(radiusShadow, BlurMaskFilter.Blur.NORMAL) : null;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        for (int i = 0; i < glyphs.size(); i++) {
            Glyph glyph = glyphs.get(i);
            cell.set(glyph.x, glyph.y + metrics.ascent, glyph.x + glyph.width, glyph.y + metrics.descent);
            letterLook.reset(textColor);
            animText.animateLetter(letterLook, i, glyphs.size(), cell, since);
            float alpha = textAlpha * fade * letterLook.alpha;
            if (alpha <= 0) {
                continue;
            }
            canvas.save();
            canvas.concat(letterLook.matrix);
            if (shadowAlign != TextDrawer.SHADOWALIGN.NONE) {
                textPaint.setMaskFilter(blur);
                drawGlyph(canvas, glyph, shadowColor, alpha, Paint.Style.FILL,
                        step[0] * shadowDistance, step[1] * shadowDistance);
                textPaint.setMaskFilter(null);
            }
            if (useBorder) {
                textPaint.setStrokeWidth(textSize / 8);
                textPaint.setStrokeJoin(Paint.Join.ROUND);
                drawGlyph(canvas, glyph, borderColor, alpha, Paint.Style.STROKE, 0, 0);
            }
            drawGlyph(canvas, glyph, letterLook.color, alpha, Paint.Style.FILL, 0, 0);
            canvas.restore();
        }
        canvas.restore();
    }

    private void drawGlyph(Canvas canvas, Glyph glyph, int color, float alpha, Paint.Style style, float dx, float dy) {
        textPaint.setStyle(style);
        textPaint.setColor(color);
        textPaint.setAlpha(Math.round(Color.alpha(color) * alpha / 255));
        canvas.drawText(glyph.text, glyph.x + dx, glyph.y + dy, textPaint);
    }

    /** Close at the top left, edit at the top right, size at the bottom left, rotate and scale at the bottom right. */
    @Override
    protected Handle[] handles() {
        return new Handle[]{new Handle(0, 0, TouchType.CLOSE), new Handle(1, 0, TouchType.EDIT),
                new Handle(0, 1, TouchType.SIZE), new Handle(1, 1, TouchType.ROTATE)};
    }

    /** The width of the text area, without the padding. */
    @Override
    public float getWidth() {
        return width - 2 * getOffset();
    }

    /** The height of the text area, without the padding. */
    @Override
    public float getHeight() {
        return height - 2 * getOffset();
    }

    /** The padding on each side of the text area, a quarter of the text size laid out. */
    public float getOffset() {
        return offset;
    }

    /** Asks for a text area this size; it never gets smaller than the text. */
    public void setStickerSize(int width, int height) {
        stickerWidth = width;
        stickerHeight = height;
        updateTextStyle();
    }

    public AnimText getAnimText() {
        return animText;
    }

    /** Animates the text with a new instance of the class, stepping at the frame rate. */
    public void changeAnimation(Class<? extends AnimText> animClass, float frameRate) {
        try {
            animText = animClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(animClass.getName(), e);
        }
        animText.setFrameRate(frameRate);
    }

    /** Adds the text, its style and its animation; the font is kept by its index in InstaTextView's list. */
    @Override
    public VideoStickerMemento createMemento() {
        VideoStickerMemento mem = super.createMemento();
        mem.text = text.toString();
        List<Typeface> fonts = InstaTextView.getTfList();
        mem.typeface = fonts == null ? -1 : fonts.indexOf(typeface);
        mem.textSize = textSize;
        mem.textColor = textColor;
        mem.textAlpha = textAlpha;
        mem.useBorder = useBorder;
        mem.borderColor = borderColor;
        mem.shadowAlign = shadowAlign;
        mem.shadowColor = shadowColor;
        mem.radiusShadow = radiusShadow;
        mem.bgColor = bgColor;
        mem.bgAlpha = bgAlpha;
        mem.bgRound = bgRound;
        mem.textSpaceOffset = textSpaceOffset;
        mem.lineSpaceOffset = lineSpaceOffset;
        mem.textAlign = textAlign;
        mem.horTextGravity = horTextGravity;
        mem.verTextGravity = verTextGravity;
        mem.stickerWidth = stickerWidth;
        mem.stickerHeight = stickerHeight;
        mem.animClass = animText.getClass();
        mem.frameRate = animText.frameRate;
        return mem;
    }

    /** Lays the saved style out before the locations come back, so they keep the box they were made for. */
    @Override
    public void restoreFromMemento(VideoStickerMemento mem) {
        List<Typeface> fonts = InstaTextView.getTfList();
        if (fonts != null && mem.typeface >= 0 && mem.typeface < fonts.size()) {
            typeface = fonts.get(mem.typeface);
        }
        textSize = mem.textSize;
        textColor = mem.textColor;
        textAlpha = mem.textAlpha;
        useBorder = mem.useBorder;
        borderColor = mem.borderColor;
        shadowAlign = mem.shadowAlign;
        shadowColor = mem.shadowColor;
        radiusShadow = mem.radiusShadow;
        bgColor = mem.bgColor;
        bgAlpha = mem.bgAlpha;
        bgRound = mem.bgRound;
        textSpaceOffset = mem.textSpaceOffset;
        lineSpaceOffset = mem.lineSpaceOffset;
        textAlign = mem.textAlign;
        horTextGravity = mem.horTextGravity;
        verTextGravity = mem.verTextGravity;
        changeAnimation(mem.animClass, mem.frameRate);
        setStickerSize(mem.stickerWidth, mem.stickerHeight);
        super.restoreFromMemento(mem);
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public boolean isUseBorder() {
        return useBorder;
    }

    public void setUseBorder(boolean useBorder) {
        this.useBorder = useBorder;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public TextDrawer.SHADOWALIGN getShadowAlign() {
        return shadowAlign;
    }

    /** Casts the shadow to the side, or none. */
    public void setPaintShadowLayer(TextDrawer.SHADOWALIGN shadowAlign) {
        this.shadowAlign = shadowAlign;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    /** The blur of the shadow in px; 0.001 leaves it sharp. */
    public float getRadiusShadow() {
        return radiusShadow;
    }

    public void setRadiusShadow(float radiusShadow) {
        this.radiusShadow = radiusShadow;
    }

    /** The label colour; transparent shows no label. */
    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    /** The radius of the label's corners in px. */
    public int getBgRound() {
        return bgRound;
    }

    public void setBgRound(int bgRound) {
        this.bgRound = bgRound;
    }

    /** Px between letters. */
    public int getTextSpaceOffset() {
        return textSpaceOffset;
    }

    public void setTextSpaceOffset(int textSpaceOffset) {
        this.textSpaceOffset = textSpaceOffset;
    }

    /** Px between lines. */
    public int getLineSpaceOffset() {
        return lineSpaceOffset;
    }

    public void setLineSpaceOffset(int lineSpaceOffset) {
        this.lineSpaceOffset = lineSpaceOffset;
    }

    /** How lines line up with each other. */
    public TextDrawer.TEXTALIGN getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(TextDrawer.TEXTALIGN textAlign) {
        this.textAlign = textAlign;
    }

    /** Where the text sits across a wider area: Gravity.LEFT, CENTER_HORIZONTAL or RIGHT. */
    public int getHorTextGravity() {
        return horTextGravity;
    }

    public void setHorTextGravity(int horTextGravity) {
        this.horTextGravity = horTextGravity;
    }

    /** Where the text sits in a taller area: Gravity.TOP, CENTER_VERTICAL or BOTTOM. */
    public int getVerTextGravity() {
        return verTextGravity;
    }

    public void setVerTextGravity(int verTextGravity) {
        this.verTextGravity = verTextGravity;
    }
}
