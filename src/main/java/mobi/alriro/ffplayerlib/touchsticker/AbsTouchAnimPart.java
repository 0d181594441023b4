/*
 * Holds a touch animation's time range and the touches recorded within it, in the order touch was
 * called. TouchAnimView creates a part, appends a touch for each finger event while recording, and
 * draws touches near the play time. A clone gets its own list, so later edits to either copy stay
 * separate.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.TimedPart;

/** A touch animation: the touches recorded over its time range, which its drawing follows. */
public abstract class AbsTouchAnimPart implements TimedPart, Cloneable {
    /** One recorded touch. */
    protected static class Touch {
        public final float x;
        public final float y;
        public final long time;

        /**
         * In TouchAnimView, x and y are fractions of the view's width and height, and time is the
         * play time in the view's units.
         */
        Touch(float x, float y, long time) {
            this.x = x;
            this.y = y;
            this.time = time;
        }
    }

    protected long startTime;
    protected long endTime;
    /**
     * No sorting or de-duplication happens here, so repeated touches at one time all stay;
     * clearAnimTouchData empties the list but keeps the time range.
     */
    protected List<Touch> touches = new ArrayList<>();

    public void touch(float x, float y, long time) {
        touches.add(new Touch(x, y, time));
    }

    public void clearAnimTouchData() {
        touches.clear();
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public AbsTouchAnimPart clone() {
        try {
            AbsTouchAnimPart part = (AbsTouchAnimPart) super.clone();
            // super.clone would share this list, so touches added to the clone would also appear
            // in the original; the Touch objects themselves have only final fields.
            part.touches = new ArrayList<>(touches);
            return part;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here.
            throw new AssertionError(e);
        }
    }
}
