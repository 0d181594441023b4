/*
 * Builds the filmstrip thumbnail for one timeline part with an image or video source, and reports
 * the sizes a timeline uses to lay it out. The constructor converts dp sizes to pixels and calls
 * update. update picks a tile count from the part's duration and queues drawPart on the given
 * executor. drawPart paints that many tiles into one RGB_565 bitmap: the same still image in each
 * tile, or frames sampled evenly across the part. It stores the bitmap in BitmapCache under
 * iconFileName and then calls the listener. getThumbBitmap reads that entry and release removes
 * it.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import data.app.media.cache.BitmapCache;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;

import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.Transition;
import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * 分镜头单元
 */
public class PartShowHandler {
    private Context context;
    private VideoPart videoPart;
    private ExecutorService executorService;

    /**
     * Cache key for the drawn strip. It embeds toString, so handlers whose parts print the same
     * string share one entry.
     */
    private String iconFileName;
    /**
     * These three start in dp. The constructor turns them into pixels, and the thumb size ends up
     * as 80% of the show size.
     */
    private int thumbWidth = 40;
    private int thumbHeight = 50;
    private int transWidth = 40;
    private int showWidth;
    private int showHeight;
    /**
     * Tiles per strip. It may be fractional, in which case the strip's width cuts off the last
     * tile.
     */
    private float thumbCount;
    private boolean isTransition;
    private LoadListener loadListener;

    /**
     * @param context         上下文
     * @param videoPart       photo or video part
     * @param executorService analysis pool
     */
    public PartShowHandler(Context context, VideoPart videoPart, ExecutorService executorService, LoadListener loadListener) {
        this.context = context;
        this.videoPart = videoPart;
        this.executorService = executorService;
        iconFileName = "icons" + this.toString() + "jpg";

        // These conversions must read thumbWidth and thumbHeight while they still hold dp values,
        // because the lines below overwrite them. At density 3 the show size is 120x150 px and a
        // tile is 96x120 px.
        showWidth = ScreenInfoUtil.dpToPx(context, thumbWidth);
        showHeight = ScreenInfoUtil.dpToPx(context, thumbHeight);

        transWidth = ScreenInfoUtil.dpToPx(context, transWidth);
        thumbWidth = Math.round(0.8f * showWidth);
        thumbHeight = Math.round(0.8f * showHeight);

        this.loadListener = loadListener;
        // Runs last because it queues drawing that reads the pixel sizes set above.
        update();
    }

    public int getContentWidth() {
        return (int) (showWidth * thumbCount);
    }

    public int getShowWidth() {
        return showWidth;
    }

    /**
     * 显示的宽度
     *
     * @return width
     */
    public int getWidth() {
        // Adds a 6dp gap and the transition slot to the strip width. At density 3 with 3 tiles
        // this is 360 + 18 + 120 = 498 px.
        return (int) (showWidth * thumbCount + ScreenInfoUtil.dpToPx(context, 6) + transWidth);
    }

    public int getHeight() {
        return showHeight;
    }

    public boolean isTransition() {
        return isTransition;
    }

    public void setTransition(boolean transition) {
        isTransition = transition;
    }

    public float getThumbCount() {
        return thumbCount;
    }

    public Transition getHeadTransition() {
        if (videoPart != null) {
            return videoPart.getHeadTransition();
        }
        return null;
    }

    public int getTransWidth() {
        return transWidth;
    }

    public long getTransTime() {
        Transition transition = videoPart.getHeadTransition();
        // Zero when the part has no head transition.
        return transition != null ? transition.getDuration() : 0;
    }

    /**
     * @return video part
     */
    public VideoPart getVideoPart() {
        return videoPart;
    }

    /**
     * @return thumbnail bitmap
     */
    public Bitmap getThumbBitmap() {
        // drawPart has stored nothing under this key until the queued draw finishes.
        return BitmapCache.get(iconFileName);
    }

    /**
     * release
     */
    public void release() {
        BitmapCache.remove(iconFileName);
    }

    /**
     * @return part length of time in milliseconds
     */
    public double getLengthInTime() {
        return videoPart.getLengthInTime();
    }

    public int getFrameLength() {
        return videoPart.getFrameLength();
    }

    /**
     * @param tc 缩略图个数
     */
    public void setThumbCount(int tc) {
        // Changes only the count; nothing is redrawn, and a later update recomputes the count from
        // the duration.
        thumbCount = tc;
    }

    /**
     * thumbnail draw
     */
    private void drawPart() {
        // Truncates a fractional count: 96 px * 1.2 gives 115 px, so the second tile shows only 19
        // px.
        int dWidth = (int) (thumbWidth * thumbCount);
        Bitmap tmpSnapImage = Bitmap.createBitmap(dWidth, thumbHeight, Bitmap.Config.RGB_565);

        if (videoPart.getVideoSource() instanceof ImageVideoSource) {
            ImageVideoSource imageVideoSource = (ImageVideoSource) videoPart.getVideoSource();
            int w = imageVideoSource.getImageWidth();
            int h = imageVideoSource.getImageHeight();
            // On these early returns nothing is cached and the listener is not called.
            if (w <= 0 || h <= 0) return;

            Bitmap thumb = imageVideoSource.getThumbnail(thumbWidth, thumbHeight);

            if (thumb == null) return;
            int tw = thumb.getWidth();
            int th = thumb.getHeight();

            Canvas canvas = new Canvas(tmpSnapImage);
            float scale;
            // Picks the larger scale so the image covers the whole tile. For a 96x120 tile and a
            // 200x100 image, 0.8 is not greater than 2, so scale = 120/100 = 1.2. The image
            // becomes 240 px wide, is shifted 72 px left and is trimmed by the clip.
            if ((thumbWidth / (float) thumbHeight) > (tw / (float) th)) {
                scale = thumbWidth / (float) tw;
            } else {
                scale = thumbHeight / (float) th;
            }

            // Runs ceil(thumbCount) times, so twice for 1.2, repeating the same image in each
            // tile.
            for (int i = 0; i < thumbCount; i++) {
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);

                matrix.postTranslate(i * thumbWidth + (thumbWidth - tw * scale) / 2f, (thumbHeight - th * scale) / 2f);

                int sc = canvas.save();
                // Clips to tile i so the overflow of a covered image stays out of neighbouring
                // tiles.
                canvas.clipRect(i * thumbWidth, 0, thumbWidth * (i + 1), thumbHeight);
                canvas.drawBitmap(thumb, matrix, null);
                canvas.restoreToCount(sc);
            }

            if (!thumb.isRecycled()) thumb.recycle();

            BitmapCache.put(iconFileName, tmpSnapImage);

            if (loadListener != null) {
                loadListener.loadedFinish();
            }
        } else {
            VideoGrabber videoGrabber = videoPart.getVideoSource().getVideoGrabber();

            if (videoGrabber == null) return;

            int w = videoGrabber.getFrameWidth();
            int h = videoGrabber.getFrameHeight();

            if (w <= 0 || h <= 0) return;

            // Two bytes per pixel match the RGB_565 bitmap that copyPixelsFromBuffer fills.
            byte[] buffer = new byte[w * h * 2];

            Bitmap videoBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

            // Spacing between sampled frames. For 300 frames and 3 tiles it is 100, so frames
            // start, start+100 and start+200 are used.
            int frameNum = (int) (videoPart.getFrameLength() / thumbCount);

            Canvas canvas = new Canvas(tmpSnapImage);
            float scale;

            float tb = thumbWidth / (float) thumbHeight;

            int rotation = videoGrabber.getRotation();
            int draw_w, draw_h;
            // At 90 or 270 degrees the shown frame is the stored one on its side, so width and
            // height swap before the cover scale is chosen.
            if (rotation == 90 || rotation == 270) {
                draw_w = videoBitmap.getHeight();
                draw_h = videoBitmap.getWidth();
            } else {
                draw_w = videoBitmap.getWidth();
                draw_h = videoBitmap.getHeight();
            }
            if (tb > (draw_w / (float) draw_h)) {
                float wh;
                if (rotation == 90 || rotation == 270) {
                    wh = thumbHeight;
                } else {
                    wh = thumbWidth;
                }
                scale = wh / draw_w;
            } else {
                scale = thumbHeight / (float) draw_h;
            }


            for (int i = 0; i < thumbCount; i++) {
                videoGrabber.seekToFrame(videoPart.getStartFrameIndex() + i * frameNum);
                videoGrabber.grabFrame(buffer);

                videoBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(buffer));

                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                // Rotates about the tile centre after scaling; the translate then places the
                // result in tile i.
                matrix.postRotate(rotation, thumbWidth / 2, thumbHeight / 2);

                matrix.postTranslate(i * thumbWidth + (thumbWidth - draw_w * scale) / 2f, (thumbHeight - draw_h * scale) / 2f);

                int sc = canvas.save();
                canvas.clipRect(i * thumbWidth, 0, thumbWidth * (i + 1), thumbHeight);
                canvas.drawBitmap(videoBitmap, matrix, null);
                canvas.restoreToCount(sc);
            }

            // Leaves the grabber at frame 0 once sampling is done.
            videoGrabber.seekToFrame(0);

            if (!videoBitmap.isRecycled()) videoBitmap.recycle();

            BitmapCache.put(iconFileName, tmpSnapImage);

            if (loadListener != null) {
                loadListener.loadedFinish();
            }
        }
    }

    /**
     * update thumbnail bitmap
     */
    public void update() {
        // Length in seconds. A 5 s image maps to 1.6 tiles and a 45 s video to 4.
        double len = videoPart.getLengthInTime() / 1000;

        if (videoPart instanceof ImageVideoPart) {
            if (len <= 2) {
                thumbCount = 0.7f;
            } else if (len <= 4) {
                thumbCount = 1.2f;
            } else if (len <= 6) {
                thumbCount = 1.6f;
            } else if (len <= 8) {
                thumbCount = 2f;
            } else {
                thumbCount = 2.5f;
            }
        } else {
            if (len <= 30) {
                thumbCount = 3f;
            } else if (len <= 60) {
                thumbCount = 4f;
            } else if (len <= 120) {
                thumbCount = 5f;
            } else if (len < 240) {
                thumbCount = 6f;
            } else {
                thumbCount = 8f;
            }
        }

        // With no executor, or a shut-down one, nothing is drawn and the cache entry stays unset.
        // drawPart and the listener run on a pool thread.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    drawPart();
                }
            });
        }
    }

    @Override
    public String toString() {
        return videoPart != null ? videoPart.toString() : "part_show_handler_def";
    }


    /**
     * Called from drawPart on the executor's thread once the strip is cached.
     */
    public interface LoadListener {
        void loadedFinish();
    }
}
