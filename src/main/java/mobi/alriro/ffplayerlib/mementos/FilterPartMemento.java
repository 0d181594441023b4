/*
 * A serializable holder for a filter part's state: its time span, a length value and two GPU
 * filter types. It has no logic. ProjectDraft writes a list of these and, on restore, gives each
 * one to restoreFromMemento on a new FilterPart.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

/** Saved state of a filter part. */
public class FilterPartMemento extends ObjectMemento {
    private static final long serialVersionUID = 1L;
    private long startTime;
    private long endTime;
    /**
     * Stored as a double next to the long start and end times; it is not derived from them here.
     */
    private double lengthInTime;
    private GPUFilterType filterType;
    private GPUFilterType oriFilterType;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public double getLengthInTime() {
        return lengthInTime;
    }

    public void setLengthInTime(double lengthInTime) {
        this.lengthInTime = lengthInTime;
    }

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
    }

    public GPUFilterType getOriFilterType() {
        return oriFilterType;
    }

    public void setOriFilterType(GPUFilterType oriFilterType) {
        this.oriFilterType = oriFilterType;
    }
}
