package mobi.alriro.lib.instatextview.text;

/** Text drawing settings: the alignment of lines and the direction of the text shadow. */
public class TextDrawer {
    public enum TEXTALIGN {
        LEFT, CENTER, RIGHT
    }

    /** NONE (no shadow) first, then the eight directions clockwise from the upper left. */
    public enum SHADOWALIGN {
        NONE, LEFT_TOP, TOP, RIGHT_TOP, RIGHT, RIGHT_BOTTOM, BOTTOM, LEFT_BOTTOM, LEFT
    }
}
