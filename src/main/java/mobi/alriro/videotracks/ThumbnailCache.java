/*
 * Produces and caches fixed-size video thumbnails for a timeline. requestFrame queues work on one
 * background thread. A hit in the in-memory entry list is returned at once. Otherwise renderFrame
 * seeks the source's grabber, reads a YUV frame and downsizes it with libyuv. It then draws the
 * frame cropped and rotated into a pooled RGB_565 bitmap, and writes that thumbnail as I420 bytes
 * to a file named by an MD5 of the path and time. FrameEntry.loadBitmap can later rebuild the
 * picture from that file, and release tears down the whole singleton.
 */
package mobi.alriro.videotracks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.TextUtils;

import com.libyuv.util.YuvUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.PlayerConstants;

/**
 * Description:视频缩略图缓存类
 */

public class ThumbnailCache {
    private VideoSource source;
    private ExecutorService executor;
    /**
     * Thumbnails already rendered, matched by source path and frame index.
     */
    private final List<FrameEntry> entries;
    private final List<Bitmap> bitmapPool;  // 用于存储可复用的Bitmap
    private final List<Bitmap> inUseBitmaps;  // 用于记录当前正在使用的Bitmap
    /**
     * Y, U and V planes for one source frame, sized from the line stride in setVideoSource; they
     * stay null when stride times height is not positive, and renderFrame then returns null.
     */
    private byte[][] yuvPlanes;
    /**
     * Staging image holding the downscaled frame at scaledWidth by scaledHeight before it is drawn
     * through the matrix onto a thumbnail; it is replaced whenever the source changes.
     */
    private Bitmap frameBitmap;
    private int thumbWidth = 63;
    private int thumbHeight = 53;
    private int videoWidth;
    private int videoHeight;
    /**
     * Size the libyuv step scales each source frame to, computed in setVideoSource.
     */
    private int scaledWidth;
    private int scaledHeight;
    /**
     * Bytes per row of the source Y plane, used both to size the planes and as the stride passed
     * to compressI420.
     */
    private int yuvStride;
    /**
     * Set by release; once true, renderFrame returns null for any request still queued.
     */
    private boolean released;
    /**
     * Created lazily by getInstance; release sets it back to null so the next getInstance builds a
     * fresh cache.
     */
    private static ThumbnailCache instance;

    /**
     * Thumbnail-sized scratch buffers for writing a rendered thumbnail to disk; renderFrame also
     * locks on them while they are filled.
     */
    private byte[] i420Out, rgbaOut;
    /**
     * Matching scratch buffers for FrameEntry.loadBitmap; every entry shares them, so their
     * monitors make loads run one at a time.
     */
    private byte[] i420In, rgbaIn;
    /**
     * Hold the scaled frame as I420 and then as RGB_565 pixels; setVideoSource reallocates them at
     * the scaled size for each new source.
     */
    private byte[] i420Buffer;
    private byte[] rgb565Buffer;

    /**
     * Thumbnail size is read once here, so a later VideoTracksConfig.setThumbSize only takes
     * effect after release and a new getInstance.
     */
    private ThumbnailCache() {
        thumbWidth = VideoTracksConfig.getThumbWidth();
        thumbHeight = VideoTracksConfig.getThumbHeight();
        executor = Executors.newSingleThreadExecutor();
        entries = Collections.synchronizedList(new ArrayList<FrameEntry>());
        // 初始化Bitmap池
        bitmapPool = Collections.synchronizedList(new ArrayList<Bitmap>());
        inUseBitmaps = Collections.synchronizedList(new ArrayList<Bitmap>());

        // An I420 image needs 1.5 bytes per pixel, a full Y plane plus quarter-size U and V; for
        // 63 by 53 that is round(10017 / 2) = 5009 bytes.
        i420Out = new byte[Math.round(thumbWidth * thumbHeight * 3 / 2F)];
        rgbaOut = new byte[thumbWidth * thumbHeight * 4];
        i420In = new byte[Math.round(thumbWidth * thumbHeight * 3 / 2F)];
        rgbaIn = new byte[thumbWidth * thumbHeight * 4];
    }

    // 从Bitmap池中获取一个Bitmap，如果池为空则创建一个新的Bitmap
    private Bitmap obtainBitmap() {
        // 如果池中有可用的Bitmap并且没有被使用，则返回
        synchronized (bitmapPool) {
            // Locks are taken in the order pool, in-use list, then a bitmap's own monitor, the
            // same order the trim step below uses. A bitmap is free when it is in the pool but not
            // in the in-use list, and the first free one is marked and returned.
            Iterator<Bitmap> iterator = bitmapPool.iterator();
            while (iterator.hasNext()) {
                Bitmap bitmap = iterator.next();
                synchronized (inUseBitmaps) {
                    if (bitmap != null && !bitmap.isRecycled()) {  // 确保Bitmap有效
                        if (!inUseBitmaps.contains(bitmap)) {
                            inUseBitmaps.add(bitmap); // 将此Bitmap标记为正在使用
                            return bitmap;
                        }
                    } else {
                        // Recycled entries, including those recycled by an earlier trim, are
                        // dropped from the pool here.
                        iterator.remove(); // 移除无效的 Bitmap
                        inUseBitmaps.remove(bitmap); // 从使用列表中移除无效的Bitmap
                    }
                }
            }
        }

        // 如果池中有超过一定数量的 Bitmap
        if(bitmapPool.size()>30) {
            // Trimming runs only when no free bitmap was found. It recycles the free bitmaps among
            // all but the newest 12, leaving bitmaps marked in use. For example, with 35 pooled
            // bitmaps the free ones among the first 23 are recycled. Anyone drawing into a pooled
            // bitmap must check isRecycled under its monitor.
            synchronized (bitmapPool) {
                List<Bitmap> bitmapsToRemove = new ArrayList<>();
                // 取出除最后 12 个之外的所有元素
                for (int i = 0; i < bitmapPool.size() - 12; i++) {
                    Bitmap candidate = bitmapPool.get(i);
                    if (!inUseBitmaps.contains(candidate)) {
                        bitmapsToRemove.add(candidate);
                    }
                }

                // 回收这些 Bitmap 并取消其使用标记
                synchronized (inUseBitmaps) {
                    for (Bitmap bitmap : bitmapsToRemove) {
                        if (bitmap != null) {
                            synchronized (bitmap) { // 避免与正在进行的绘制冲突
                                if (!bitmap.isRecycled()) {
                                    bitmap.recycle();  // 回收 Bitmap
                                }
                            }
                        }
                        // Recycled bitmaps stay in bitmapPool after this; the scan at the top of
                        // the next call removes them.
                        inUseBitmaps.remove(bitmap); // 从使用列表中移除 Bitmap
                    }
                }
            }
        }

        // 如果池中没有空闲 Bitmap，则创建一个新的
        Bitmap newBitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.RGB_565);
        // The new bitmap is added after any trim, so it is among the newest entries and survives
        // that pass.
        bitmapPool.add(newBitmap);  // 将新创建的Bitmap加入池中
        inUseBitmaps.add(newBitmap); // 将新创建的Bitmap标记为正在使用
        return newBitmap;
    }

    public static ThumbnailCache getInstance(){
        if(instance == null){
            instance = new ThumbnailCache();
        }
        return instance;
    }

    // 标记一个Bitmap为可用，当它不再被使用时将它放回池中
    public void releaseBitmap(Bitmap bitmap) {
        // Only clears the in-use mark; the bitmap stays in the pool and the next obtainBitmap can
        // hand it out again. A bitmap not marked in use is ignored.
        synchronized (inUseBitmaps) {
            if (inUseBitmaps.contains(bitmap)) {
                inUseBitmaps.remove(bitmap);  // 将Bitmap标记为未使用
            }
        }
    }

    /**
     * Runs under the same monitor as renderFrame, so it waits for a frame being drawn to finish.
     * Tasks already queued still run after shutdown but get null from renderFrame and never call
     * back, and later requestFrame calls find a null executor and do nothing.
     */
    public synchronized void release() {
        released = true;
        entries.clear();
        yuvPlanes = null;

        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
            frameBitmap = null;
        }

        if (executor != null) {
            executor.shutdown();
            executor = null;
        }

        synchronized (bitmapPool) {
            // 清空Bitmap池并回收所有Bitmap
            for (Bitmap bitmap : bitmapPool) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmapPool.clear();  // 清空Bitmap池
        }

        synchronized (inUseBitmaps) {
            inUseBitmaps.clear(); // 清空使用中的Bitmap
        }

        // Clearing the singleton makes the next getInstance build a new cache; cached files are
        // deleted on a separate thread so this call does not wait on disk I/O.
        instance = null;
        new Thread(() -> clearDirectory(getCacheDirectory())).start();
    }

    /**
     * The callback runs on the executor thread, not the caller's. Frame index 3 means the frame at
     * 3 × 1000 × 5 = 15000 ms. When rendering fails the callback is never called.
     */
    public void requestFrame(final VideoPart part, final int frameIndex, final FrameCallback callback){
        ExecutorService executor = this.executor;
        if(executor != null)
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A synchronized list still has to be locked by hand while it is iterated, so the
                // cache check holds the monitor of entries.
                synchronized (entries){
                    for (FrameEntry e : entries) {
                        if(e.matches(part.getVideoSource().getPath(),frameIndex)){
                            callback.onFrameReady(e);
                            return;
                        }
                    }
                }

                long second = frameIndex * 1000 * 5;

                FrameEntry entry = renderFrame(part,second);
                if(entry == null){
                    return;
                }

                // A fresh entry still carries its bitmap; the first loadBitmap hands that out, and
                // later calls reread the file.
                entries.add(entry);
                callback.onFrameReady(entry);
            }
        });
    }

    /**
     * Returns null when released, when a non-image source has no grabber, when frameBitmap or a
     * plane is missing, or when the pooled bitmap has been recycled. The returned entry's bitmap
     * stays marked in use until releaseBitmap.
     */
    private synchronized FrameEntry renderFrame(VideoPart videoPart, long second){
        if(released){
            return null;
        }
        // Switching sources reallocates the planes, the scaled size and frameBitmap, so requests
        // that alternate between sources cause one switch per change.
        if (source != videoPart.getVideoSource()) {
            setVideoSource(videoPart.getVideoSource());
        }

        if (frameBitmap == null || frameBitmap.isRecycled()) {
            return null;
        }

        int vw = frameBitmap.getWidth();
        int vh = frameBitmap.getHeight();
        VideoGrabber vg = null;
        int vr = 0;
        if (!(source instanceof ImageVideoSource)) {
            vg = source.getVideoGrabber();
            if (vg == null) {
                return null;
            }
            vr = vg.getRotate();
            // For quarter-turn rotations the width and height are swapped so the scale is computed
            // from the upright frame.
            if (vr == 90 || vr == 270) {
                vw = frameBitmap.getHeight();
                vh = frameBitmap.getWidth();
            }
        }
        Bitmap bitmap = obtainBitmap();
        if (bitmap == null) {
            return null;
        }
        synchronized (bitmap) {
            if (bitmap.isRecycled()) {
                return null;
            }

            // Divides the requested time by the source's frame duration to get the frame number
            // for seekFrame, so both must be in the same unit; 15000 over 40 gives 375.
            int sample = (int)Math.round(second/videoPart.getVideoSource().getFrameDuration());

            Canvas canvas = new Canvas(bitmap);
            // Clears pixels left over from the pooled bitmap's previous use.
            canvas.drawColor(Color.BLACK);
            float scale;
            float scaleWidth;
            float scaleHeight;
            float scaleVideoWidth;
            float scaleVideoHeight;
            Matrix matrix;
            matrix = new Matrix();
            // Scales the shorter frame side to the longer thumbnail side, so the image covers the
            // thumbnail on both axes and the overflow is cropped.
            scale = (float) Math.max(thumbWidth, thumbHeight) / Math.min(vw, vh);
            scaleWidth = vw * scale;
            scaleHeight = vh * scale;
            scaleVideoWidth = frameBitmap.getWidth() * scale;
            scaleVideoHeight = frameBitmap.getHeight() * scale;
            matrix.setScale(scale, scale);
            if (vr == 90 || vr == 270 || vr == 180) {
                matrix.postRotate(vr, scaleVideoWidth / 2, scaleVideoHeight / 2);
                // For 90, 180 and 270 degrees the frame is rotated about the scaled frame's
                // center, then shifted so that center moves to x = scaled height / 2 and y =
                // thumbHeight / 2.
                matrix.postTranslate(-(scaleVideoWidth / 2 - scaleVideoHeight / 2), -(scaleVideoHeight - thumbHeight) / 2F);
            } else {
                matrix.postRotate(vr, thumbWidth / 2F, thumbHeight / 2F);
                // The scaled image is centered on the thumbnail: a 63 by 53 thumbnail and a 112 by
                // 63 frame give scale 63 / 63 = 1 and offsets (63 - 112) / 2 = -24.5 and (53 - 63)
                // / 2 = -5.
                matrix.postTranslate((thumbWidth - scaleWidth) / 2F, (thumbHeight - scaleHeight) / 2F);
            }
            // Image sources have no grabber and are read without seeking.
            if (!(source instanceof ImageVideoSource)) {
                vg.seekFrame(sample);
            }

            if (yuvPlanes[0] == null || yuvPlanes[1] == null || yuvPlanes[2] == null) {
                return null;
            }

            if (source instanceof ImageVideoSource) {
                source.readYuvFrame(yuvPlanes);
            } else {
                vg.readYuvFrame(yuvPlanes);
            }

            String sourcePath = videoPart.getVideoSource().getPath();
            // The name is the MD5 of the path joined with the millisecond time, so each source and
            // time maps to one file and a repeat render overwrites it.
            String fileName = md5Hex(sourcePath+second);

            // Dividing the time back by 1000 and by 5 recovers the frame index used in
            // requestFrame, which is what matches() compares.
            FrameEntry entry = new FrameEntry(sourcePath,fileName, Math.round(second / 1000/5));

            // Downscales the source planes, read with their row stride, to scaledWidth by
            // scaledHeight in one step.
            YuvUtil.compressI420(
                    yuvPlanes[0], yuvPlanes[1], yuvPlanes[2], yuvStride, videoHeight,
                    i420Buffer, scaledWidth, scaledHeight, 0);

            YuvUtil.I420Torgb565(i420Buffer, rgb565Buffer, scaledWidth, scaledHeight);

            ByteBuffer buffer = ByteBuffer.wrap(rgb565Buffer);
            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                // The monitor of frameBitmap guards the shared staging image while its pixels are
                // replaced and drawn.
                synchronized (frameBitmap){
                    frameBitmap.copyPixelsFromBuffer(buffer);
                    canvas.drawBitmap(frameBitmap, matrix, null);

                    synchronized (i420Out){
                        synchronized (rgbaOut){
                            // The thumbnail is converted back to I420 using its real row bytes and
                            // written to the cache directory; a write failure is only logged and
                            // the entry is still returned with its bitmap.
                            bitmap.copyPixelsToBuffer(ByteBuffer.wrap(rgbaOut));
                            YuvUtil.rgb565ToI420(rgbaOut,
                                    i420Out,
                                    bitmap.getRowBytes(), thumbWidth, thumbHeight);
                            String path = getCacheDirectory() + "/"+fileName;
                            try (FileOutputStream outStream = new FileOutputStream(path)) {
                                outStream.write(i420Out);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            entry.setBitmap(bitmap);
            return entry;
        }
    }

    /**
     * Deletes the entries directly inside the directory without descending, so a subdirectory goes
     * only if it is empty; returns false only when the directory does not exist.
     */
    private boolean clearDirectory(String dirPath) {
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) return false;
        String[] filePaths = dirFile.list();
        for (String s : filePaths) {
            if (!TextUtils.isEmpty(s)) new File(dirPath, s).delete();
        }
        return true;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    /**
     * Reached from renderFrame under the cache monitor. The previous source's grabber is first
     * seeked back to frame 0.
     */
    private synchronized void setVideoSource(VideoSource source){
        if(this.source != null && this.source.getVideoGrabber() != null){
            this.source.getVideoGrabber().seekFrame(0);
        }
        this.source = source;
        videoWidth = source.getWidth();
        videoHeight = source.getHeight();

        yuvStride = source.getLineSize();
        yuvPlanes = new byte[3][];
        // The Y plane is stride × height and U and V are a quarter of that each; stride 1920 and
        // height 1080 give 2,073,600 and 518,400 bytes.
        int size = yuvStride * videoHeight;
        if (size > 0) {
            try {
                yuvPlanes[0] = new byte[size];
                yuvPlanes[1] = new byte[Math.round(size / 4F)];
                yuvPlanes[2] = new byte[Math.round(size / 4F)];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
            frameBitmap = null;
        }

        int minSide = Math.min(videoWidth, videoHeight);
        // An integer divisor that brings the short side near one thumbnail width: a 1920 by 1080
        // video with a 189-pixel thumbnail width gives 1080 / 189 = 5 and a 384 by 216 frame. A
        // short side below the thumbnail width gives a divisor of 1.
        int sample = minSide / this.thumbWidth;
        if (sample <= 0) {
            sample = 1;
        }
        scaledWidth = videoWidth / sample;
        scaledHeight = videoHeight / sample;

        // Small and medium screens shrink the result to 50 or 70 percent, and both sides are then
        // kept at least 20 pixels.
        if (VideoTracksConfig.isMediumScreen) {
            scaledWidth = (int) (scaledWidth * 0.7F);
            scaledHeight = (int) (scaledHeight * 0.7F);
        } else if (VideoTracksConfig.isSmallScreen) {
            scaledWidth = (int) (scaledWidth * 0.5F);
            scaledHeight = (int) (scaledHeight * 0.5F);
        }

        if (scaledWidth < 20) {
            scaledWidth = 20;
        }

        if (scaledHeight < 20) {
            scaledHeight = 20;
        }

        i420Buffer = new byte[Math.round(scaledWidth * scaledHeight * 3 / 2F)];
        rgb565Buffer = new byte[scaledWidth * scaledHeight * 4];
        // The size of frameBitmap sets vw and vh in renderFrame, so the drawing scale follows this
        // scaled size.
        frameBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.RGB_565);

    }

    public String getCacheDirectory() {
        // The directory is resolved on every call and created when absent; renderFrame, loadBitmap
        // and release all build file paths from it.
        File fileDir = new File(Environment.getExternalStorageDirectory()
                .getPath()
                + "/"
                + PlayerConstants.appFolderName
                + "/.tmpb/");
        // 如果目录不存在则创建目录
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir.getAbsolutePath();
    }

    /**
     * Returns 32 lowercase hex digits, padding each byte to two digits (0x0A gives 0a); empty
     * input or a missing MD5 algorithm gives an empty string. The bytes hashed use the platform
     * default charset.
     */
    public String md5Hex(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(s.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte aDigest : digest) {
                String hex = Integer.toHexString(aDigest & 0xFF);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                hexString.append(hex);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Invoked on the cache's executor thread with either a cached or a freshly rendered entry.
     */
    public interface FrameCallback{
        void onFrameReady(FrameEntry entry);
    }

    /**
     * An inner class, so each entry reaches its cache's directory, thumbnail size, scratch buffers
     * and bitmap pool.
     */
    public class FrameEntry{
        private Bitmap bitmap;
        private String fileName;
        private String sourcePath;
        private int frameIndex;
        public FrameEntry(String sourcePath,String fileName,int frameIndex){
            this.frameIndex = frameIndex;
            this.sourcePath = sourcePath;
            this.fileName = fileName;
        }

        /**
         * frameIndex here is in the same units as requestFrame's index, one step per 5000 ms.
         */
        public boolean matches(String sourcePath,int frameIndex){
            return this.sourcePath.equals(sourcePath) && this.frameIndex == frameIndex;
        }

        /**
         * Returns the in-memory bitmap once and then clears it, so every later call rebuilds the
         * image from the cached I420 file into a pooled bitmap. A missing or unreadable file gives
         * null. A pooled bitmap handed out stays marked in use until releaseBitmap.
         */
        public Bitmap loadBitmap(){
            Bitmap result = null;
            if (bitmap != null) {
                result = bitmap;
            } else {
                String filePath = getCacheDirectory() + "/" + fileName;
                synchronized (i420In) {
                    try (FileInputStream fileInputStream = new FileInputStream(filePath)) {
                        fileInputStream.read(i420In);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }

                    synchronized (rgbaIn){
                        // The file is read as one thumbWidth by thumbHeight I420 image, the size
                        // renderFrame writes.
                        YuvUtil.I420Torgb565(i420In,
                                rgbaIn,
                                thumbWidth, thumbHeight);

                        ByteBuffer buffer = ByteBuffer.wrap(rgbaIn);
                        // 使用bitmapPool来获取Bitmap
                        Bitmap bitmap = obtainBitmap();
                        if (bitmap != null) {
                            synchronized (bitmap) {
                                if (!bitmap.isRecycled()) {
                                    bitmap.copyPixelsFromBuffer(buffer);
                                }
                            }
                        }
                        result = bitmap;
                    }
                }
            }

            //需要主动释放这个数据，否则内存不够
            bitmap = null;
            return result;
        }

        public String getSourcePath() {
            return sourcePath;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public int getFrameIndex() {
            return frameIndex;
        }
    }
}
