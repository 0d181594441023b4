/*
 * Pairs a transition kind with its menu icons and makes identity depend on the kind alone, so two
 * entries with different names or icons but the same kind are equal and hash alike.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import lib.bitmap.asset.util.ImageAssetLoader;
import mobi.alriro.ffplayerlib.mementos.VideoTransitionType;
import mobi.alriro.lib.resource.WBRes;

/** A transition in the menu: its kind and its normal and selected icons. Equal by kind. */
public class TransRes extends WBRes {
    private VideoTransitionType videoTransType = VideoTransitionType.NONE;
    private String selectedIconPath;

    public VideoTransitionType getVideoTransType() {
        return videoTransType;
    }

    public void setVideoTransType(VideoTransitionType videoTransType) {
        this.videoTransType = videoTransType;
    }

    public String getSelectedIconPath() {
        return selectedIconPath;
    }

    public void setSelectedIconPath(String selectedIconPath) {
        this.selectedIconPath = selectedIconPath;
    }

    public Bitmap getSelectedIcon() {
        return ImageAssetLoader.loadAssetBitmap(getResources(), selectedIconPath);
    }

    /**
     * Chosen at compile time when the argument's static type is TransRes; a null argument gives
     * false.
     */
    public boolean equals(TransRes other) {
        return other != null && other.videoTransType == videoTransType;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TransRes && equals((TransRes) other);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the kind, which starts as NONE.
        return videoTransType.hashCode();
    }
}
