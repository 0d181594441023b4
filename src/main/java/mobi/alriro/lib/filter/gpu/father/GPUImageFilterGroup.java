package mobi.alriro.lib.filter.gpu.father;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** Filters run one after another, each on the output of the one before. */
public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters = new ArrayList<>();

    /** Nulls are left out. */
    public void addFilter(GPUImageFilter filter) {
        if (filter != null) {
            filters.add(filter);
        }
    }

    @Override
    public Bitmap apply(Bitmap source) {
        for (GPUImageFilter filter : filters) {
            source = filter.apply(source);
        }
        return source;
    }
}
