/*
 * Writes a 44-byte little-endian WAV header sized from the segments' total byte count, then copies
 * each raw segment into the data chunk in list order through one 8 KB buffer, returning false on
 * any I/O failure.
 */
package com.pribelio.prox.record;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/** Joins the recorder's raw segments (44.1 kHz, stereo, 16-bit) into one WAV file. */
public class PcmToWav {
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 2;

    /** False when a segment cannot be read or the file cannot be written. */
    public static boolean mergePCMFilesToWAVFile(List<String> pcmPaths, String wavPath) {
        // The header needs the data size before any byte is copied, so the segment sizes are
        // summed first; a missing segment counts as 0 here but fails later when it is opened.
        long length = 0;
        for (String path : pcmPaths) {
            length += new File(path).length();
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(wavPath))) {
            out.writeBytes("RIFF");
            // DataOutputStream writes big-endian, so each number is byte-reversed for WAV's
            // little-endian fields; the RIFF size is the data length plus the 36 header bytes that
            // follow this field.
            out.writeInt(Integer.reverseBytes((int) (36 + length)));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) CHANNELS));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            // Byte rate: 44100 samples × 2 channels × 2 bytes = 176400 per second; the block align
            // written next is 4 bytes per frame.
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE * CHANNELS * 2));
            out.writeShort(Short.reverseBytes((short) (CHANNELS * 2)));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes((int) length));
            byte[] buffer = new byte[8192];
            for (String path : pcmPaths) {
                try (InputStream in = new FileInputStream(path)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            // A failure part-way leaves whatever was already written at wavPath.
            return false;
        }
    }
}
