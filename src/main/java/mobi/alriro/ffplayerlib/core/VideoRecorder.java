package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.GPUPlayer;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.tools.VideoReverse;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;

/**
 * The export engine: on a thread of its own it draws every frame of every part (the source's
 * frame through the player, the effect, the head transition from the part before, the overlays)
 * and mixes the sound under it (the part's own sound with the audio parts playing at the time),
 * and writes an H.264/AAC MP4 at the project's output path; with an audio bitrate set, only the
 * sound, as an MP3; a project set to reverse, its first clip backwards. Progress is told in thousandths of the frames; stop comes 3 s after the file
 * is written, onError on failure, and a stopped export's file is deleted.
 */
public class VideoRecorder extends RecorderBase {
    private static final int CHUNK = 1024;
    private final Handler handler;
    protected RecordListener listener;
    protected volatile boolean recording;
    private CodecEncoder encoder;
    private int sampleRate;
    /** Samples written, at the encoder's rate. */
    private long audioSamples;
    private GPUPlayer fromPlayer;
    private byte[][] planes;

    public VideoRecorder(VideoProject project) {
        this(project, null);
    }

    /** The listener hears through the handler; null takes one on the calling thread. */
    protected VideoRecorder(VideoProject project, Handler handler) {
        this.project = project;
        this.handler = handler != null ? handler : new Handler();
    }

    @Override
    public void startRecord(RecordListener listener) {
        this.listener = listener;
        recording = true;
        new Thread(this::record, "VideoRecorder").start();
    }

    @Override
    public void stopRecord() {
        recording = false;
    }

    /** Where the file goes. */
    protected String getOutputPath() {
        return project.getOutputPath();
    }

    private void record() {
        post(RecordListener::start);
        boolean written = false;
        try {
            written = write();
        } catch (Exception e) {
            e.printStackTrace();
            if (encoder != null) {
                encoder.release();
            }
        }
        if (!recording) {
            new File(getOutputPath()).delete();
        } else if (written) {
            handler.postDelayed(() -> post(RecordListener::stop), 3000);
        } else {
            post(RecordListener::onError);
        }
        recording = false;
    }

    protected void post(java.util.function.Consumer<RecordListener> call) {
        if (listener != null) {
            handler.post(() -> call.accept(listener));
        }
    }

    /** Writes the file; false when it could not be. */
    protected boolean write() {
        project.prepare();
        List<VideoPart> parts = project.getVideoParts();
        if (parts.isEmpty()) {
            return false;
        }
        if (project.getReverseStatus() == VideoReverse.ReverseStatus.REVERSE) {
            return writeReversed(parts.get(0));
        }
        boolean mp3 = project.getAudioBitrate() > 0;
        sampleRate = 44100;
        for (VideoPart part : parts) {
            if (part.getVideoSource().getAudioStreamIndex() != -1) {
                sampleRate = part.getVideoSource().getSampleRate();
                break;
            }
        }
        if (mp3) {
            encoder = new CodecEncoder(sampleRate, project.getAudioBitrate());
        } else {
            setOutputSize();
            encoder = new CodecEncoder(outputWidth, outputHeight, Math.round(project.getFrameRate()), sampleRate, project.getBitrate());
            GPUImageRenderer renderer = new GPUImageRenderer(null);
            player = new GPUPlayer(renderer, true, renderer::setFilter);
            player.setBlurBackground(project.getBackgroundRes() instanceof BlurBackgroundRes);
            player.setBackgroundBitmap(backgroundPicture(project.getBackgroundRes()));
            fromPlayer = player.clone();
        }
        if (!encoder.open(getOutputPath())) {
            encoder.release();
            return false;
        }
        int total = Math.max(1, project.getTotalFrameCount());
        int done = 0;
        audioSamples = 0;
        for (int k = 0; k < parts.size() && recording; k++) {
            VideoPart part = parts.get(k);
            part.getVideoSource().resetAudio();
            for (int i = 0; i < part.getFrameLength() && recording; i++) {
                frameTime = part.getStartTime() + i * part.getFrameWaitTime();
                if (!mp3) {
                    encoder.encodeVideoFrame(drawFrame(k, part, i), Math.round(frameTime));
                }
                writeSound(part, i + 1 < part.getFrameLength() ? frameTime + part.getFrameWaitTime() : part.getEndTime());
                int progress = Math.round(++done * 1000f / total);
                post(l -> l.codingProgress(progress));
            }
            for (AudioSource source : part.getVideoSource().getAudioSources()) {
                part.getVideoSource().removeAudioSource(source);
            }
        }
        encoder.finish();
        return recording;
    }

    /** The output size: the short side from the output config, the aspect of the project, sides in 16s. */
    private void setOutputSize() {
        float aspect = project.getAspectRatio();
        int base = project.getOutputConfig().baseSize;
        outputWidth = aspect > 1 ? Math.round(base * aspect) : base;
        outputHeight = aspect > 1 ? base : Math.round(base / aspect);
        outputWidth = Math.max(16, Math.round(outputWidth / 16f) * 16);
        outputHeight = Math.max(16, Math.round(outputHeight / 16f) * 16);
    }

    /** The background as a picture: a colour or gradient drawn at the output size, an image loaded; null to blur. */
    private Bitmap backgroundPicture(BackgroundRes background) {
        if (background instanceof ColorBackgroundRes || background instanceof BgShaderColorImageRes) {
            Bitmap picture = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
            if (background instanceof ColorBackgroundRes) {
                picture.eraseColor(((ColorBackgroundRes) background).getColor());
            } else {
                ((BgShaderColorImageRes) background).drawInCanvas(new Canvas(picture));
            }
            return picture;
        }
        return background == null || background instanceof BlurBackgroundRes ? null : background.getLocalImageBitmap();
    }

    /** Frame i of the part k, with the effect, the transition into it and the overlays. */
    private Bitmap drawFrame(int k, VideoPart part, int i) {
        if (part.isUseAnimators()) {
            part.setCurrentPlayTime(Math.round(i * part.getFrameWaitTime()));
        }
        prepareFrame();
        Bitmap frame = render(player, part, part.getStartFrameIndex() + i);
        Transition transition = part.getHeadTransition();
        long pts = Math.round(i * part.getFrameWaitTime());
        VideoPart previous = project.getVideoPart(k - 1);
        if (transition != null && previous != null && pts < transition.getDuration()) {
            GPUImageTransitionFilter blend = transition.getTransitionFilter();
            blend.setTime(pts);
            frame = blend.blend(render(fromPlayer, previous, previous.getEndFrameIndex() + i), frame);
        }
        if (frame == null) {
            frame = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        }
        drawOnCanvas(new Canvas(frame));
        return frame;
    }

    /** The source's frame drawn by the player as the part sets it. */
    private Bitmap render(GPUPlayer with, VideoPart part, int frameIndex) {
        VideoSource source = part.getVideoSource();
        int w = source.getWidth();
        int h = source.getHeight();
        if (planes == null || planes[0].length != w * h) {
            planes = new byte[][]{new byte[w * h], new byte[w * h / 4], new byte[w * h / 4]};
        }
        source.setVideoFrameIndex(frameIndex);
        source.readYuvFrame(planes);
        with.configure(w, h, outputWidth, outputHeight, source.getRotation(), part.getRotate(), part.isMirror(), part.isFlip());
        with.setCrop(part.getScaleCrop(), part.getTranslateXCrop(), part.getTranslateYCrop(),
                part.getRotateZCrop(), part.getRotateXCrop(), part.getRotateYCrop());
        with.setVideoTransform(part.getTranslateXVideo(), part.getTranslateYVideo(), part.getScaleVideo(), part.getRotateVideo());
        with.applyChanges();
        with.setYuvData(new ByteBuffer[]{ByteBuffer.wrap(planes[0]), ByteBuffer.wrap(planes[1]), ByteBuffer.wrap(planes[2])},
                source.getLineSize(), w, h);
        with.setVideoFilter(part.getVideoPartFilters().getVideoFilter());
        if (with == player) {
            return player.getRenderer().render();
        }
        return with.getFilterGroup().apply(null);
    }

    /**
     * Writes the sound up to the time: chunk by chunk, the audio parts playing then are attached
     * to the part's source (the others detached) and sought, and the mix is read; a chunk stops
     * at the part's end, so the next part's sound starts at its own start.
     */
    private void writeSound(VideoPart part, double untilMs) {
        VideoSource source = part.getVideoSource();
        while (recording && audioSamples * 1000.0 / sampleRate < untilMs) {
            long time = audioSamples * 1000 / sampleRate;
            List<AudioSource> attached = source.getAudioSources();
            for (int i = 0; i < project.getAudioPartCount(); i++) {
                AudioPart audio = project.getAudioPart(i);
                if (audio != null && audio.contains(time)) {
                    audio.syncAudioVolume();
                    audio.syncAudioSpeed();
                    audio.syncFadeTime();
                    if (!attached.remove(audio.getAudioSource())) {
                        source.addAudioSource(audio.getAudioSource());
                    }
                    audio.seekAudioByTime(time);
                }
            }
            for (AudioSource gone : attached) {
                source.removeAudioSource(gone);
            }
            part.syncAudioVolume();
            part.syncAudioSpeed();
            part.syncFadeTime();
            source.updateAudioSources();
            part.seekAudioByTime(time);
            int rate = source.getSampleRate();
            long left = (long) Math.ceil(part.getEndTime() * sampleRate / 1000.0) - audioSamples;
            int n = (int) Math.min(CHUNK, (left * rate + sampleRate - 1) / sampleRate);
            byte[] pcm = source.readSamples(n);
            short[] samples = new short[n];
            for (int i = 0; pcm != null && i < samples.length; i++) {
                samples[i] = (short) (pcm[2 * i] & 0xff | pcm[2 * i + 1] << 8);
            }
            // Nearest samples carry a source of another rate over to the encoder's.
            int count = (int) ((long) samples.length * sampleRate / rate);
            byte[] out = new byte[count * 2];
            for (int i = 0; i < count; i++) {
                short v = samples[(int) ((long) i * rate / sampleRate)];
                out[2 * i] = (byte) v;
                out[2 * i + 1] = (byte) (v >> 8);
            }
            encoder.encodeAudioFrame(out, audioSamples * 1000000 / sampleRate);
            audioSamples += count;
        }
    }

    protected CodecEncoder createEncoder(int width, int height, int frameRate, int sampleRate, int bitRate) {
        return new CodecEncoder(width, height, frameRate, sampleRate, bitRate);
    }

    /**
     * Writes the part's frames in reverse order, upright, with its own sound reversed under them,
     * at the source's frame rate; progress per frame in thousandths.
     */
    protected boolean writeReversed(VideoPart part) {
        VideoSource source = part.getVideoSource();
        boolean turned = source.getRotation() % 180 != 0;
        int w = source.getWidth();
        int h = source.getHeight();
        int outW = turned ? h : w;
        int outH = turned ? w : h;
        int rate = source.getSampleRate();
        encoder = createEncoder(outW, outH, Math.round(source.getFrameRate()), rate, project.getBitrate());
        if (w <= 0 || h <= 0 || getOutputPath() == null || !encoder.open(getOutputPath())) {
            encoder.release();
            return false;
        }
        GPUImageRenderer renderer = new GPUImageRenderer(null);
        GPUPlayer player = new GPUPlayer(renderer, true, renderer::setFilter);
        player.configure(w, h, outW, outH, source.getRotation(), 0, false, false);
        player.buildFilters();
        byte[][] planes = {new byte[w * h], new byte[w * h / 4], new byte[w * h / 4]};
        int frames = part.getFrameLength();
        double frameMs = source.getFrameDuration();
        for (int i = 0; i < frames && recording; i++) {
            source.setVideoFrameIndex(part.getEndFrameIndex() - 1 - i);
            source.readYuvFrame(planes);
            player.setYuvData(new ByteBuffer[]{ByteBuffer.wrap(planes[0]), ByteBuffer.wrap(planes[1]), ByteBuffer.wrap(planes[2])},
                    source.getLineSize(), w, h);
            Bitmap frame = renderer.render();
            encoder.encodeVideoFrame(frame, Math.round(i * frameMs));
            int progress = Math.round((i + 1) * 1000f / frames);
            post(l -> l.codingProgress(progress));
        }
        if (source.getAudioStreamIndex() != -1) {
            writeReversedSound(source, encoder, part.getStartFrameIndex() * frameMs, part.getEndFrameIndex() * frameMs);
        }
        encoder.finish();
        return recording;
    }

    /** The own sound from start to end ms, read a second at a time from the end and turned round. */
    private void writeReversedSound(VideoSource source, CodecEncoder encoder, double start, double end) {
        for (AudioSource attached : source.getAudioSources()) {
            source.removeAudioSource(attached);
        }
        source.setVolume(1);
        source.setSpeed(1);
        source.setFadeIn(0, 0);
        source.setFadeOut(0, 0);
        int rate = source.getSampleRate();
        long written = 0;
        for (double to = end; to > start && recording; to -= 1000) {
            double from = Math.max(start, to - 1000);
            int count = (int) Math.round((to - from) * rate / 1000);
            source.seekAudio(from);
            source.flushAudio();
            byte[] pcm = source.readSamples(count);
            byte[] reversed = new byte[count * 2];
            for (int i = 0; pcm != null && i < count; i++) {
                reversed[2 * i] = pcm[2 * (count - 1 - i)];
                reversed[2 * i + 1] = pcm[2 * (count - 1 - i) + 1];
            }
            encoder.encodeAudioFrame(reversed, written * 1000000 / rate);
            written += count;
        }
    }
}
