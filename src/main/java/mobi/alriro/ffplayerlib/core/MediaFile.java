/*
 * Opens the file with a JavaCV grabber and copies its header values into the fields. The grabber
 * is released whether or not starting succeeds, and a failed start yields null.
 */
package mobi.alriro.ffplayerlib.core;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FrameGrabber;

/** What FFmpeg reads from a media file's header: size, rotation, rate, length and sound format. */
final class MediaFile {
    int width;
    int height;
    int rotation;
    double frameRate;
    /**
     * Stays -1 when the file has no video stream.
     */
    int frameCount = -1;
    /** In milliseconds. */
    long duration;
    int sampleRate;
    int channels;
    boolean hasAudio;

    /** Null when the file cannot be opened. */
    static MediaFile read(String path) {
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path);
        try {
            grabber.start();
            MediaFile file = new MediaFile();
            file.width = grabber.getImageWidth();
            file.height = grabber.getImageHeight();
            // The display rotation is negated and wrapped into 0..359. Example: -90 gives 90.
            file.rotation = ((int) Math.round(-grabber.getDisplayRotation()) % 360 + 360) % 360;
            file.frameRate = grabber.getVideoFrameRate();
            file.frameCount = grabber.hasVideo() ? grabber.getLengthInVideoFrames() : -1;
            // The grabber gives microseconds; dividing by 1000 gives the milliseconds the field
            // holds.
            file.duration = grabber.getLengthInTime() / 1000;
            file.sampleRate = grabber.getSampleRate();
            file.channels = grabber.getAudioChannels();
            file.hasAudio = grabber.hasAudio();
            return file;
        } catch (FrameGrabber.Exception e) {
            return null;
        } finally {
            try {
                grabber.release();
            } catch (FrameGrabber.Exception ignored) {
            }
        }
    }
}
