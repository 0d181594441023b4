package mobi.alriro.ffplayerlib.core;

/** A video file that can be decoded from any frame. */
public class SeekableVideoSource extends VideoSource {
    private boolean highResolution;
    private boolean highQuality;
    private VideoGrabber grabber;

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

    @Override
    public void readYuvFrame(byte[][] planes) {
        VideoGrabber frames = getVideoGrabber();
        if (frames != null) {
            frames.readYuvFrame(planes);
        }
    }

    @Override
    public synchronized void release() {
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
