/*
 * Records microphone audio as 44.1 kHz stereo 16-bit PCM in pieces and joins the pieces into one
 * WAV file. Calls go createDefaultAudio, startRecord, optionally pauseRecord and startRecord
 * again, then stopRecord and release. Each startRecord adds a cache file that a pooled worker
 * thread fills while status stays START; status is volatile because that worker polls it. release
 * merges the cache files that still exist into the WAV path picked in the constructor.
 */
package com.pribelio.prox.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.player.PlayerConstants;

public class AudioRecorder
{

    private final static int AUDIO_INPUT = MediaRecorder.AudioSource.MIC;

    //录音输入的频率
    private final static int AUDIO_SAMPLE_RATE = 44100;

    //录音的声道，双声道
    private final static int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_STEREO;

    //量化的精度 8 bit 16 bit有更好的精度
    private final static int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;


    private String mainSavePath;
    private String wavPath;
    //录制时音频pcm数据缓存路径
    private List<String> pcmCachePaths = new ArrayList<>();

    private  ExecutorService mExecutorService;
    private int bufferSizeInBytes = 0;


    private volatile Status status = Status.STATUS_NO_READY;
    private RecordStreamListener listener;

    //音频输入--MIC
    private AudioRecord audioRecord;

    /**
     * Running length in milliseconds of audio written so far; it carries across pause and resume
     * and is reset by stopRecord and release.
     */
    private double time = 0;

    public AudioRecorder() {

        // Uses PlayerConstants.saveFolderPath when set, else the external storage root plus the
        // app folder name; an AudioRecorder subfolder is then created if missing.
        if (PlayerConstants.saveFolderPath == null || PlayerConstants.saveFolderPath.equals("")) {
            mainSavePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            mainSavePath = mainSavePath + "/" + PlayerConstants.appFolderName;
        } else {
            mainSavePath = PlayerConstants.saveFolderPath;
        }

        mainSavePath += File.separator + "AudioRecorder";

        File mFile = new File(mainSavePath);
        if (!mFile.exists()) {
            mFile.mkdirs();
        }
        int i = 0;
        mExecutorService = Executors.newCachedThreadPool();
        // pick the first wav file name that does not exist yet
        do{
            // With audio_recorder_0.wav and audio_recorder_1.wav present, the loop settles on
            // audio_recorder_2.wav; the name stays fixed for this instance, so every release
            // writes there.
            String wavPath = mainSavePath + File.separator + "audio_recorder_" + i + ".wav";
            this.wavPath = wavPath;
            i++;
        }while (new File(this.wavPath).exists());
    }

    public void createDefaultAudio(){
        // The minimum buffer for this format, rounded up to whole 4-byte frames; every read in
        // writeDataTOFile uses exactly this many bytes.
        bufferSizeInBytes = (AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, AUDIO_CHANNEL, AUDIO_ENCODING) + 3) / 4 * 4;
        audioRecord = new AudioRecord(AUDIO_INPUT, AUDIO_SAMPLE_RATE, AUDIO_CHANNEL, AUDIO_ENCODING, bufferSizeInBytes);
        status = Status.STATUS_READY;
    }

    public boolean startRecord(){
        // Refuses before createDefaultAudio, after stopRecord has dropped the capture object,
        // after release, or while already recording; resuming from PAUSE is allowed.
        if (status == Status.STATUS_NO_READY || audioRecord == null){
            return false;
        }else if (status == Status.STATUS_START){
            return false;
        }
        audioRecord.startRecording();
        status = Status.STATUS_START;
        // The path must be added before the worker starts, since it writes to the last entry; a
        // pause and resume gives audio_recorder_cache0.pcm then audio_recorder_cache1.pcm.
        pcmCachePaths.add(mainSavePath + File.separator + "audio_recorder_cache" + pcmCachePaths.size() + ".pcm");
        mExecutorService.execute(() -> writeDataTOFile());
        return true;
    }


    public void stopRecord(){
        if (status == Status.STATUS_NO_READY || status == Status.STATUS_READY){
            return;
        }
        time = 0;
        // Nulling audioRecord, together with the STOP status, ends the worker loop;
        // createDefaultAudio is needed again before startRecord succeeds.
        if (audioRecord != null){
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
        status = Status.STATUS_STOP;
    }

    public void pauseRecord(){
        // Stops capture but keeps the AudioRecord, so the next startRecord can restart it into a
        // new cache file; the worker exits because status leaves START.
        if (status == Status.STATUS_START){
            audioRecord.stop();
            status = Status.STATUS_PAUSE;
        }
    }


    public String release(){
        time = 0;
        String ret="";
        try {
            // Only IllegalStateException is caught; either way status returns to NO_READY.
            ret=mergePCMFilesToWAVFile();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        status = Status.STATUS_NO_READY;
        time = 0;
        return ret;
    }


    private void writeDataTOFile(){
        byte[] audiodata = new byte[bufferSizeInBytes];

        FileOutputStream fos = null;
        int readsize = 0;
        try {
            File file = new File(pcmCachePaths.get(pcmCachePaths.size() - 1));
            if (file.exists()){
                file.delete();
            }
            fos = new FileOutputStream(file);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
        }
        double current = -1;
        while (status == Status.STATUS_START) {
            AudioRecord record = audioRecord;
            if (record == null){
                break;
            }
            readsize = record.read(audiodata, 0, bufferSizeInBytes);
            // Only a read that gave sound is written: stopRecord zeroes time while this loop may
            // still run, so an empty read then would look like new sound.
            if (readsize > 0 && fos != null) {
                try {
                    // Bytes to milliseconds: bits over 16 per sample over 2 channels gives frames,
                    // divided by the rate; a 17640-byte read adds 17640*8*1000/44100/16/2 = 100
                    // ms.
                    time += (double)readsize * 8d*1000d/AUDIO_SAMPLE_RATE /16/2;
                    if (current != time){
                        fos.write(audiodata, 0, readsize);
                        if (listener!=null)
                            listener.onRecording(audiodata, readsize, time);
                    }
                    current = time;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
            }
        }

    }

    public interface RecordStreamListener
    {
        void onRecording(byte[] audiodata, int readsize, double recordTime);
        void onComplete(String path);
    }


    public Status getStatus() {
        return status;
    }


    public RecordStreamListener getListener() {
        return listener;
    }


    public void setListener(RecordStreamListener listener) {
        this.listener = listener;
    }

    public enum Status {
        //未开始
        STATUS_NO_READY,
        //预备
        STATUS_READY,
        //录制
        STATUS_START,
        //暂停
        STATUS_PAUSE,
        //停止
        STATUS_STOP
    }

    /**
     * Deletes every cache file and empties the list, so the next startRecord names its file
     * audio_recorder_cache0.pcm again.
     */
    public void clearPcmCache(){
        if (pcmCachePaths != null && pcmCachePaths.size() > 0){
            for (int i = 0; i < pcmCachePaths.size(); i++) {
                if (pcmCachePaths.get(i) != null && !pcmCachePaths.get(i).equals("")){
                    File file = new File(pcmCachePaths.get(i));
                    if (file.exists()){
                        file.delete();
                    }
                }
            }
        }
        pcmCachePaths.clear();
    }

    public String mergePCMFilesToWAVFile(){
        if (pcmCachePaths == null || pcmCachePaths.size() <= 0){
            if (listener != null){
                listener.onComplete(null);
            }
            return "";
        }
        // Drops paths whose files are gone; i-- revisits the slot the next path slid into, so
        // [cache0, missing cache1, cache2] becomes [cache0, cache2].
        for (int i = 0; i < pcmCachePaths.size(); i++) {
            File file = new File(pcmCachePaths.get(i));
            if (!file.exists()){
                pcmCachePaths.remove(i);
                i--;
            }
        }
        if (pcmCachePaths.size() <= 0){
            if (listener != null){
                listener.onComplete(null);
            }
            return "";
        }
        // onComplete gets wavPath on success and null on failure, but wavPath is returned either
        // way, so the return value alone does not show success.
        if (PcmToWav.mergePCMFilesToWAVFile(pcmCachePaths, wavPath)){
            if (listener != null){
                listener.onComplete(wavPath);
            }
        }else {
            if (listener != null){
                listener.onComplete(null);
            }
        }
        return wavPath;
    }

}
