package mobi.alriro.ffplayerlib.core;

import com.libyuv.util.YuvUtil;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

import java.nio.ByteBuffer;

/**
 * Random access to a video file's frames for thumbnails and previews: seek to a frame, then read
 * it as I420 planes or as RGB_565 pixels. Frames are decoded at an even size.
 */
public class VideoGrabber {
    private final FFmpegFrameGrabber grabber;
    private final int width;
    private final int height;
    private final int rotation;
    private final byte[] i420;
    private boolean started;
    private int frameIndex;
    private int decodedIndex = -1;
    /** The frame the decoder gives next without a seek. */
    private int nextIndex;

    VideoGrabber(String path, int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        i420 = new byte[width * height * 3 / 2];
        grabber = new FFmpegFrameGrabber(path);
        grabber.setImageWidth(width);
        grabber.setImageHeight(height);
        grabber.setPixelFormat(avutil.AV_PIX_FMT_NV12);
    }

    public int getFrameWidth() {
        return width;
    }

    public int getFrameHeight() {
        return height;
    }

    /** Clockwise degrees the frames are shown with. */
    public int getRotation() {
        return rotation;
    }

    public int getRotate() {
        return rotation;
    }

    public synchronized void seekFrame(int frameIndex) {
        this.frameIndex = Math.max(0, frameIndex);
    }

    public void seekToFrame(int frameIndex) {
        seekFrame(frameIndex);
    }

    /**
     * Decodes the frame sought, once, seeking only when it is not the next in order; a frame past
     * the end leaves the last one read.
     */
    synchronized void decode() {
        if (decodedIndex == frameIndex) {
            return;
        }
        try {
            if (!started) {
                grabber.start();
                started = true;
                nextIndex = 0;
            }
            if (frameIndex != nextIndex) {
                grabber.setVideoFrameNumber(frameIndex);
            }
            nextIndex = frameIndex + 1;
            Frame frame = grabber.grabImage();
            if (frame != null && frame.image != null) {
                VideoSource.nv12ToI420((ByteBuffer) frame.image[0], frame.imageStride, width, height, i420);
            }
            decodedIndex = frameIndex;
        } catch (FrameGrabber.Exception e) {
            decodedIndex = frameIndex;
        }
    }

    /** Y, U and V planes of the frame, width and half width wide. */
    public synchronized void readYuvFrame(byte[][] planes) {
        decode();
        VideoSource.copyPlanes(i420, width, height, planes);
    }

    /** RGB_565 pixels of the frame, two bytes each. */
    public synchronized void readFrame(byte[] rgb565) {
        decode();
        YuvUtil.I420Torgb565(i420, rgb565, width, height);
    }

    public void grabFrame(byte[] rgb565) {
        readFrame(rgb565);
    }

    public synchronized void release() {
        try {
            grabber.release();
        } catch (FrameGrabber.Exception ignored) {
        }
        started = false;
        decodedIndex = -1;
    }
}
