/*
 * Probes whether the microphone can record by starting a 44.1 kHz mono 16-bit capture and reading
 * one buffer. checkRecordState returns -1 when startRecording throws or the read yields no
 * samples, 1 when the recorder is not in the recording state after starting, and 0 when samples
 * were read; each path releases the AudioRecord before returning.
 */
package com.pribelio.prox.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecorderCheckState {
    private static final int SAMPLE_RATE = 44100; // 采样率
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO; // 单声道
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT; // 量化位数
    public static int checkRecordState() {
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                CHANNEL, ENCODING);
        AudioRecord audiorecord = new AudioRecord(
                MediaRecorder.AudioSource.DEFAULT, SAMPLE_RATE, CHANNEL, ENCODING,
                minBufferSize * 100);
        // Reads minBufferSize samples, well within the recorder buffer of a hundred times the
        // minimum.
        short[] point = new short[minBufferSize];
        int readSize = 0;

        try {
            audiorecord.startRecording();
        } catch (Exception e) {
            audiorecord.release();
            return -1;
        }

        if (audiorecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {

            audiorecord.stop();
            audiorecord.release();
            return 1;
        } else {
            readSize = audiorecord.read(point, 0, point.length); // 读取录音数据
            if (readSize <= 0) {

                audiorecord.stop();
                audiorecord.release();

                return -1;
            } else {

                audiorecord.stop();
                audiorecord.release();
                return 0;
            }
        }
    }

}
