package mobi.alriro.videotracks;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared store of the thumbnail tiles the video tracks draw, keyed by video path and 5 second
 * bucket; it asks for a repaint whenever a thumbnail arrives.
 */
public class RepaintHub {
    private static RepaintHub instance;
    private final List<VideoIcon> icons = new ArrayList<>();
    private Runnable repaintListener;

    public static synchronized RepaintHub getInstance() {
        if (instance == null) {
            instance = new RepaintHub();
        }
        return instance;
    }

    public synchronized List<VideoIcon> getVideoIcons(String videoPath) {
        List<VideoIcon> list = new ArrayList<>();
        for (VideoIcon icon : icons) {
            if (icon.videoPath.equals(videoPath)) {
                list.add(icon);
            }
        }
        return list;
    }

    /**
     * time is a source time in ms, bucketed as VideoTrack buckets its placeholder icons: 12500 ms
     * gives 12 / 5.0 = 2.4, so bucket 2.
     */
    public synchronized VideoIcon getVideoIcon(String videoPath, long time) {
        int index = Math.round(time / 1000 / 5.0f);
        for (VideoIcon icon : icons) {
            if (icon.frameIndex == index && icon.videoPath.equals(videoPath)) {
                return icon;
            }
        }
        return null;
    }

    /**
     * Keeps exactly the icons wanted now, one per path and bucket, reusing those already held.
     * Dropped icons give their bitmaps back to the thumbnail pool.
     */
    public synchronized void loadIcons(List<VideoIcon> wanted) {
        List<VideoIcon> kept = new ArrayList<>();
        for (VideoIcon icon : wanted) {
            if (kept.contains(icon)) {
                continue;
            }
            int i = icons.indexOf(icon);
            kept.add(i < 0 ? icon : icons.get(i));
        }
        for (VideoIcon icon : icons) {
            if (!kept.contains(icon) && icon.bitmap != null) {
                ThumbnailCache.getInstance().releaseBitmap(icon.bitmap);
            }
        }
        icons.clear();
        icons.addAll(kept);
    }

    public synchronized boolean containsIcon(VideoIcon icon) {
        return icons.contains(icon);
    }

    /**
     * Gives the held icon equal to icon the frame's bitmap, unless it already shows one.
     */
    public void setIconBitmap(VideoIcon icon, ThumbnailCache.FrameEntry frame) {
        Bitmap bitmap = frame.loadBitmap();
        Runnable listener;
        synchronized (this) {
            int i = icons.indexOf(icon);
            VideoIcon held = i < 0 ? null : icons.get(i);
            if (held == null || (held.bitmap != null && !held.bitmap.isRecycled())) {
                ThumbnailCache.getInstance().releaseBitmap(bitmap);
                return;
            }
            held.bitmap = bitmap;
            listener = repaintListener;
        }
        if (listener != null) {
            listener.run();
        }
    }

    public void setRepaintListener(Runnable repaintListener) {
        this.repaintListener = repaintListener;
    }

    /**
     * Drops every icon and the shared instance, as ThumbnailCache.release does.
     */
    public synchronized void release() {
        icons.clear();
        repaintListener = null;
        instance = null;
    }

    /**
     * One thumbnail tile: a video path and a 5 second bucket, with its bitmap once loaded.
     */
    public static class VideoIcon {
        private final String videoPath;
        public int frameIndex;
        public Bitmap bitmap;

        public VideoIcon(String videoPath, int frameIndex) {
            this.videoPath = videoPath;
            this.frameIndex = frameIndex;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof VideoIcon && ((VideoIcon) o).frameIndex == frameIndex
                    && ((VideoIcon) o).videoPath.equals(videoPath);
        }

        @Override
        public int hashCode() {
            return videoPath.hashCode() * 31 + frameIndex;
        }
    }
}
