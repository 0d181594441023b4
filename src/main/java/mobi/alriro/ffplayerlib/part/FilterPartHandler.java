package mobi.alriro.ffplayerlib.part;

import android.content.Context;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * Paints effects over time while the video plays: a part being recorded follows the playhead,
 * and at every tick the listener is told which effect shows (the last added part covering the
 * time, or none).
 */
public class FilterPartHandler {
    /** Told the effect to show whenever it changes. */
    public interface FilterHandlerListener {
        void onShowFilter(GPUFilterType type);
    }

    private final VideoProject project;
    private FilterHandlerListener listener;
    private GPUFilterType filterType = GPUFilterType.NOFILTER;
    private GPUFilterType shown;
    private FilterPart nowFilterPart;
    private int canvasHeight;

    public FilterPartHandler(VideoProject project, Context context) {
        this.project = project;
    }

    public void setFilterHandlerListener(FilterHandlerListener listener) {
        this.listener = listener;
    }

    public void setFilterType(GPUFilterType type) {
        this.filterType = type;
    }

    public void setCanvasHeight(int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    /** Starts painting the effect at the time; the part grows with the playhead. */
    public FilterPart createFilterPart(GPUFilterType type, long startTime, long duration) {
        filterType = type;
        nowFilterPart = new FilterPart(type, startTime, startTime + duration);
        project.addFilterPart(nowFilterPart);
        return nowFilterPart;
    }

    public FilterPart getNowFilterPart() {
        return nowFilterPart;
    }

    /** The part being painted; null stops painting. */
    public void changeFilterPart(FilterPart part) {
        nowFilterPart = part;
    }

    public void playTime(long time) {
        if (nowFilterPart != null && time > nowFilterPart.getEndTime()) {
            nowFilterPart.setEndTime(time);
        }
        GPUFilterType type = GPUFilterType.NOFILTER;
        for (FilterPart part : project.getFilterParts()) {
            if (part.contains(time)) {
                type = part.getFilterType();
            }
        }
        if (type != shown) {
            shown = type;
            if (listener != null) {
                listener.onShowFilter(type);
            }
        }
    }
}
