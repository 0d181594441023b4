package mobi.alriro.ffplayerlib.mementos;

/** The kinds of transition; NONE is no transition. */
public enum VideoTransitionType {
    NONE, FADE, GRADIENT_BLACK, GRADIENT_WHITE, WIPE_UP, WIPE_DOWN, WIPE_LEFT, WIPE_RIGHT,
    SLIDE_UP, SLIDE_DOWN, SLIDE_LEFT, SLIDE_RIGHT, CROSS_ZOOM, ROTATE_SCALE, MOSAIC,
    DIRECTION_ALWARP, COLOUR_DISTANCE
}
