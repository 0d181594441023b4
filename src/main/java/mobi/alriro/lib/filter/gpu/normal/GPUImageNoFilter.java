package mobi.alriro.lib.filter.gpu.normal;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/** Shows the frame as it is. */
public class GPUImageNoFilter extends GPUImageFilter {
}
