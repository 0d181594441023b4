package mobi.alriro.ffplayerlib.part;

import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/** The filter a part is shown with: a filter type, built into a filter when needed. */
public class VideoPartFilters {
    private GPUFilterType filterType = GPUFilterType.NOFILTER;
    private GPUImageFilter videoFilter;

    public void setFilterType(GPUFilterType type) {
        filterType = type;
        videoFilter = null;
    }

    public GPUFilterType getFilterType() {
        return filterType;
    }

    /** Builds the filter of the type. */
    public void buildFilters() {
        videoFilter = GPUFilterFactory.createFilterForType(null, filterType);
    }

    /** The filter, built first when it is not yet. */
    public GPUImageFilter getVideoFilter() {
        if (videoFilter == null) {
            buildFilters();
        }
        return videoFilter;
    }
}
