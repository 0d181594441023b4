/*
 * Playback bar with a play/back button, current and total time labels in the application time
 * font, and a VideoProgress bar starting at position 0. Callers push time strings and progress
 * values in. User seeking is reported through the listener given to
 * setVideoProgressControListener.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;
import com.pribelio.prox.view.VideoProgress;

public class VideoControlView extends FrameLayout {

    private TextView nowTime;
    private TextView totalTime;
    private VideoProgress videoProgress;
    private int allTime=0;

    public VideoControlView(Context context) {
        super(context);
        iniView();
    }

    public VideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_control, this, true);
        nowTime = findViewById(R.id.txt_now_time);
        totalTime = (TextView)findViewById(R.id.txt_total_time);
        nowTime.setTypeface(VlogUApplication.TimeFont);
        totalTime.setTypeface(VlogUApplication.TimeFont);
        videoProgress = findViewById(R.id.video_progress);
        videoProgress.setPosition(0);
    }

    public void setVideoProgressControListener(VideoProgress.OnControlListener listener) {
        videoProgress.setListener(listener);
    }

    /**
     * Only the play/back button receives the listener; the container gets none.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        findViewById(R.id.btn_play_back).setOnClickListener(l);
    }

    public void setNowTime(String nowtime){
        // Appends a separator so the two labels read "00:12 / 01:30" side by side.
        nowTime.setText(nowtime + " / ");
    }

    /**
     * This and setVideoProgressEnabled both forward to setCanMove, so they behave identically.
     */
    public void setVideoIsCanMove(boolean isCanMove){
        videoProgress.setCanMove(isCanMove);
    }

    public void setVideoProgressEnabled(boolean isEnabled) {
        videoProgress.setCanMove(isEnabled);
    }

    public void setTotalTime(String totalTime){
        this.totalTime.setText(totalTime);
    }

    public void setProgress(int progress){
        videoProgress.setPosition(progress);
    }


}
