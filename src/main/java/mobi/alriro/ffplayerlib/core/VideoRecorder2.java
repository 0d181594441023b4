/*
 * Renders a video project into an output file using two threads. The encode thread walks the
 * project's video parts in order. For each part it reads source frames, mirrors or flips them,
 * fits them onto an output canvas over a background, and passes a pixel copy to the write thread
 * through a one-slot queue. Between frames it also drives the attached audio sources and queues
 * audio writes. The write thread feeds frames and audio to the FFmpeg recorder until an end
 * message arrives, then releases the recorder, rewinds the sources and reports the outcome through
 * the listener on the handler's thread. The constructor prepares sizes, buffers and the recorder,
 * and start then launches both threads.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Process;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import imagekit.core.util.bitmap.BitmapScaler;
import imagekit.core.util.filter.blur.impl.BlurProcessor;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.PlayerConstants;
import mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes;
import mobi.alriro.ffplayerlib.resource.BlendFilterRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.lib.resource.WBImageRes;

public class VideoRecorder2 extends RecorderBase {
    RecordListener callback;
    private FFmpegFrameRecorder recorder;
    /**
     * Read by the encode loop, the audio sync loop and finishRecording on different threads.
     * stop() and a failed write clear it, and finishRecording treats it being false already as a
     * cancelled recording.
     */
    private volatile boolean running;
    /**
     * Set by either thread when encoding or writing throws; it makes finishRecording delete the
     * output and call onError.
     */
    private volatile boolean failed;
    private int frameRate;
    /**
     * Milliseconds per frame of the first part's source, added to elapsedTime after each encoded
     * frame; at 25 fps it is 40.
     */
    private double frameDurationMs;
    /**
     * Raw pixels of one source frame: 4 bytes per pixel for an ImageVideoSource and 2 otherwise,
     * reallocated whenever the part's source changes.
     */
    private byte[] pixelBytes;
    /**
     * Audio clock: each part resets it to elapsedTime times 1000, and each audio message adds
     * timePerFrame times 1000; syncAudioUntil compares it, divided by 1000, with its target.
     */
    private long timestampMs;
    private ByteBuffer pixelBuffer;
    private Bitmap frameBitmap;
    /**
     * Source duration divided by its frame count. It stays 0 when that count is not positive, and
     * then the audio clock never moves.
     */
    private double timePerFrame;
    private Handler handler = new Handler();
    private Bitmap backgroundBitmap;
    /**
     * Source seen on the previous audio sync pass, so that a change of source triggers exactly one
     * reset.
     */
    private VideoSource lastSource = null;
    private VideoSource videoSource;
    private Thread encodeThread;
    /**
     * Output pixels at 2 bytes per pixel, sized for RGB_565; the array also serves as the lock
     * while a frame is copied out of it.
     */
    private byte[] frameBytes;
    Canvas canvas;
    public static class FrameMessage {
        //1:视频帧 2:写音频 3:结束 4:暂停并重置videoSource
        public int type = 3;
        /**
         * Pixel copy for a type 1 message; null for the other types.
         */
        public byte[] data;
        /**
         * Frame position, passed rounded to recordFrame; it grows by the frame rate ratio per
         * frame, not by elapsed time.
         */
        public double timestamp;

    }

    private BlockingQueue<FrameMessage> messageQueue;
    private Thread writeThread;

    private VideoPart currentPart;

    public VideoRecorder2(VideoProject project) {
        this.project = project;
        initRecorder();

        // Capacity 1 makes every put block until the write thread has taken the previous message.
        // The encode thread therefore runs at most one message ahead, and frames, audio writes and
        // flushes reach the recorder in the order it queued them.
        messageQueue = new LinkedBlockingDeque<>(1);
    }

    private Paint paint;
    //当前合成blend
    private BlendFilterRes blendFilter;

    /**
     * Runs on the encode thread. For each part in order it produces partTotalFrames frames unless
     * running is cleared, then syncs audio to the end of the part, and at the end it queues type 3
     * so the write thread finishes.
     */
    private void encodeVideoFrames() {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.start();
                }
            });
        }
        if (VideoProject.logger != null) {
            VideoProject.logger.log("Share", "recorder thread", "iniData");
        }
        // Both clocks restart at zero: elapsedTime sums frame durations in milliseconds, and
        // currentTime sums recorder frame positions.
        elapsedTime = 0.0;
        double currentTime = 0.0;
        int frameCountTotal = 0;
        for (VideoPart part : project.getVideoParts()) {
            currentPart = part;
            //重新获取videoSource;
            //生成不一样大小的bitmap;
            if (videoSource != currentPart.getVideoSource()) {
                //换 video时复位时间
                if (videoSource != null) {
                    // The outgoing source is rewound to frame 0 before the next part's source
                    // takes over.
                    videoSource.seekFrame(0);
                    videoSource.setBaseFrame(0);
                }
                videoSource = currentPart.getVideoSource();
                //实例化 pixelBytes
                int sourceWidth = videoSource.getWidth();
                int sourceHeight = videoSource.getHeight();

                if (videoSource instanceof ImageVideoSource) { //图片
                    pixelBytes = new byte[sourceWidth * sourceHeight * 4];
                } else {
                    pixelBytes = new byte[sourceWidth * sourceHeight * 2];
                }
                //实例化 frameBitmap
                frameBitmap = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.RGB_565);

            }
            //设置过滤器
            applyFilter(currentPart.getVideoPartFilters().getVideoFilter());
            //调整时间
            videoSource.seekFrame(part.getStartFrameIndex());
            // Both the read position and the base frame move to the part's first frame.
            videoSource.setBaseFrame(part.getStartFrameIndex());
            int totalFrames = project.getFrameCount();
            int partTotalFrames = currentPart.getFrameLength();
            // Example: a recorder at 30 fps and a part at 15 fps give 2, so each frame of that
            // part moves the frame position by two.
            float timeStep = frameRate / currentPart.getFrameRate();
            timestampMs = (long) (elapsedTime * 1000);
            // startTime is the part's start in elapsedTime milliseconds; audio sync targets are
            // measured from it.
            long startTime = (long) elapsedTime;
            int i = 0;
            while (running) {
                if (i >= partTotalFrames) {
                    break;
                }
                // A failed frame is logged and skipped, and still counts toward the part length.
                try {
                    videoSource.readFrame(pixelBytes);
                    pixelBuffer = ByteBuffer.wrap(pixelBytes);
                    //设置bitmap 数据
                    frameBitmap.copyPixelsFromBuffer(pixelBuffer);
                    // Mirroring and flipping render into a new bitmap and recycle the old one; the
                    // next frame's pixels are then copied into the new bitmap.
                    if (currentPart.isMirror() || currentPart.isFlip()) {
                        Matrix m = new Matrix();
                        if (currentPart.isMirror()) {
                            m.postScale(-1, 1); //水平镜像
                        }
                        if (currentPart.isFlip()) {
                            m.postScale(1, -1); //垂直翻转
                        }
                        Bitmap tmp = frameBitmap;
                        frameBitmap = Bitmap.createBitmap(tmp, 0, 0, frameBitmap.getWidth(), frameBitmap.getHeight(), m, true);
                        if (tmp != null && !tmp.isRecycled()) {
                            tmp.recycle();
                        }
                    }
                    //绘制frame到buffer上;
                    drawFrame(frameBitmap);
                    FrameMessage data = new FrameMessage();
                    // Each frame message carries its own copy of the array, so the next frame
                    // cannot overwrite it before it is encoded.
                    synchronized (frameBytes) {
                        ByteBuffer buffer = ByteBuffer.wrap(frameBytes);
                        outputBitmap.copyPixelsToBuffer(buffer);
                        data.type = 1;
                        data.data = frameBytes.clone();
                        data.timestamp = currentTime;
                    }
                    // Blocks while the write thread still holds the previous message.
                    messageQueue.put(data);
                    frameCountTotal++;
                    i++;
                    if (callback != null) {
                        final int progress = frameCountTotal;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Progress is in thousandths of the project frame count: frame 150
                                // of 600 reports 250.
                                callback.codingProgress(Math.round((float) progress / totalFrames * 1000f));
                            }
                        });
                    }

                    currentTime += timeStep;
                    elapsedTime += frameDurationMs;
                    //同步音频
                    if(i % 300 == 0) {
                        syncAudioUntil((long) (startTime + i * currentPart.getFrameWaitTime()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    i++;
                }
            }
            try {
                // Writes audio up to the end of the part. An exception here is logged, and the
                // next part still runs.
                syncAudioUntil((long) (startTime + currentPart.getLengthInTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Queued even after running was cleared, so on this path the write thread always reaches
        // finishRecording.
        FrameMessage data = new FrameMessage();
        data.type = 3;
        try {
            messageQueue.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares the project and rewinds each distinct source. It then sizes the buffers, the output
     * and the recorder from the first part's source and the project settings, and starts the
     * recorder.
     */
    private void initRecorder() {
        paint = new Paint();
        //重置
        project.prepare();
        currentPart = project.getVideoPart(0);
        videoSource = currentPart.getVideoSource();

        List<VideoSource> videoSources = new ArrayList<>();
        for (VideoPart part : project.getVideoParts()) {
            // indexOf keeps one entry per source even when several parts share it, so each source
            // is rewound once.
            if (videoSources.indexOf(part.getVideoSource()) < 0) {
                videoSources.add(part.getVideoSource());
            }
        }
        for (VideoSource source : videoSources) {
            source.seekFrame(0);
            source.setBaseFrame(0);
        }

        int sourceWidth = videoSource.getWidth();
        int sourceHeight = videoSource.getHeight();
        // A source that reports no size gets 100 by 100, so bitmap creation still receives
        // positive dimensions.
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            sourceWidth = 100;
            sourceHeight = 100;
        }

        //使用图像要求byte，需要4倍空间
        if (videoSource instanceof ImageVideoSource) { //图片
            pixelBytes = new byte[sourceWidth * sourceHeight * 4];
        } else {
            pixelBytes = new byte[sourceWidth * sourceHeight * 2];
        }
        frameBitmap = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.RGB_565);
        frameDurationMs = 1000.0 / videoSource.getFrameRate();
        long videoLength = Math.round(project.getFrameCount() * frameDurationMs);

        OutputConfig resolutionRatio = project.getOutputConfig();
        float ratio = project.getAspectRatio();
        // Example: base 540 and ratio 2 give 1080 by 540, which the rounding below turns into 1088
        // by 544.
        if (ratio > 1f) { //宽高比大于1
            this.outputWidth = (int) (resolutionRatio.baseSize * ratio);
            this.outputHeight = resolutionRatio.baseSize;
        } else {
            this.outputHeight = (int) (resolutionRatio.baseSize / ratio);
            this.outputWidth = resolutionRatio.baseSize;
        }

        //必须是16的整数倍
        if (outputWidth % 16 > 0) {
            // Math.round rounds to the nearest multiple of 16, up or down: 1080 becomes 1088 and
            // 1060 becomes 1056.
            outputWidth = (Math.round(1f * outputWidth / 16) * 16);
        }
        //必须是16的整数倍
        if (this.outputHeight % 16 > 0) {
            outputHeight = (Math.round(1f * this.outputHeight / 16) * 16);
        }

        if (blendFilter != null && blendFilter.getName() != "Original") {
            releaseBlend();

        }
        applyFilter(project.getVideoPart(0).getVideoPartFilters().getVideoFilter());
        // Sized after the rounding, so it matches the final output size.
        this.frameBytes = new byte[this.outputWidth * this.outputHeight * 2];
        if (videoSource.getFrameCount() > 0) {
            timePerFrame = videoSource.getDuration() / videoSource.getFrameCount();
        }

        recorder = new FFmpegFrameRecorder(project.getOutputPath(), outputWidth, outputHeight);
        int sampleRate = 44100;
        // A frame count of -1 keeps 44100 Hz and leaves the channel count unset.
        if (videoSource.getFrameCount() != -1) {
            sampleRate = videoSource.getSampleRate();
            recorder.setAudioChannels(videoSource.getChannels());
        }

        recorder.setSampleRate(sampleRate);
        // Adding 0.5 before the int cast rounds to the nearest whole rate, so 29.97 becomes 30.
        frameRate = (int) (videoSource.getFrameRate() + 0.5f);
        recorder.setFrameRate((double) frameRate);
        recorder.setVideoBitrate(project.getBitrate());
        recorder.setQuality(resolutionRatio.quality);
        recorder.setVideoQuality(6.0);
        recorder.start();
    }


    /**
     * 发送写音频的message，并推进时间戳
     */
    private void advanceFrameTime() {
        // Each call queues one audio write and moves the audio clock by one source frame;
        // syncAudioUntil makes one call per pass.
        FrameMessage data = new FrameMessage();
        data.type = 2;
        try {
            messageQueue.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The clock counts µs, so a step of 33.3 ms moves it 33300 each call.
        timestampMs += timePerFrame * 1000;
    }

    @Override
    public void start(RecordListener listener) {
        this.callback = listener;
        running = true;
        encodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
                try {
                    encodeVideoFrames();
                } catch (Exception e) {
                    // On a crash the end message is still queued, so the write thread stops and
                    // finishRecording reports the failure.
                    e.printStackTrace();
                    failed = true;
                    FrameMessage end = new FrameMessage();
                    end.type = 3;
                    try {
                        messageQueue.put(end);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
            }
        }, "VideoCodeingThread");
        encodeThread.setPriority(Thread.MAX_PRIORITY);
        encodeThread.start();
        writeThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Runs until a type 3 message; an interrupt is logged and the loop keeps waiting,
                // and a failed write stops the recording.
                while (true) {
                    try {
                        //取出message
                        FrameMessage data = messageQueue.take();
                        if (data.type == 3) {
                            finishRecording();
                            return;
                        } else if (data.type == 1) {
                            synchronized (data.data) {
                                recorder.recordFrame(data.data, Math.round(data.timestamp));
                            }
                        } else if (data.type == 2) {
                            synchronized (recorder) {
                                recorder.recordAudio();
                            }
                        } else if (data.type == 4) {
                            // The pause and reset run on the write thread, after every earlier
                            // queued frame and audio write has been recorded.
                            synchronized (recorder) {
                                videoSource.pause();
                                videoSource.reset();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        // Clearing running makes the encode loop and audio sync stop at their next
                        // check; the encode thread then still queues type 3, which ends this loop.
                        e.printStackTrace();
                        failed = true;
                        running = false;
                    }
                }
            }
        });
        writeThread.setPriority(Thread.MAX_PRIORITY);
        writeThread.start();
    }

    /**
     * Blocks until the queue has room. syncAudioUntil calls it when the part's audio status
     * changes.
     */
    public void enqueueFlush() {
        FrameMessage data = new FrameMessage();
        data.type = 4;
        try {
            messageQueue.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the write thread. If stop() cleared running first or the recording failed, the
     * partial output file is deleted, and a failure is told through onError; otherwise the
     * listener hears stop three seconds later.
     */
    public void finishRecording() {

        // The recorder is released before the output file is kept or deleted below.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }

        if (VideoProject.logger != null) {
            VideoProject.logger.log("Share", "recorder thread", "finish");
        }

        List<VideoSource> videoSources = new ArrayList<>();
        for (VideoPart part : project.getVideoParts()) {
            if (videoSources.indexOf(part.getVideoSource()) < 0) {
                videoSources.add(part.getVideoSource());
            }
        }
        for (VideoSource source : videoSources) {
            source.seekFrame(0);
            source.setBaseFrame(0);
        }

        // Only the first part of each non-empty audio group is moved back to 0.
        if (project.getAudioGroupCount() > 0) {
            for (AudioGroup group : project.getAudioGroups()) {
                if (group.getParts() != null && group.getParts().size() > 0) {
                    group.getParts().get(0).getAudioSource().seekTo(0L);

                }
            }
        }
        if (!running || failed) {
            String path = project.getOutputPath();
            File videoFile = new File(path);
            if (videoFile.exists()) {
                videoFile.delete();
            }
            if (failed && callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        } else {
            if (callback != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.stop();
                    }
                }, 3000);
            }
        }

        // Cleared only after the check above has read it.
        running = false;
    }

    @Override
    public void stop() {
        // The encode loop and audio sync see this at their next check. encodeVideoFrames still
        // queues type 3, and finishRecording then deletes the partial file.
        running = false;
    }



    /**
     * Runs passes until the audio clock divided by 1000 exceeds timeSeconds, running is cleared,
     * or 20 passes in a row leave the clock unchanged. Example: clock 0, target 1000, timePerFrame
     * 40: each pass adds 40000, the check sees 0, 40 … 1000, so 26 passes run and each queues one
     * audio write.
     */
    private void syncAudioUntil(long timeSeconds) {
        int count = 0;
        while (running && timestampMs / 1000 <= timeSeconds && count < 20) {
            long time = timestampMs;
            // Starts as the sources attached to the video source; whatever remains after the next
            // loop is detached.
            List<AudioSource> audioSources = videoSource.getAudioSources();
            // Only the first audio part that covers the clock is attached; the break skips any
            // later overlapping part.
            for (int i = 0; i < project.getAudioPartCount(); i++) {
                AudioPart audioPart = project.getAudioPart(i);
                if (audioPart != null && audioPart.contains(timestampMs / 1000)) {
                    audioPart.syncAudioVolume();
                    audioPart.syncAudioSpeed();
                    audioPart.syncFadeTime();
                    audioPart.syncMainMaxAudio(currentPart);
                    AudioSource mp = audioPart.getAudioSource();
                    if (audioSources.contains(mp)) {
                        audioSources.remove(mp);
                    } else {
                        videoSource.addAudioSource(mp);
                    }
                    break;
                }
            }
            for (AudioSource mediaPlayerSource : audioSources
                    ) {
                videoSource.removeAudioSource(mediaPlayerSource);
            }

            // The current video part's own volume, speed and fade are applied on every pass,
            // whether or not an audio part matched.
            currentPart.syncAudioVolume();
            currentPart.syncAudioSpeed();
            currentPart.syncFadeTime();
            videoSource.update();
            //音频状态改变时，通知写线程暂停并重置videoSource
            if (currentPart.checkAudioStatusChanges()) {
               enqueueFlush();
            }
            // Unlike the loop above, this one seeks every covering part, not just the first.
            for (int i = 0; i < project.getAudioPartCount(); i++) {
                AudioPart audioPart = project.getAudioPart(i);
                if (audioPart != null && audioPart.contains(timestampMs / 1000)) {
                    audioPart.seekAudioByTime(timestampMs / 1000);
                }
            }

            currentPart.seekAudioByTime(timestampMs / 1000);
            // The reset runs only on the first pass after the video source changes.
            if (videoSource != lastSource) {
                videoSource.reset();
            }
            lastSource = videoSource;
            advanceFrameTime();
            //时间没有前进时计数，前进后重新计数
             if (time == timestampMs) {
                count++;
             } else {
                count = 0;
             }
        }
    }


    private void releaseBlend() {

    }

    /**
     * 绘制帧到输出画布上
     */
    private void drawFrame(Bitmap isrc) {
        if (isrc == null) {
            return;
        }

        if (outputBitmap == null) {
            // Created on the first frame at output size and reused afterwards, together with its
            // canvas.
            outputBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.RGB_565);
            canvas = new Canvas(outputBitmap);
        }
        //覆盖上次的绘图
        canvas.drawColor(Color.BLACK);
        //设置画布抗锯齿
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int dw = canvas.getWidth(), dh = canvas.getHeight();
        int w = isrc.getWidth();
        int h = isrc.getHeight();
        float inputWidth = w, inputHeight = h;
        Matrix m = new Matrix();
        // Example: a source rotation of 90 plus a part rotation of 180 gives 270, so width and
        // height swap.
        int rotation = videoSource.getRotation() + currentPart.getRotate();
        boolean isWidthHeightFlipped = rotation != 0 && rotation % 180 != 0;
        if (isWidthHeightFlipped) {
            float tmp = inputWidth;
            inputWidth = inputHeight;
            inputHeight = tmp;
        }
        float scale;
        if (rotation % 360 != 0) {
            m.postRotate(rotation);
            // The rotation moves the frame away from the origin, and shifting by the rotated
            // bounds brings it back.
            RectF bounds = new RectF(0, 0, w, h);
            m.mapRect(bounds);
            m.postTranslate(-bounds.left, -bounds.top);
        }

        // Fits the whole frame inside the output. A 1920 by 1080 frame on a 720 by 1280 output
        // compares 1.78 with 0.5625, is scaled by 1920/720, and is drawn 720 by 405 with ty 437.5.
        if (dh * 1.0f / dw > inputHeight / inputWidth) {
            scale = inputWidth / dw;
        } else {
            scale = inputHeight / dh;
        }
        m.postScale(1 / scale, 1 / scale);
        float tx = (dw - inputWidth/scale)/2;
        float ty = (dh - inputHeight/scale)/2;
        m.postTranslate(tx,ty);

        // When the aspects are equal this block is skipped, and any backgroundBitmap left from an
        // earlier frame is still drawn below.
        if (project.getAspectRatio() != videoSource.getAspect()) {
            //背景放到frame之前画;
            WBImageRes bgres = project.getBackgroundRes();
            if (bgres instanceof BlurBackgroundRes) {
                // The blurred background is rebuilt from each frame at small size and then rotated
                // like the frame.
                Bitmap resized = BitmapScaler.scale(isrc, 200, 200);
                Bitmap back = BlurProcessor.blur(PlayerConstants.context, resized, 5.0f);
                if (resized != null && !resized.isRecycled()) {
                    resized.recycle();
                }

                backgroundBitmap = back;
                if (rotation % 360 != 0) {
                    Matrix m2 = new Matrix();
                    m2.postRotate(rotation);

                    Bitmap tmp = backgroundBitmap;
                    backgroundBitmap = Bitmap.createBitmap(backgroundBitmap, 0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), m2, true);
                    if (tmp != null && !tmp.isRecycled()) {
                        tmp.recycle();
                    }

                }
            } else if (bgres instanceof ColorBackgroundRes) {
                canvas.drawColor(((ColorBackgroundRes) bgres).getColor());
                backgroundBitmap = null;
            } else if (bgres instanceof BgShaderColorImageRes) {
                ((BgShaderColorImageRes) bgres).drawInCanvas(canvas);
                backgroundBitmap = null;
            } else {
                // An image background is copied once and reused until it is recycled.
                if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
                    backgroundBitmap = bgres.getLocalImageBitmap().copy(Bitmap.Config.ARGB_8888, true);
                }
            }
        }
        if (backgroundBitmap != null) {
            drawBackground(canvas, backgroundBitmap);
        }
        // The frame goes over the background and under the overlay.
        Bitmap bitmap = applyEffect(prepareBitmap(isrc, false), false);
        canvas.drawBitmap(bitmap, m, paint);

        drawOverlay(canvas);
    }


}
