package mobi.alriro.ffplayerlib.tools;

import android.graphics.Bitmap;
import android.os.Handler;

import java.nio.ByteBuffer;

import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.core.CodecEncoder;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoRecorder;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.GPUPlayer;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;

/**
 * Writes a part's frames in reverse order, upright, with its own sound reversed under them, at
 * the source's frame rate, to the project's reverse video path; the encoder works in the
 * exporting thread. Progress is told per frame in thousandths.
 */
public class SoftwareReverseRecorder extends VideoRecorder {
    private final VideoPart part;

    /** The listener hears through the handler; null takes one on the calling thread. */
    public SoftwareReverseRecorder(VideoProject project, VideoPart part, Handler handler) {
        super(project, handler);
        this.part = part;
    }

    @Override
    protected String getOutputPath() {
        return project.getReverseVideoPath();
    }

    protected CodecEncoder createEncoder(int width, int height, int frameRate, int sampleRate, int bitRate) {
        return new CodecEncoder(width, height, frameRate, sampleRate, bitRate);
    }

    @Override
    protected boolean write() {
        VideoSource source = part.getVideoSource();
        boolean turned = source.getRotation() % 180 != 0;
        int w = source.getWidth();
        int h = source.getHeight();
        int outW = turned ? h : w;
        int outH = turned ? w : h;
        int rate = source.getSampleRate();
        CodecEncoder encoder = createEncoder(outW, outH, Math.round(source.getFrameRate()), rate, project.getBitrate());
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
