package mobi.alriro.ffplayerlib.core;

import android.content.Context;
import android.graphics.Bitmap;

import lib.bitmap.asset.util.ImageAssetLoader;
import mobi.alriro.ffplayerlib.mementos.VideoTransitionType;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;

/**
 * A transition across the cut between two video parts; one instance is shared by the head of the
 * second part and the end of the first. It blends over its duration at the start of the second part.
 */
public class Transition {
    public static final long DEFAULT_DURATION = 1000;

    private final VideoTransitionType transitionType;
    private String iconFileName;
    private String iconPath;
    private GPUImageTransitionFilter transitionFilter;

    public Transition(VideoTransitionType type) {
        this.transitionType = type;
    }

    public VideoTransitionType getTransitionType() {
        return transitionType;
    }

    /** The numeric id of the type that the renderer selects its blend with. */
    public int getType() {
        return transitionType.ordinal();
    }

    public long getDuration() {
        return DEFAULT_DURATION;
    }

    /** The blend the exporters draw it with; one for the transition's life. */
    public synchronized GPUImageTransitionFilter getTransitionFilter() {
        if (transitionFilter == null) {
            transitionFilter = new GPUImageTransitionFilter(getType(), getDuration());
        }
        return transitionFilter;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public Bitmap getIconBitmap(Context context) {
        return ImageAssetLoader.loadAssetBitmap(context.getResources(), iconFileName);
    }

    public Bitmap getSelectedIconBitmap(Context context) {
        return ImageAssetLoader.loadAssetBitmap(context.getResources(), iconPath);
    }
}
