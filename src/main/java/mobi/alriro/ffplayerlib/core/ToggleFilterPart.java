package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * A filter part that blinks: its effect is on for half of every period and off for the other.
 * While previewing it blinks by the clock; in record mode by the time in the part, so an export
 * shows it in step with the video.
 */
public class ToggleFilterPart extends FilterPart {
    private static final long PERIOD = 500;
    private boolean recordMode;

    public ToggleFilterPart(GPUFilterType type, long startTime, long endTime) {
        super(type, startTime, endTime);
    }

    public void setRecordMode(boolean recordMode) {
        this.recordMode = recordMode;
    }

    /** Whether the effect shows at the project time. */
    public boolean isOn(long time) {
        long t = recordMode ? time - startTime : System.currentTimeMillis();
        return contains(time) && t % PERIOD < PERIOD / 2;
    }
}
