package mobi.alriro.ffplayerlib.core;

import android.graphics.SurfaceTexture;

/**
 * A video file that can be decoded from any frame. Frames for playing and export come from a
 * grabber of their own, so they do not move the thumbnails' grabber.
 */
public class SeekableVideoSource extends VideoSource {
    private boolean highResolution;
    private boolean highQuality;
    private VideoGrabber grabber;
    /** Frames for playing and export, apart from the thumbnails' grabber. */
    private VideoGrabber frames;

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
        VideoGrabber decoder = decoder(videoFrameIndex++);
        if (decoder != null) {
            decoder.readYuvFrame(planes);
        }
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
        VideoGrabber decoder = decoder(frameIndex);
        if (decoder != null) {
            decoder.decode();
        }
    }

    /** The frame decoder, sought to the frame (the last for one past the end); null without a size. */
    private VideoGrabber decoder(int frameIndex) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        if (frames == null) {
            frames = new VideoGrabber(path, width, height, rotation);
        }
        frames.seekFrame(frameCount > 0 ? Math.min(frameIndex, frameCount - 1) : frameIndex);
        return frames;
    }

    /** Closes the frame decoder; reading opens it again. */
    public synchronized void releaseDecoder() {
        if (frames != null) {
            frames.release();
            frames = null;
        }
    }

    /** Frees the decoded frames with their decoder. */
    public void releaseFrames() {
        releaseDecoder();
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
