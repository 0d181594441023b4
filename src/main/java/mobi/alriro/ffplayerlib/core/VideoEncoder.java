/*
 * Renders a VideoProject's parts frame by frame through an OpenGL filter pipeline and passes the
 * frames, with matching audio chunks, to a codec encoder that writes the output file. startRecord
 * starts a consumer thread that opens the encoder and then launches an encode thread. The encode
 * thread walks the video parts, draws each frame into a bitmap, pulls audio up to the video clock,
 * and puts EncodeMessage objects on a one-slot queue that the consumer drains in order. Video time
 * is kept in milliseconds (frameTime, timePointMs) and audio time in microseconds
 * (presentationTimeUs), which restarts at each part's start. The constructor fixes output size,
 * sample rate and encoder before startRecord can use them, and finishRecording closes the encoder,
 * rewinds sources and reports the result.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.part.VideoPartFilters;
import mobi.alriro.ffplayerlib.player.GPUPlayer;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import mobi.alriro.lib.filter.gpu.util.ReusablePixelBuffer;

/**
 * Shares state between two worker threads: the encode thread writes render and timing fields and
 * fills the queue, the consumer thread takes from it, and recording and failed are the flags both
 * sides read.
 */
public class VideoEncoder extends RecorderBase {

    //internal IO
    private CodecEncoder encoder;

    /**
     * Part and source the encode loop is rendering now; the per-part loop and switchVideoSource
     * advance them, and syncAudioUntil attaches audio to currentSource.
     */
    private VideoPart currentPart;
    private VideoSource currentSource;

    /**
     * Receives start, progress, stop and error callbacks, each posted through handler rather than
     * called on a worker thread.
     */
    RecordListener listener;

    /**
     * Created in runEncodeLoop; releaseRenderer frees its resources but keeps the reference.
     */
    private GPUImageRenderer renderer;

    private Thread encodeThread;
    private Thread consumerThread;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs this encoder, and listener callbacks run there.
     */
    private Handler handler = new Handler();
    /**
     * Milliseconds between frames: set from the frame rate in configureEncoder (30 fps gives 33.33
     * ms), then replaced by each part's frame wait time in the loop.
     */
    private double frameInterval;
    /**
     * Off-screen target the renderer draws into; each renderInBuffer call renders one pass and
     * returns its pixels as an IntBuffer.
     */
    private ReusablePixelBuffer pixelBuffer = null;
    /**
     * Size of the current source, set by switchVideoSource; it sizes yuvPlanes and the YUV data
     * handed to the player.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Y, U and V planes for the non-texture path; null until allocatePlanes runs.
     */
    private byte[][] yuvPlanes;

    /**
     * Volatile because stopRecord and the consumer thread read or clear these while the encode
     * thread runs.
     */
    private volatile boolean recording;
    private volatile boolean failed;
    /**
     * True while the current source decodes into the renderer's surface texture; false means
     * frames are read into yuvPlanes instead.
     */
    private boolean textureSource = true;
    /**
     * Filled by the renderer's texture callback and lent to the renderer as the transition texture
     * in startTransition.
     */
    private int textureId;
    private SurfaceTexture surfaceTexture;
    private Canvas canvas;
    //used for audio sampling
    private long presentationTimeUs = 0;
    /**
     * Output audio sample rate: 44100 unless a source with an audio stream supplies its own, the
     * last such source in part order winning.
     */
    private int audioSampleRate = 0;
    /**
     * Outgoing part of a running head transition; set before startTransition and cleared on the
     * first frame past the transition, and while set it keeps switchVideoSource from rewinding the
     * outgoing source when the project has transitions.
     */
    private VideoPart transitionSourcePart = null;
    /**
     * Source seen by the previous audio sync pass; a change triggers resetAudio on the new one.
     */
    private VideoSource previousSource = null;

    private float frameRate;

    /**
     * Unit passed from the encode thread to the consumer: type 1 holds a frame bitmap with a
     * millisecond timestamp, 2 holds audio bytes with a microsecond timestamp, 3 ends the consumer
     * loop and 4 asks for an audio flush.
     */
    public static class EncodeMessage{
        /**
         * Defaults to 3, so a message built without setting type ends the consumer loop.
         */
        public int type = 3;
        public Bitmap bitmap;
        public byte[] data;
        public double timestamp;
    }

    /**
     * Capacity one: every put blocks until the consumer has taken the previous message, so
     * rendering never runs more than one message ahead of encoding.
     */
    private BlockingQueue<EncodeMessage> frameQueue;

    /**
     * Builds the encoder only on API 18 and later; below that encoder stays null and the consumer
     * skips its encode calls.
     */
    public VideoEncoder(VideoProject project) {
        this.project = project;
        if(Build.VERSION.SDK_INT >= 18) {
            configureEncoder();
        }

        frameQueue = new LinkedBlockingDeque<>(1);
    }

    /**
     * Fixes output size, audio sample rate, bit rate and encoder before recording, and puts every
     * source and toggle filter into recording state; finishRecording undoes the source and filter
     * state.
     */
    private void configureEncoder() {

        project.prepare();

        new GPUImageYUV420PFilter(GLES20.GL_TEXTURE5,GLES20.GL_TEXTURE6,GLES20.GL_TEXTURE7,
                5,6,7);

        currentPart = project.getVideoPart(0);

        OutputConfig outputConfig = project.getOutputConfig();

        //compute output size
        float displayAspectRatio = project.getAspectRatio();

        // With baseSize 720, aspect 1.5 gives 1080 x 720 and aspect 0.75 gives 720 x 960, so the
        // shorter side is baseSize before the rounding below.
        if (displayAspectRatio>1) {
            outputWidth = (int) (outputConfig.baseSize * displayAspectRatio);
            outputHeight = outputConfig.baseSize;
        }else {
            outputHeight = (int) (outputConfig.baseSize / displayAspectRatio);
            outputWidth = outputConfig.baseSize;
        }

        //fitting width and height to multiples of 16
        if (outputWidth%16>0)
            outputWidth = Math.round(outputWidth/16f)*16;

        if (outputHeight%16>0)
            outputHeight = Math.round(outputHeight/16f)*16;

        // Collects each distinct source once, since several parts can share one source; indexOf
        // compares with equals.
        List<VideoSource> videoSourceList = new ArrayList<>();
        for (VideoPart part : project.getVideoParts()) {
            if(videoSourceList.indexOf(part.getVideoSource())<0){
                videoSourceList.add(part.getVideoSource());
            }
        }

        audioSampleRate = 44100;

        for (VideoSource source : videoSourceList) {
            // Rewinds every source; decoder-backed ones are also sought to frame 0 and their
            // decoders released, to be bound to the encode loop's surface texture later.
            source.setVideoFrameIndex(0);
            source.setAudioFrameIndex(0);
            if (textureSource && source instanceof SeekableVideoSource)
            {
                ((SeekableVideoSource) source).seekToFrame(0,true);
                ((SeekableVideoSource) source).releaseDecoder();
            }

            if(source instanceof ImageVideoSource){
                source.reset();
            }

            // Sources whose audio stream index is -1 leave the rate unchanged.
            if (source.getAudioStreamIndex() != -1) {
                audioSampleRate = source.getSampleRate();
            }
        }

        List<FilterPart> filterParts = project.getFilterParts();
        if(filterParts != null) {
            for (FilterPart filterPart : filterParts) {
                // Record mode stays on until finishRecording switches it off.
                if (filterPart instanceof ToggleFilterPart) {
                    ((ToggleFilterPart) filterPart).setRecordMode(true);
                }
            }
        }

        currentSource = currentPart.getVideoSource();
        frameRate = currentSource.getFrameRate();

        frameInterval = 1000.0 / frameRate;

        Math.round(project.getTotalFrameCount() * frameInterval);


        int quality = project.getQuality();
        Log.i("MyData", " quality "+quality);
        // Bit rate scales with pixel count: 1280 x 720 at quality 4 gives 3,686,400.
        int videoBitRate = outputWidth * outputHeight * quality;



        // currentSource is already the first part's source here, so switchVideoSource rewinds that
        // same source before adopting it again and allocates planes if it is not decoder-backed.
        switchVideoSource(currentSource);
        applyVideoConfig();

        //Put the filter config into GPUImageRender.
        setVideoFilter(project.getVideoPart(0).getVideoPartFilters().getVideoFilter());


        // AsyncCodecEncoder is used on API 21 and later; the frame rate is rounded, so 29.97 fps
        // is passed as 30.
        if (Build.VERSION.SDK_INT>=21) {
            encoder = new AsyncCodecEncoder(outputWidth, outputHeight, Math.round(frameRate), audioSampleRate, videoBitRate);
        }else {
            encoder = new CodecEncoder(outputWidth, outputHeight, Math.round(frameRate), audioSampleRate, videoBitRate);
        }

    }

    /**
     * Queues one chunk of 2048 zero bytes at the current audio time so the audio clock keeps
     * moving while a source yields no samples; pumpSource calls it on read status -2.
     */
    private void queueSilence(){
        byte[] dummyData = new byte[2048];
        EncodeMessage message = new EncodeMessage();
        message.type = 2;
        message.data = dummyData;
        message.timestamp = presentationTimeUs;
        try {
            frameQueue.put(message);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // advance by 1024 samples at the duration of one audioSampleRate sample in microseconds
        int frames = 1024;
        // At 44100 Hz one sample is 22.6757 µs, so 1024 samples move the clock about 23219.95 µs
        // (about 23.2 ms). The step follows audioSampleRate.
        presentationTimeUs += frames * (1000000.0 / audioSampleRate);
    }

    /**
     * Falls back from texture decoding to YUV planes when a source cannot bind the surface
     * texture: drops the pixel buffer and renderer resources, releases the decoder, and builds a
     * new pixel buffer on the same renderer object.
     */
    private void resetSurfaces(){

        // The frame loop checks this flag after decodeFrame and skips the frame once it is false.
        textureSource = false;
        releasePixelBuffer();
        releaseRenderer();
        VideoSource source = currentSource;
        if (source instanceof SeekableVideoSource)
            ((SeekableVideoSource) source).releaseDecoder();
        // Planes are sized from videoWidth and videoHeight of the current source.
        allocatePlanes();
        pixelBuffer = new ReusablePixelBuffer(outputWidth,outputHeight);
        pixelBuffer.setRenderer(renderer);

    }

    private void startEncodeThread(){

        // Set before the thread starts so the frame loop's recording check passes from the first
        // frame.
        recording = true;
        encodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
                try{
                    if (Build.VERSION.SDK_INT>=18) {
                        runEncodeLoop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                    EncodeMessage message = new EncodeMessage();
                    message.type = 3;
                    try {
                        frameQueue.put(message);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
            }
        }, "VideoCodeingThread");
        encodeThread.setPriority(Thread.MAX_PRIORITY);
        encodeThread.start();
    }

    /**
     * Advances the audio clock up to targetTimeMs in passes: each attaches the audio parts
     * covering the current audio time to currentSource, seeks them and the current part to that
     * time, and reads one batch through pumpSource. It stops when recording clears, when the clock
     * passes the target, or after 20 passes in a row that leave the clock unmoved.
     */
    private void syncAudioUntil(long targetTimeMs) throws InterruptedException
    {
        int count = 0;
        long lastTimestampUs = 0;
        // Integer division: a clock of 2,000,999 µs counts as 2000 ms, so a pass still runs at
        // target 2000.
        while(recording && presentationTimeUs/1000 <= targetTimeMs && count<20)
        {
            lastTimestampUs = presentationTimeUs;
            // The attached sources serve as a to-drop list: each covering part strikes its source
            // off it, or attaches the source if missing, and whatever remains is detached below.
            List<AudioSource> currentAudioSources = currentSource.getAudioSources();
            for(int i=0;i<project.getAudioPartCount();i++)
            {
                AudioPart audioPart = project.getAudioPart(i);
                if(audioPart == null)
                    continue;
                if(audioPart.contains(presentationTimeUs/1000))
                {
                    audioPart.syncAudioVolume();
                    audioPart.syncAudioSpeed();
                    audioPart.syncFadeTime();
                    audioPart.syncMainMaxAudio(currentPart);
                    AudioSource audioSource = audioPart.getAudioSource();
                    if(currentAudioSources.contains(audioSource))
                        currentAudioSources.remove(audioSource);
                    else
                        currentSource.addAudioSource(audioSource);
                }
            }
            for(AudioSource audioSource : currentAudioSources)
                currentSource.removeAudioSource(audioSource);

            currentPart.syncAudioVolume();
            currentPart.syncAudioSpeed();
            currentPart.syncFadeTime();

            currentSource.updateAudioSources();
            for(int i=0;i<project.getAudioPartCount();i++)
            {
                AudioPart audioPart = project.getAudioPart(i);
                if(audioPart == null)
                    continue;
                // Only parts covering the current time are sought, in milliseconds, so each
                // attached source reads from the position matching the video timeline.
                if(audioPart.contains(presentationTimeUs/1000))
                    audioPart.seekAudioByTime(presentationTimeUs/1000);
            }
            currentPart.seekAudioByTime(presentationTimeUs/1000);

            if(currentSource!=previousSource)
                currentSource.resetAudio();
            previousSource = currentSource;

            // The flush itself runs on the consumer thread through a type 4 message queued ahead
            // of this pass's samples.
            if(currentPart.checkAudioStatusChanges())
                requestFlush();
            pumpSource((AudioSampleReader) currentSource);
            // give up after 20 passes without progress
            if(lastTimestampUs == presentationTimeUs)
                count++;
            else
                count = 0;
        }
    }

    /**
     * Reconfigures the player for the current source and part: source size, output size, source
     * rotation and the part's rotate, mirror and flip; it does nothing while player is null.
     */
    private void applyVideoConfig() {

        if(player != null){
            player.configure(currentSource.getWidth(),currentSource.getHeight(),outputWidth,outputHeight,
                    currentPart.getVideoSource().getRotation(),currentPart.getRotate(),
                    currentPart.isMirror(),currentPart.isFlip());
        }

    }

    /**
     * Body of the encode thread: sets up renderer, player and pixel buffer, then renders every
     * part in order, queuing one bitmap per frame and syncing audio every 300 frames and at each
     * part's end. It ends by releasing GL resources and queuing the end message that lets the
     * consumer finish the file.
     */
    private void runEncodeLoop(){

        if (VideoProject.logger != null)
            VideoProject.logger.logEvent( "Share","recorder thread 2", "iniData");

        if(listener != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.start();
                }
            });

        int framesDisplayed = 0;
        frameTime = 0;
        presentationTimeUs = 0;
        double timePointMs = 0;

        pixelBuffer = new ReusablePixelBuffer(outputWidth,outputHeight);

        // Starts with a no-op filter; the player's callback swaps in each part's filter.
        renderer = new GPUImageRenderer(new GPUImageNoFilter());
        // Runs when createSurfaceTexture makes a texture: a decoder-backed source is bound to it
        // and sought to the part's start frame, and a failed bind drops to the YUV path through
        // resetSurfaces.
        renderer.setCreateTextureListener(new GPUImageRenderer.CreateTextureListener() {
            @Override
            public void onCreate(int id, SurfaceTexture surface) {
                textureId = id;
                surfaceTexture = surface;
                if (currentSource instanceof SeekableVideoSource) {
                    SeekableVideoSource sVideoSource = (SeekableVideoSource) currentSource;

                    if (sVideoSource.bindSurfaceTexture(surface,id)) {
                        sVideoSource.seekToFrame(currentPart.getStartFrameIndex(), false);
                    } else {
                        resetSurfaces();
                    }
                }
            }
        });

        //Setting filter renders.
        player = new GPUPlayer(renderer, true, new GPUPlayer.FilterCallback() {
            @Override
            public void onFilterChanged(GPUImageFilter filter) {
                renderer.setFilter(filter);
            }
        });

        pixelBuffer.setRenderer(renderer);

        // These locals shadow the videoWidth and videoHeight fields: they hold the part's size,
        // while the fields keep the source size.
        int videoWidth = currentPart.getVideoWidth();
        int videoHeight = currentPart.getVideoHeight();
        // A blur background is drawn by the player; any other background is supplied as a bitmap.
        if(project.getBackgroundRes() instanceof BlurBackgroundRes){
            player.setBlurBackground(true);
        } else {
            player.setBlurBackground(false);

            player.setBackgroundBitmap(project.getBackgroundRes().getLocalImageBitmap());
        }

        player.configure(videoWidth,videoHeight,outputWidth,outputHeight,
                currentPart.getVideoSource().getRotation(),currentPart.getRotate(),
                currentPart.isMirror(),currentPart.isFlip());

        // Creating the surface texture runs the listener above, binding the first source before
        // the first render.
        renderer.createSurfaceTexture();
        player.refresh();
        pixelBuffer.renderInBuffer();


        // Parts render back to back; frameTime carries across parts, so each part starts where the
        // previous one ended.
        for (VideoPart part : project.getVideoParts()) {

            VideoPart lastPart = currentPart;
            currentPart = part;
            int idx = project.indexOfVideoPart(part);
            // A head transition on this part makes the previous part the outgoing source, only
            // when no transition is already running; the effect comes from the previous part's end
            // transition, and without one nothing is started.
            if(idx > 0){
                VideoPart lastP = project.getVideoPart(idx-1);
                if(currentPart.getHeadTransition() != null && transitionSourcePart == null) {
                    transitionSourcePart = lastP;
                    Transition endTransition = lastP.getEndTransition();
                    if(endTransition != null){
                        startTransition(endTransition,transitionSourcePart);
                    }
                }
            }

            // A new source gets a new surface texture, which re-binds it through the listener;
            // with the same source, a new texture is made only when rotate, flip or mirror differ
            // from the previous part.
            if (currentSource != currentPart.getVideoSource()) {
                switchVideoSource(currentPart.getVideoSource());

                applyVideoConfig();
                if (textureSource) {

                    renderer.createSurfaceTexture();
                }
            } else {
                if (textureSource) {
                    Log.i("MyData", "codeing 4 ");

                    if (lastPart != null && (lastPart.getRotate() != currentPart.getRotate() || lastPart.isFlip() != currentPart.isFlip()
                            || lastPart.isMirror() != currentPart.isMirror())) {
                        VideoSource source = currentSource;
                        if (source instanceof SeekableVideoSource)
                            ((SeekableVideoSource) source).releaseDecoder();
                        applyVideoConfig();
                        renderer.createSurfaceTexture();
                    }
                }
            }

            player.setCrop(currentPart.getScaleCrop(), currentPart.getTranslateXCrop(), currentPart.getTranslateYCrop(),
                    currentPart.getRotateZCrop(), currentPart.getRotateXCrop(), currentPart.getRotateYCrop());

            player.setVideoTransform(currentPart.getTranslateXVideo(), currentPart.getTranslateYVideo(), currentPart.getScaleVideo(), currentPart.getRotateVideo());

            player.applyCrop();
            player.applyTransform();

            // One forced render draws the part with its new crop and transform before its first
            // frame is queued.
            player.setForceRender(true);
            pixelBuffer.renderInBuffer();
            player.setForceRender(false);

            setVideoFilter(part.getVideoPartFilters().getVideoFilter());

            // Frames are spaced by this part's wait time from here on; with 40 ms, frame 25 lands
            // at the part start plus 1000 ms.
            frameInterval = part.getFrameWaitTime();

            currentSource.setVideoFrameIndex(part.getStartFrameIndex());
            currentSource.setAudioFrameIndex(part.getStartFrameIndex());
            // Seeking draws each decoded frame through the callback; for the very first part six
            // more renders follow before any frame is queued.
            if (textureSource && currentSource instanceof SeekableVideoSource) {
                ((SeekableVideoSource) currentSource).seekToFrame(currentPart.getStartFrameIndex(), true, new SeekableVideoSource.DrawCallback() {
                    @Override
                    public void onDraw() {
                        pixelBuffer.renderInBuffer();
                    }
                });

                if(framesDisplayed == 0) {
                    for (int m = 0; m < 6; m++)
                        pixelBuffer.renderInBuffer();
                }
            }

            final int videoLength = project.getTotalFrameCount();
            int partLength = currentPart.getFrameLength();
            double partStartMs = frameTime;
            long currentTimePointMs = (long) partStartMs;

            // The audio clock restarts at the part's start, e.g. 2000.4 ms becomes 2,000,400 µs,
            // so this part's audio timestamps begin at its first video frame.
            presentationTimeUs = Math.round(partStartMs * 1000.0);

            // Once stopRecord clears recording, the remaining parts still go through their setup
            // but render no frames, and their end sync returns at once.
            for (int i = 0; i < partLength && recording; i++) {
                try {
                    if (textureSource && currentSource instanceof SeekableVideoSource) {
                        SeekableVideoSource sVideoSource = (SeekableVideoSource) currentSource;
                        sVideoSource.decodeFrame(currentPart.getStartFrameIndex() + i);
                        if(!textureSource) {
                            // the texture path was dropped while decoding; skip this frame
                            framesDisplayed++;
                            timePointMs += frameInterval;
                            frameTime += frameInterval;
                            continue;
                        }
                    }

                    if (!textureSource) {
                        // The source writes its next frame into the planes, which are wrapped, not
                        // copied, and handed to the player with the source's line size.
                        if (yuvPlanes != null) {
                            currentSource.readYuvFrame(yuvPlanes);

                            ByteBuffer yBuffer = ByteBuffer.wrap(yuvPlanes[0]);
                            ByteBuffer uBuffer = ByteBuffer.wrap(yuvPlanes[1]);
                            ByteBuffer vBuffer = ByteBuffer.wrap(yuvPlanes[2]);

                            player.setYuvData(new ByteBuffer[]{yBuffer, uBuffer, vBuffer}, currentSource.getLineSize(), this.videoWidth, this.videoHeight);
                        }
                    }

                    Transition transition = currentPart.getHeadTransition();

                    // Frame time within the part in ms: with 40 ms frames and a 500 ms transition,
                    // frames 0 to 12 (0 to 480 ms) blend with the outgoing part's frames at
                    // endFrameIndex + i, and frame 13 at 520 ms ends the transition.
                    long pts = Math.round(i * currentPart.getFrameWaitTime());

                    if(transition != null){
                        if(pts < transition.getDuration()){
                            if(transitionSourcePart != null){
                                VideoSource source = transitionSourcePart.getVideoSource();
                                if (source instanceof SeekableVideoSource){
                                    ((SeekableVideoSource) source).decodeFrame(transitionSourcePart.getEndFrameIndex() + i);
                                }
                                setTransitionTime((long) (i*currentPart.getFrameWaitTime()));
                            }
                        }else{
                            // The outgoing decoder is released only when it is not the source now
                            // playing.
                            if(transitionSourcePart != null){
                                endTransition(transition);
                                VideoSource source = transitionSourcePart.getVideoSource();
                                if(currentSource != source && source instanceof SeekableVideoSource){
                                    ((SeekableVideoSource) source).releaseDecoder();
                                }
                                transitionSourcePart = null;
                            }
                        }
                    }

                    // Animated parts re-read crop and transform at each frame's play time and
                    // re-apply them.
                    if (part.isUseAnimators()) {

                        currentPart.setCurrentPlayTime((long) (i * currentPart.getFrameWaitTime()));


                        player.setCrop(currentPart.getScaleCrop(), currentPart.getTranslateXCrop(),
                                currentPart.getTranslateYCrop(), currentPart.getRotateZCrop(),
                                currentPart.getRotateXCrop(), currentPart.getRotateYCrop());

                        player.setVideoTransform(currentPart.getTranslateXVideo(), currentPart.getTranslateYVideo(),
                                currentPart.getScaleVideo(), currentPart.getRotateVideo());


                        player.applyCrop();
                        player.applyTransform();
                    }

                    prepareFrame();

                    drawFrameToBitmap();


                    //加入实时录制的队列
                    {
                        EncodeMessage message = new EncodeMessage();
                        message.type = 1;
                        // Each frame goes as a copy of frameBitmap, so drawing the next frame
                        // cannot overwrite it before it is encoded.
                        message.bitmap = frameBitmap.copy(Bitmap.Config.ARGB_8888, false);
                        message.timestamp = timePointMs;

                        // Blocks until the consumer has taken the previous message.
                        frameQueue.put(message);
                    }
                    // Runs at frames 0, 300, 600 and so on; at 33.33 ms per frame, frame 300 syncs
                    // audio up to the part start plus 10,000 ms.
                    if (i % 300 == 0)
                        syncAudioUntil(Math.round(currentTimePointMs + i * currentPart.getFrameWaitTime()));

                    if (listener != null) {
                        final int progressFrame = framesDisplayed;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Progress is in thousandths: 150 of 600 total frames reports 250.
                                listener.codingProgress(Math.round(progressFrame / (float) videoLength * 1000f));
                            }
                        });
                    }
                    framesDisplayed++;
                    timePointMs += frameInterval;
                    frameTime += frameInterval;
                } catch (Exception e) {
                    e.printStackTrace();
                    framesDisplayed++;
                    timePointMs += frameInterval;
                    frameTime += frameInterval;
                } catch (Error e) {
                    frameTime += frameInterval;
                    throw e;
                }
            }
            try {
                // Pulls audio up to the part's end so it is queued before the next part restarts
                // the audio clock.
                syncAudioUntil(Math.round((double) currentTimePointMs + currentPart.getLengthInTime()));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // The end message goes last, after GL resources are released, so the consumer closes the
        // file only once nothing more will be queued.
        releasePixelBuffer();
        releaseRenderer();
        try {
            EncodeMessage message = new EncodeMessage();
            message.type = 3;
            frameQueue.put(message);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Allocates the Y plane plus quarter-size U and V planes: 1280 x 720 gives 921,600 bytes and
     * 230,400 each; odd sizes round, so 101 x 101 gives 10,201 and 2,550.
     */
    private void allocatePlanes() {
        if(yuvPlanes!= null) {
            yuvPlanes=null;
        }
        yuvPlanes = new byte[3][];
        int ySize = videoWidth * videoHeight;
        yuvPlanes[0] = new byte[ySize];
        yuvPlanes[1] = new byte[Math.round(ySize / 4f)];
        yuvPlanes[2] = new byte[Math.round(ySize / 4f)];
    }

    /**
     * Frees the renderer's image and surface texture and the player's filters and textures; the
     * renderer stays assigned, which lets resetSurfaces give it to a new pixel buffer.
     */
    private void releaseRenderer(){
        if(renderer != null) {
            renderer.deleteImage();
            renderer.releaseSurfaceTexture();
        }

        player.releaseFilters();
        player.releaseTextures();
    }

    /**
     * Nulls the field so a second release does nothing.
     */
    private void releasePixelBuffer(){
        if(pixelBuffer != null){
            pixelBuffer.destroy();
            pixelBuffer = null;
        }
    }
    /**
     * Renders one pass, copies its pixels into frameBitmap, created once at output size, and lets
     * drawOnCanvas draw over it, all under frameBitmap's lock; the caller copies the result before
     * queuing it.
     */
    private void drawFrameToBitmap()
    {
        if(frameBitmap == null || frameBitmap.isRecycled())
        {
            frameBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        }
        synchronized (frameBitmap) {
            IntBuffer buffer = pixelBuffer.renderInBuffer();
            frameBitmap.copyPixelsFromBuffer(buffer);
            canvas = new Canvas(frameBitmap);
            drawOnCanvas(canvas);
        }
    }

    /**
     * Asks the consumer thread to flush and reset the current source's audio; the request waits
     * behind messages already queued, so samples read before it are handled first.
     */
    public void requestFlush(){
        EncodeMessage message = new EncodeMessage();
        message.type = 4;
        try {
            frameQueue.put(message);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the consumer thread after the end message. If recording was already cleared by
     * stopRecord or the encode thread failed, the output file is deleted, and a failure is told
     * through onError. Otherwise listener.stop is posted 3 s later.
     */
    public void finishRecording(){
        if (VideoProject.logger != null)
            VideoProject.logger.logEvent( "Share","recorder thread 2", "finish");
        if (Build.VERSION.SDK_INT>=18) {
            encoder.finish();
        }

        if (encoder!=null)
            encoder = null;

        List<VideoSource> videoSourceList = new ArrayList<>();

        for (VideoPart part : project.getVideoParts()) {
            if(videoSourceList.indexOf(part.getVideoSource())<0){
                videoSourceList.add(part.getVideoSource());
            }
        }

        // Every distinct source's frame indices go back to 0, as in configureEncoder.
        for (VideoSource source : videoSourceList) {
            source.setVideoFrameIndex(0);
            source.setAudioFrameIndex(0);
        }

        if (textureSource && currentSource instanceof SeekableVideoSource){
            ((SeekableVideoSource) currentSource).seekToFrame(0,false);
            ((SeekableVideoSource) currentSource).releaseDecoder();
        }

        List<FilterPart> filterParts = project.getFilterParts();
        if(filterParts != null) {
            for (FilterPart filterPart : filterParts) {
                if (filterPart instanceof ToggleFilterPart) {
                    ((ToggleFilterPart) filterPart).setRecordMode(false);
                }
            }
        }
        //reset audio parts
        if(project.getAudioGroupCount() > 0){
            // Only the first part of each audio group is sought back to 0.
            List<AudioGroup> audioGroups = project.getAudioGroups();
            for (AudioGroup audioGroup : audioGroups) {
                if(audioGroup.getAudioParts() != null && audioGroup.getAudioParts().size() > 0){
                    audioGroup.getAudioParts().get(0).getAudioSource().seekTo(0L);
                }
            }
        }

        if(!recording || failed){
            String outputPath = project.getOutputPath();
            File file = new File(outputPath);
            if(file.exists()){
                file.delete();
            }
            if(failed && listener != null){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError();
                    }
                });
            }
        }else if(listener != null){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.stop();
                }
            }, 3000);
        }
        recording = false;
    }

    /**
     * Starts the consumer thread, which opens the encoder at the output path and only then starts
     * the encode thread; if opening fails, the encoder is released, onError is posted after 300
     * ms, and no frame is rendered. The consumer then takes messages in queue order until type 3
     * and calls finishRecording.
     */
    @Override
    public void startRecord(final RecordListener l) {

        this.listener = l;
        consumerThread = new Thread(new Runnable() {
            // Per-run flags so each kind of encode failure is logged at most once.
            boolean videoErrorLogged = false;
            boolean sampleErrorLogged = false;

            @Override
            public void run() {
                if(Build.VERSION.SDK_INT >= 18 && !encoder.open(project.getOutputPath())) {
                    encoder.release();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            l.onError();
                        }
                    }, 300);
                    return;
                }

                startEncodeThread();

                long lastFrameTimeMs = 0;
                try{
                    while (true) {
                        //轮询图片队列及采样队列
                        EncodeMessage frame = frameQueue.take();
                        if (frame.type == 3)
                            break;
                        if (frame.type == 1) {
                            if (Build.VERSION.SDK_INT >= 18) {
                                // Kept in ms so later audio chunks can be compared with the newest
                                // frame time.
                                lastFrameTimeMs = (long) frame.timestamp;
                                if(!encoder.encodeVideoFrame(frame.bitmap,(long) frame.timestamp)){
                                    if(!videoErrorLogged && VideoProject.logger != null){
                                        VideoProject.logger.logEvent( "share", "recorder error", "record image error");
                                        videoErrorLogged = true;
                                    }
                                    // A rejected frame is dropped and the loop moves on to the
                                    // next message.
                                    frame.bitmap = null;
                                }
                            }
                        } else if (frame.type == 2) {
                            if (Build.VERSION.SDK_INT >= 18 && frame.data != null) {
                                // Chunks over 4096 bytes are cut to their first 4096.
                                if (frame.data.length > 4096)
                                    frame.data = Arrays.copyOf(frame.data, 4096);
                                // only encode audio that does not run ahead of the last video frame
                                if (frame.timestamp / 1000.0 >= lastFrameTimeMs)
                                    continue;
                                if(!encoder.encodeAudioFrame(frame.data,(long) frame.timestamp)){
                                    if(!sampleErrorLogged && VideoProject.logger != null){
                                        VideoProject.logger.logEvent("share", "recorder error", "sample image error");
                                        sampleErrorLogged = true;
                                    }
                                }
                            }
                        }else if(frame.type ==4){
                            // The flush runs here, between queued messages, while holding the
                            // encoder's lock.
                            synchronized (encoder) {
                                currentSource.flushAudio();
                                currentSource.resetAudio();
                            }
                        }
                    }

                    finishRecording();
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        });
        consumerThread.setPriority(Thread.MAX_PRIORITY);

        consumerThread.start();
    }

    /**
     * Makes newSource current. The previous source is rewound and its decoder released, except
     * when the project has transitions and one is running, because the outgoing source still
     * decodes transition frames then. It also picks texture or YUV mode and records the source
     * size.
     */
    private void switchVideoSource(VideoSource newSource)
    {
        VideoSource last = currentSource;

        if(last != null && last != newSource)
            last.setVideoFrameIndex(0);
        if(currentSource != null) {
            if(!project.hasTransition()) {
                if (currentSource instanceof SeekableVideoSource) {
                    SeekableVideoSource s = (SeekableVideoSource) currentSource;
                    s.seekToFrame(0, false);
                    s.releaseDecoder();
                } else if (currentSource instanceof ImageVideoSource) {
                    currentSource.reset();
                }
            }else{
                if(transitionSourcePart == null) {
                    if (currentSource instanceof SeekableVideoSource) {
                        SeekableVideoSource s = (SeekableVideoSource) currentSource;
                        s.seekToFrame(0, false);
                        s.releaseDecoder();
                    } else if (currentSource instanceof ImageVideoSource) {
                        currentSource.reset();
                    }
                }
            }
        }
        currentSource = newSource;

        videoWidth = newSource.getWidth();
        videoHeight = currentSource.getHeight();
        if(currentSource instanceof SeekableVideoSource) {
            textureSource = true;
            if(last instanceof ImageVideoSource){
                player.refresh();

            }
        } else
            textureSource = false;
        // Reduces to !textureSource: only sources that are not decoder-backed get YUV planes.
        if(!(textureSource && currentSource instanceof SeekableVideoSource))
            allocatePlanes();
    }

    /**
     * Sets up a transition from part, the outgoing part, into the current one: a clone of the
     * player carries the outgoing part's filters, an image source's frame is loaded as YUV data,
     * and the renderer gets the transition filter with that filter group. When the project has
     * transitions, the current texture and surface texture are lent to the renderer for the
     * transition, and two renders follow.
     */
    public void startTransition(Transition transition,VideoPart part){
        GPUPlayer newPlayer = player.clone();

        VideoPartFilters partFilter = part.getVideoPartFilters();
        partFilter.buildFilters();

        newPlayer.setVideoFilter(partFilter.getVideoFilter());

        newPlayer.buildFilters();

        GPUImageFilterGroup filterGroup = newPlayer.getFilterGroup();

        VideoSource source = part.getVideoSource();

        if(source instanceof ImageVideoSource){
            ImageVideoSource imageVideoSource = (ImageVideoSource) source;
            imageVideoSource.readYuvFrame(yuvPlanes);
            // The image width is passed as both line size and width.
            newPlayer.setYuvData(new ByteBuffer[]{ByteBuffer.wrap(yuvPlanes[0]),ByteBuffer.wrap(yuvPlanes[1]),
                            ByteBuffer.wrap(yuvPlanes[2])}, imageVideoSource.getWidth(),
                    imageVideoSource.getWidth(), imageVideoSource.getHeight());
        }

        GPUImageTransitionFilter transitionFilter = transition.getTransitionFilter();
        // Save state 1 while active; endTransition sets it back to 0.
        transitionFilter.setSaveState(1);

        renderer.setTransition(transitionFilter,filterGroup);

        if(project.hasTransition()){
            renderer.setTransTextureId(textureId);
            renderer.setTransSurfaceTexture(surfaceTexture);
        }
        pixelBuffer.renderInBuffer();
        pixelBuffer.renderInBuffer();
    }

    /**
     * Undoes startTransition: clears the save state, removes the transition and the lent surface
     * texture from the renderer, then renders once without them.
     */
    public void endTransition(Transition transition){
        transition.getTransitionFilter().setSaveState(0);
        renderer.releaseTransition();
        renderer.releaseFromSurfaceTexture();
        pixelBuffer.renderInBuffer();
    }

    /**
     * t is ms since the incoming part's start; nothing happens when no transition filter is set.
     */
    public void setTransitionTime(long t){
        GPUImageTransitionFilter transFilter = renderer.getTransitionFilter();
        if(transFilter != null){
            transFilter.setTime(t);
        }
    }

    /**
     * Only clears the flag; the frame loop and audio sync stop on it, the encode thread still
     * queues the end message, and finishRecording then deletes the partial file without posting
     * onError.
     */
    @Override
    public void stopRecord(){
        recording = false;
    }

    /**
     * Reads audio in 1024-sample requests, queues each chunk at the audio clock, then advances the
     * clock by the samples actually read: 1024 at 48,000 Hz adds 21,333.33 µs, truncated to 21,333
     * because the clock is a long. Returns false only for status 4.
     */
    private boolean pumpSource(AudioSampleReader source) throws InterruptedException
    {
        while (true) {
            byte[] sampleData = source.readSamples(1024);
            if (sampleData == null)
            {
                // A null read ends the batch whatever the status; status -2 queues a silent chunk
                // first.
                if(source.getSampleStatus() == -2){
                    queueSilence();
                }
                if(source.getSampleStatus() == 4)
                    return false;
                return true;
            }
            else
            {
                EncodeMessage message = new EncodeMessage();
                message.type = 2;
                message.data = sampleData;
                message.timestamp = presentationTimeUs;

                frameQueue.put(message);
                int sampleCount = source.getSampleCount();
                double usPerSample = 1000000.0 / source.getSampleRate();
                presentationTimeUs += (sampleCount * usPerSample);
                int sampleStatus = source.getSampleStatus();

                // Status 3, 4, 1 or -1 after a read ends the batch; any other status keeps reading
                // in this call.
                if (sampleStatus == 3 || sampleStatus == 4 ||
                        sampleStatus == 1 || sampleStatus == -1) {
                    if(source.getSampleStatus() == 4)
                        return false;
                    return true;
                }
            }
        }
    }
}
