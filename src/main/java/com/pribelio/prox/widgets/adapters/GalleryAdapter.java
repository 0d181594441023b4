package com.pribelio.prox.widgets.adapters;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.SeekableVideoSource;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoSource;

/** Base of the gallery's video grid: the taps a cell reports, and thumbnails made off the main thread. */
public abstract class GalleryAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    static final ExecutorService LOADER = Executors.newFixedThreadPool(2);
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    protected GalleryAdapterListener listener;

    public interface GalleryAdapterListener {
        void onPlayVideo(VideoItemInfo videoInfo);

        void onSelet(int position);

        void onVideoCut(int position, VideoItemInfo videoItemInfo);
    }

    public void setListener(GalleryAdapterListener listener) {
        this.listener = listener;
    }

    /** Makes the bitmap on a worker, keeps it in the cache if one is given, and shows it unless the view took another key meanwhile. */
    static void load(ImageView view, String key, Map<String, Bitmap> cache, Callable<Bitmap> maker) {
        LOADER.execute(() -> {
            Bitmap made = null;
            try {
                made = maker.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bitmap bitmap = made;
            MAIN.post(() -> {
                if (cache != null) {
                    cache.put(key, bitmap);
                }
                if (key.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            });
        });
    }

    /** A picked item's first frame (a trimmed video's first kept one) or picture, at most size pixels a side. */
    static Bitmap thumbnail(MediaItemInfo info, int size) {
        VideoSource source;
        int start = 0;
        if (info instanceof VideoItemInfo) {
            SeekableVideoSource video = new SeekableVideoSource();
            video.setPath(info.getPath());
            source = video;
            start = ((VideoItemInfo) info).getStartFrameIndex();
        } else {
            source = new ImageVideoSource(info.getPath());
        }
        try {
            return frame(source, start, size);
        } finally {
            source.release();
        }
    }

    /** The source's frame at the index (a picture's only one), at most size pixels a side; null when unreadable. */
    static Bitmap frame(VideoSource source, int index, int size) {
        if (source instanceof ImageVideoSource) {
            ImageVideoSource image = (ImageVideoSource) source;
            int w = image.getImageWidth();
            int h = image.getImageHeight();
            if (w <= 0 || h <= 0) {
                return null;
            }
            float k = (float) size / Math.max(w, h);
            return image.getThumbnail(Math.max(1, Math.round(w * k)), Math.max(1, Math.round(h * k)));
        }
        VideoGrabber grabber = source.getVideoGrabber();
        if (grabber == null) {
            return null;
        }
        int w = grabber.getFrameWidth();
        int h = grabber.getFrameHeight();
        byte[] pixels = new byte[w * h * 2];
        grabber.seekFrame(index);
        grabber.readFrame(pixels);
        Bitmap full = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        full.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
        float k = Math.min(1f, (float) size / Math.max(w, h));
        Matrix matrix = new Matrix();
        matrix.postScale(k, k);
        matrix.postRotate(grabber.getRotation());
        Bitmap bitmap = Bitmap.createBitmap(full, 0, 0, w, h, matrix, true);
        if (bitmap != full) {
            full.recycle();
        }
        return bitmap;
    }
}
