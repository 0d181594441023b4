package mobi.alriro.ffplayerlib.core;

import android.graphics.SurfaceTexture;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

import java.nio.ByteBuffer;

/**
 * A video file that can be decoded from any frame. Frames for playing and export come from a
 * decoder of their own, read on in order and sought only on a jump; thumbnails use the grabber.
 */
public class SeekableVideoSource extends VideoSource {
    private boolean highResolution;
    private boolean highQuality;
    private VideoGrabber grabber;
    private FFmpegFrameGrabber decoder;
    /** The frame in i420, and the next one the decoder gives without a seek. */
    private byte[] i420;
    private int decodedIndex = -1;
    private int nextIndex;

    /** Told when the frame sought has been drawn. */
    public interface DrawCallback {
        void onDraw();
    }

    public void setHighResolution(boolean highResolution) {
        this.highResolution = highResolution;
    }

    public void setHighQuality(boolean highQuality) {
        this.highQuality = highQuality;
    }

    /** Opens the file and reads its size, rotation, frame rate, frame count and duration. */
    public void setPath(String path) {
        this.path = path;
        MediaFile file = MediaFile.read(path);
        if (file == null) {
            return;
        }
        width = file.width & ~1;
        height = file.height & ~1;
        rotation = file.rotation;
        if (file.frameRate > 0) {
            frameRate = (float) file.frameRate;
        }
        frameCount = file.frameCount;
        duration = (int) file.duration;
        if (file.hasAudio) {
            sampleRate = file.sampleRate;
            channels = file.channels;
            audioStreamIndex = 1;
        }
    }

    @Override
    public synchronized VideoGrabber getVideoGrabber() {
        if (grabber == null && width > 0 && height > 0) {
            grabber = new VideoGrabber(path, width, height, rotation);
        }
        return grabber;
    }

    /** Reads the frame at the index as Y, U and V planes and moves on to the next. */
    @Override
    public synchronized void readYuvFrame(byte[][] planes) {
        VideoSource.copyPlanes(decode(videoFrameIndex++), width, height, planes);
    }

    /** Decoding into a GL texture needs a GL context, which is not here: frames are read as YUV. */
    public boolean bindSurfaceTexture(SurfaceTexture surfaceTexture, int textureId) {
        return false;
    }

    public void seekToFrame(int frameIndex, boolean show) {
        seekToFrame(frameIndex, show, null);
    }

    /** Moves to the frame; showing it decodes it now and then tells the callback. */
    public synchronized void seekToFrame(int frameIndex, boolean show, DrawCallback callback) {
        setVideoFrameIndex(frameIndex);
        if (show) {
            decodeFrame(frameIndex);
            if (callback != null) {
                callback.onDraw();
            }
        }
    }

    /** Decodes the frame; one past the end gives the last. */
    public synchronized void decodeFrame(int frameIndex) {
        decode(frameIndex);
    }

    private byte[] decode(int index) {
        if (i420 == null) {
            i420 = new byte[width * height * 3 / 2];
        }
        if (frameCount > 0) {
            index = Math.min(index, frameCount - 1);
        }
        if (index == decodedIndex || width <= 0 || height <= 0) {
            return i420;
        }
        try {
            if (decoder == null) {
                decoder = new FFmpegFrameGrabber(path);
                decoder.setImageWidth(width);
                decoder.setImageHeight(height);
                decoder.setPixelFormat(avutil.AV_PIX_FMT_NV12);
                decoder.start();
                nextIndex = 0;
            }
            if (index != nextIndex) {
                decoder.setVideoFrameNumber(index);
            }
            Frame frame = decoder.grabImage();
            if (frame != null && frame.image != null) {
                nv12ToI420((ByteBuffer) frame.image[0], frame.imageStride, width, height, i420);
            }
        } catch (FrameGrabber.Exception e) {
            releaseDecoder();
        }
        decodedIndex = index;
        nextIndex = index + 1;
        return i420;
    }

    /** Closes the frame decoder; reading opens it again. */
    public synchronized void releaseDecoder() {
        if (decoder != null) {
            try {
                decoder.release();
            } catch (FrameGrabber.Exception ignored) {
            }
            decoder = null;
        }
        decodedIndex = -1;
    }

    /** Frees the decoded frame and its decoder. */
    public synchronized void releaseFrames() {
        releaseDecoder();
        i420 = null;
    }

    @Override
    public synchronized void release() {
        super.release();
        releaseFrames();
        if (grabber != null) {
            grabber.release();
            grabber = null;
        }
    }

    /** The number of frames in the file. */
    public int getFrameNumber() {
        return frameCount;
    }

    /** Width over height as shown. */
    public double getProportion() {
        return getAspectRatio();
    }

    public double getOriginalProportion() {
        return getAspectRatio();
    }

    /** A second decoder over the same file, so two parts can be decoded at once. */
    @Override
    public SeekableVideoSource clone() {
        SeekableVideoSource source = new SeekableVideoSource();
        source.setHighResolution(highResolution);
        source.setHighQuality(highQuality);
        source.setPath(path);
        return source;
    }
}
