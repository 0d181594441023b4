/*
 * Records voice-over takes on top of a video project's timeline. One record button toggles an
 * AudioRecorder between recording and stopped. Each new take becomes a RecorderAudioPart placed at
 * the current play time and drawn as an overlay in the track view, and undo removes the latest
 * take. The part list is in creation order, so its last entry is treated as the current take.
 * initData must run before recording, because starting, completion and timing all read the
 * VideoProject; the host's setProgress calls stretch the live part while recording, and playback
 * control and results go back through OnRecorderListener.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelio.prox.R;
import com.pribelio.prox.record.AudioRecorder;
import com.pribelio.prox.tracks.RecorderMultipleTracksView;
import com.pribelio.prox.tracks.VlogUMultipleTracksView;
import com.pribelio.prox.utils.AudioRecorderCheckState;
import com.pribelio.prox.view.VoiceLineView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.RecorderAudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.MultipleTracksView;

public class RecorderView extends FrameLayout {
    TextView recorderTime;
    VoiceLineView voiceLineView;
    /**
     * Created with the view, so posted work runs on the thread that built it; recorder callbacks
     * use it to update views.
     */
    Handler handler=new Handler();
    private ImageView imgRecorder;
    private View btnUndo;
    /**
     * True only between a successful start and the next pause; setProgress reads it to decide
     * whether to stretch the live part.
     */
    private boolean isRecording =false;
    private boolean isRecord =false;
    /**
     * 录音器
     */
    private AudioRecorder audioRecorder;
    /**
     * 最短时间
     */
    private double miniTime=500;
    /**
     * 当前時間
     */
    double currentTime=0;
    /**
     * Timeline position where the next new take starts; initData, setProgress and scrubbing
     * through moveFrameNumber all update it.
     */
    public long playNowTime;
    RecorderMultipleTracksView multipleTracksView;
    VideoProject videoProject;
    /**
     * 录音片段
     */
    private List<RecorderAudioPart> recorderAudioParts;

    // -2: not checked yet, -1: no record permission
    int recordState=-2;

    public RecorderView(Context context) {
        super(context);
        initLayout();
    }

    public RecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public RecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }


    /**
     * Every constructor ends here, so each construction path inflates the same layout and wires
     * the same click and track callbacks.
     */
    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_recorder_view, this, true);
        imgRecorder = findViewById(R.id.img_recorder);
        multipleTracksView= findViewById(R.id.multiple_tracks_view);
        voiceLineView= findViewById(R.id.voicLine);
        recorderTime= findViewById(R.id.recorder_time);
        btnUndo = findViewById(R.id.btn_undo);
        voiceLineView.setVisibility(GONE);
        multipleTracksView.setViewType(VlogUMultipleTracksView.ViewType.AUDIO_RECORDER);
        // Passing null still marks the music area clickable, so taps on it are consumed here and
        // do nothing.
        findViewById(R.id.layout_select_music).setOnClickListener(null);
        recorderAudioParts=new ArrayList<>();

        findViewById(R.id.img_back).setOnClickListener(v -> listener.onBack());

        // Undo drops only the most recent take. The listener is told first so the host can discard
        // it, and then the track view deselects, removes and redraws the part. With an empty list
        // the tap does nothing.
        findViewById(R.id.btn_undo).setOnClickListener(v -> {
            if (recorderAudioParts != null && recorderAudioParts.size() > 0) {
                RecorderAudioPart audioPart = recorderAudioParts.get(recorderAudioParts.size() - 1);
                recorderAudioParts.remove(audioPart);
                if (listener != null) {
                    listener.onDelRecorderAudioPart(audioPart);
                }
                multipleTracksView.unSelectPart();
                multipleTracksView.delPart(audioPart);
                multipleTracksView.updateMultipleTracks();
            }
        });
        imgRecorder.setOnClickListener(v -> {
            // The permission probe reruns on every tap until it succeeds, so access granted later
            // takes effect without rebuilding the view.
            if (recordState==-2||recordState==-1) {
                recordState= AudioRecorderCheckState.checkRecordState();
            }
            if (recordState ==-1){
                Toast.makeText(getContext(), getResources().getString(R.string.no_record_audio),Toast.LENGTH_LONG).show();
                if (listener != null) {
                    listener.noPermissions();
                }
                return;
            }
            // The recorder is created lazily, and created again after each pause, because
            // pauseRecorder releases it and sets the field to null.
            if (audioRecorder == null) {
                audioRecorder = new AudioRecorder();
                audioRecorder.setListener(new AudioRecorder.RecordStreamListener() {
                    @Override
                    public void onComplete(String filePath) {
                        // Only a non-empty path to an existing file counts as a finished take;
                        // anything else leaves the part without a source.
                        if (!TextUtils.isEmpty(filePath)) {
                            final File file = new File(filePath);
                            if (file.exists()) {
                                //有效录音
                                handler.post(() -> {
                                            recorderTime.setText(videoProject.formatTime(getNowRecorderAudioPart()
                                                    .getLengthInTime()));
                                            AudioPart nowAudioPart = getNowRecorderAudioPart();
                                            nowAudioPart.getAudioSource().setPath(filePath);
                                            nowAudioPart.getAudioSource().setName(file.getName());
                                            listener.onComplete(getNowRecorderAudioPart(),filePath,file.getName());
                                            multipleTracksView.setCurrentPartHolder(null);

                                        }
                                );
                            }
                        }
                    }

                    @Override
                    public void onRecording(byte[] buffer, int read,  final double time) {

                        if (multipleTracksView != null) {
                            // The latest time is kept in a field so that the posted text update
                            // and pauseRecorder's minimum-length check read the same value. The
                            // volume meter is fed directly in this callback, not through the
                            // handler.
                            currentTime=time;
                            handler.post(() -> {
                                        recorderTime.setText(videoProject.formatTime(currentTime));
                                    }
                            );
                            voiceLineView.setVolume((int) pcm2DB(buffer, read));
                        }
                    }
                });

            }
            // The one button toggles: a not-ready or paused recorder starts and a started one
            // pauses. Without a listener the tap does nothing.
            if (audioRecorder.getStatus() == AudioRecorder.Status.STATUS_NO_READY || audioRecorder
                    .getStatus() == AudioRecorder.Status.STATUS_PAUSE) {
                if (listener == null) {
                    return;
                }
                startRecorder();
            } else if (audioRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {
                if (listener == null) {
                    return;
                }
                pauseRecorder();
            }
        });

        multipleTracksView.setTracksListener(new MultipleTracksView.TracksListener() {
            @Override
            public void onPausePlay() {
                if (listener != null) {
                    listener.onPause();
                }
            }

            public void showZoomPrompt() {

            }

            @Override
            public void moveToTime(long nowTime) {
            }

            @Override
            public void onClickTransition(VideoPart videoPart) {
                multipleTracksView.unSelectPart();
            }

            @Override
            public void onClickVideoPart(VideoPart videoPart) {
                multipleTracksView.unSelectPart();
            }

            @Override
            public void onClickPart(TimedPart partHolder) {

            }

            @Override
            public void onAddVideoClick() {
                multipleTracksView.unSelectPart();
            }

            @Override
            public void onCancelSelect() {
                multipleTracksView.unSelectPart();
            }

            @Override
            public void changeCutEnable(boolean isSet) {
            }

            @Override
            public void changePartTime(long nowTime) {
                // Dragging a part in the track view moves the progress marker to the part's new
                // time.
                multipleTracksView.setProgress(nowTime);
            }

            @Override
            public void moveFrameNumber(int frameNumber) {
                // Converts the scrubbed frame into project time, so the next take starts where the
                // user scrolled.
                listener.moveFrameNumber(frameNumber);
                playNowTime=videoProject.frameToTime((long) frameNumber);
            }

            public void showEditPartPrompt(int showToastCount) {
            }
        });
        // The permission is also probed once at construction, on a background thread after a 100
        // ms wait. The result and any warning are posted back through the handler.
        if (recordState==-2||recordState==-1) {
            new Thread(()-> {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                recordState =AudioRecorderCheckState.checkRecordState();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (recordState ==-1) {
                            if (listener != null) {
                                listener.noPermissions();
                            }
                            Toast.makeText(RecorderView.this.getContext(),getResources().getString(R.string.no_record_audio),Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            ).start();
        }
    }

    /**
     * Recording will neither start nor pause while this is null.
     */
    OnRecorderListener listener;

    public void setListener(OnRecorderListener listeners) {
        listener = listeners;
    }

    public boolean isRecording() {
        return isRecording;
    }
    /**
     * 删除录音片段
     */
    public void delRecorderAudioPart(RecorderAudioPart part) {
        if (recorderAudioParts != null) {
            recorderAudioParts.remove(part);
        }
    }
    /**
     * 获得当前录音
     */
    public RecorderAudioPart getNowRecorderAudioPart() {
        if (recorderAudioParts.size() > 0) {
            return recorderAudioParts.get(recorderAudioParts.size() - 1);
        }
        return null;
    }
    public long getPlayNowTime() {
        return playNowTime;
    }

    public void setPlayNowTime(long playNowTime) {
        this.playNowTime = playNowTime;
    }

    /**
     * Returns the field itself, so a caller's changes affect undo and the current-take lookup.
     */
    public List<RecorderAudioPart> getRecorderAudioParts() {
        return recorderAudioParts;
    }
    /**
     * 初始化工程数据 并显示滚动条
     *
     * @param nowTime      当前时间
     */
    public void initData(VideoProject videoProject, long nowTime) {
        this.videoProject = videoProject;
        multipleTracksView.iniTracks(videoProject);
        multipleTracksView.setViewHeight(ScreenInfoUtil.dip2px(getContext(), 192.0F));
        multipleTracksView.setMaxPxTimeScale();
        playNowTime = nowTime;
    }

    public void multipleTracksViewVisibility(int visibility) {
        if (multipleTracksView != null) {
            multipleTracksView.setVisibility(visibility);
        }
    }

    /**
     * 点击暂停 录音
     */
    public void pauseRecorder() {
        if (audioRecorder == null) {
            return;
        }
        findViewById(R.id.img_back).setVisibility(VISIBLE);
        btnUndo.setVisibility(VISIBLE);
        multipleTracksView.setEnabled(true);
        if (listener != null) {
            listener.onLockPlay(true);
            listener.onPausePlay();
        }
        // A take shorter than miniTime is discarded: with currentTime 320 against 500, its overlay
        // and list entry are removed and the buffered PCM is cleared, while a take of 800 is kept.
        if (currentTime <miniTime) {
            Toast.makeText(getContext(),getResources().getString(R.string.record_audio_short_time),Toast.LENGTH_SHORT).show();
            if (getNowRecorderAudioPart()!=null) {
                RecorderAudioPart audioPart=getNowRecorderAudioPart();
                multipleTracksView.delOverlayVideo(audioPart);
                multipleTracksView.invalidate();
                delRecorderAudioPart(audioPart);
            }
            audioRecorder.pauseRecord();
            audioRecorder.clearPcmCache();
        }
        // The recorder is stopped, released and set to null in every case, so the next tap creates
        // a new recorder.
        audioRecorder.stopRecord();
        audioRecorder.release();
        audioRecorder = null;
        isRecording =false;
        imgRecorder.setImageResource(R.drawable.btn_music_recording_no);
        voiceLineView.pause();
        voiceLineView.setVisibility(View.GONE);
    }

    /**
     * Reads the buffer as 16-bit little-endian samples and returns 20·log10 of their mean absolute value. A mean
     * of 1000 gives 60 dB. An empty buffer gives 0. Expects an even byte count.
     */
    public double pcm2DB(byte[] buffer, int size) {
        double sum = 0;
        for (int i = 0; i < size; i=i+2) {
            sum += Math.abs(byte2short(buffer[i],buffer[i+1]));
        }
        return size > 0 ? (20.0 * Math.log10(sum / (size / 2.0))) : 0;
    }

    /**
     * Joins a little-endian byte pair. The low byte is masked with 0xFF so its sign does not
     * spread into the high bits: low 0x34 and high 0x12 give 0x1234 (4660), and 0xFF with 0xFF
     * gives -1.
     */
    public short byte2short(byte bLow, byte bHigh) {
        return (short) ((bLow & 0xFF) | bHigh << 8);
    }

    /**
     * Re-enables the track view and clears its overlays, then pauses, clears and stops any active
     * recorder; the recorder field itself stays set.
     */
    public void release() {
        if (multipleTracksView != null) {
            multipleTracksView.setEnabled(true);
        }
        if (multipleTracksView != null) {
            multipleTracksView.clearOverlayVideo();
        }
        if (audioRecorder != null) {
            audioRecorder.pauseRecord();
            audioRecorder.clearPcmCache();
            audioRecorder.stopRecord();
        }
    }
    /**
     * 点开始录音加入录音
     */
    public boolean startRecorder() {
        Log.e("tag","测试 startRecorder" );
        if (listener != null) {
            listener.onPause();
        }
        if (audioRecorder == null) {
            return false;
        }
        if (audioRecorder.getStatus() != AudioRecorder.Status.STATUS_NO_READY && audioRecorder
                .getStatus() != AudioRecorder.Status.STATUS_PAUSE) {
            return false;
        }
        if (playNowTime > videoProject.getDuration() - miniTime) {
            Toast.makeText(getContext(),getResources().getString(R.string.record_audio_no_time),1).show();
            return false;
        }
        findViewById(R.id.img_back).setVisibility(GONE);
        btnUndo.setVisibility(GONE);
        // A paused recorder continues the current part. Any other allowed state opens a new part
        // at playNowTime whose end, 10 past the start, is a placeholder that setProgress later
        // stretches.
        boolean isNewPart = audioRecorder.getStatus() != AudioRecorder.Status.STATUS_PAUSE;
        if (isNewPart) {
            currentTime=0;
            recorderAudioParts.add(new RecorderAudioPart(new AudioSource(), playNowTime, playNowTime + 10));
            multipleTracksView.addOverlayVideo(getNowRecorderAudioPart());
            // The track view is disabled so the timeline cannot be scrubbed during a take; a pause
            // or a failed start re-enables it.
            multipleTracksView.setEnabled(false);
        }
        isRecording=true;
        isRecord =true;
        imgRecorder.setImageResource(R.drawable. btn_music_recording_yes);
        audioRecorder.createDefaultAudio();
        // If the recorder fails to start, every change above is undone: a new part leaves the
        // overlay and the list, the controls reappear, and the host pauses again.
        if (audioRecorder.startRecord()) {
            if (listener != null) {
                // Unlocking and starting playback lets the video run under the recording, so the
                // part's end can follow setProgress.
                listener.onLockPlay(false);
                listener.onStartPlay();
            }
            voiceLineView.setVisibility(View.VISIBLE);
            voiceLineView.start();
            return true;
        } else {
            isRecording=false;
            if (isNewPart && getNowRecorderAudioPart() != null) {
                RecorderAudioPart audioPart = getNowRecorderAudioPart();
                multipleTracksView.delOverlayVideo(audioPart);
                multipleTracksView.invalidate();
                delRecorderAudioPart(audioPart);
            }
            findViewById(R.id.img_back).setVisibility(VISIBLE);
            btnUndo.setVisibility(VISIBLE);
            multipleTracksView.setEnabled(true);
            imgRecorder.setImageResource(R.drawable.btn_music_recording_no);
            if (listener != null) {
                listener.onPause();
            }
            Toast.makeText(getContext(),"state error state:"+audioRecorder.getStatus(),1).show();
            return false;
        }
    }


    /**
     * The host calls this as playback advances; while recording, the live overlay's end follows
     * the play time, and that is how a take gets its length on the timeline.
     */
    public void setProgress(long nowTime) {
        playNowTime = nowTime;
        multipleTracksView.setProgress(nowTime);
        if (isRecording) {
            multipleTracksView.changeOverlayVideoTracksEnd(nowTime);
        }
    }

    /**
     * Host callbacks. onLockPlay(true) on pause and onLockPlay(false) on a successful start
     * bracket each take.
     */
    public interface OnRecorderListener {
        void onGoneMultipleTracksView(boolean visibility);

        void onLockPlay(boolean lock);

        /**
         * 暂停播放
         */
        void onPause();

        /**
         * 开始播放
         */
        void onStartPlay();

        void onPausePlay();

        void onComplete(RecorderAudioPart audioPart, String path, String name);

        void onDelRecorderAudioPart(RecorderAudioPart audioPart);

        void moveFrameNumber(int frameNumber);

        void onBack();

        void noPermissions();
    }
}
