package mobi.alriro.ffplayerlib.core;

/**
 * Pulls mixed sound as mono 16-bit little-endian PCM. After each read the status tells what
 * happened: 1 a chunk was read, -2 there is no sound at this time (null returned; silence fits),
 * 4 the sound has ended (null returned).
 */
public interface AudioSampleReader {
    /** Up to count samples, or null. */
    byte[] readSamples(int count);

    /** Samples returned by the last read. */
    int getSampleCount();

    /** Hz of the samples returned. */
    int getSampleRate();

    int getSampleStatus();
}
