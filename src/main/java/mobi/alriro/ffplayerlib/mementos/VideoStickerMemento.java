package mobi.alriro.ffplayerlib.mementos;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.AnimText;
import mobi.alriro.lib.instatextview.text.TextDrawer;

/** Saved state of a sticker: its times and placement, and its picture or its text and style. */
public class VideoStickerMemento extends ObjectMemento {
    private static final long serialVersionUID = 1L;
    public long startTime;
    public long endTime;
    public int showWidth;
    public int canvasWidth;
    public int canvasHeight;
    /** Each location's start time and matrix values. */
    public final List<Long> locationTimes = new ArrayList<>();
    public final List<float[]> locationMatrices = new ArrayList<>();
    /** Each touch point's time and centre x, y. */
    public final List<Long> touchTimes = new ArrayList<>();
    public final List<float[]> touchPoints = new ArrayList<>();
    public boolean showAlphaAnim;
    /** The picture as PNG, or null for a text. */
    public byte[] picture;
    /** The text, or null for a picture. */
    public String text;
    /** The font's index in InstaTextView's list, or -1 for the default. */
    public int typeface = -1;
    public float textSize;
    public int textColor;
    public int textAlpha;
    public boolean useBorder;
    public int borderColor;
    public TextDrawer.SHADOWALIGN shadowAlign;
    public int shadowColor;
    public float radiusShadow;
    public int bgColor;
    public int bgAlpha;
    public int bgRound;
    public int textSpaceOffset;
    public int lineSpaceOffset;
    public TextDrawer.TEXTALIGN textAlign;
    public int horTextGravity;
    public int verTextGravity;
    public int stickerWidth;
    public int stickerHeight;
    public Class<? extends AnimText> animClass;
    public float frameRate;
}
