package mobi.alriro.ffplayerlib.core;

/**
 * Export resolutions, in ascending order: the short side of the output (height and baseSize), its
 * bitrate in bits per second, and the encoder quality (a constant rate factor: lower is better).
 */
public enum OutputConfig {
    DPI_320(320, 1000000, 28),
    DPI_480(480, 2000000, 26),
    DPI_640(640, 3000000, 25),
    DPI_720(720, 4000000, 23),
    DPI_1080(1080, 8000000, 21);

    public final int height;
    public final int baseSize;
    public final int mbps;
    public final int quality;

    OutputConfig(int size, int mbps, int quality) {
        this.height = size;
        this.baseSize = size;
        this.mbps = mbps;
        this.quality = quality;
    }
}
