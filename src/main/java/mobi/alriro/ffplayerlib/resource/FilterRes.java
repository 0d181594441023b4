package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;

/** A filter or effect in a menu: the GPU filter it applies and the colour it is shown in. */
public class FilterRes extends WBRes {
    private GPUFilterType gpuFilterType;
    private int color;

    public GPUFilterType getGpuFilterType() {
        return gpuFilterType;
    }

    public void setGpuFilterType(GPUFilterType gpuFilterType) {
        this.gpuFilterType = gpuFilterType;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
