/*
 * Hosts a speed bar that shows and changes the playback speed of one video or audio part. setData
 * stores the project and part and loads the part's current speed into the bar, along with its
 * maximum for video parts or 4 otherwise. When the user moves the bar, the new multiple is written
 * straight into the part and then reported through the listener's adjustSpeed. The back button
 * calls the listener's back. Both callbacks use the listener directly, so setListener has to run
 * before the user can touch the view.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.pribelio.prox.R;
import com.pribelio.prox.view.VariableSpeedBar2;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;

public class SpeedView extends FrameLayout {

    private VideoProject videoProject;
    private SpeedViewListener listener;
    private Handler handler = new Handler();
    private int state = 0;
    private int nowFrameNumber;
    private int nowMove;
    private VariableSpeedBar2 variableSpeedBar;
    private float speed = 1f;
    private SimpleDateFormat formatter;
    private int nowPosition;
    private TimedPart videoPart;

    public SpeedView(@NonNull Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_speed, this, true);

        variableSpeedBar = findViewById(R.id.variable_speed_bar);

        // A null listener makes the root clickable, so touches don't fall through to views behind
        // it.
        findViewById(R.id.layout).setOnClickListener(null);

        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.back();
            }
        });

        // The part is updated before the listener hears of the change, so adjustSpeed already sees
        // the new value in the part. Parts that are neither VideoPart nor AudioPart are left
        // unchanged, but the listener is still told.
        variableSpeedBar.setOnVariableSpeedListener(speedMultiple -> {
            if(videoPart instanceof VideoPart) {
                ((VideoPart)videoPart).setPlaySpeedMultiple(speedMultiple);
            }else if(videoPart instanceof AudioPart) {
                ((AudioPart)videoPart).setPlaySpeedMultiple(speedMultiple);
            }
            listener.adjustSpeed(speedMultiple);
        });
        // The pattern mm:ss.SSS in GMT renders a millisecond count as minutes, seconds and millis
        // with no zone offset: 75500 gives 01:15.500.
        formatter = new SimpleDateFormat("mm:ss.SSS", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    public String formatTime(double t) {
        return formatter.format(t);
    }

    public void setData(VideoProject videoProject, TimedPart videoPart, int nowFrameNumber) {
        this.videoProject = videoProject;
        this.videoPart = videoPart;

        // This is the default ceiling for parts that are not VideoPart. An AudioPart keeps this 4
        // but reads its own current speed; any other type also keeps the speed from earlier calls.
        float maxspeed = 4;

        if (videoPart instanceof VideoPart) {
            VideoPart vp = (VideoPart) videoPart;
            maxspeed = vp.getMaxSpeedMultiple();
            speed = vp.getPlaySpeedMultiple();
        } else if(videoPart instanceof AudioPart) {
            speed = ((AudioPart) videoPart).getAudioSpeed();
        }

        variableSpeedBar.setMaxSpeed(maxspeed);
        this.nowFrameNumber = nowFrameNumber;


        variableSpeedBar.setSpeed(speed);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posting defers the tick setup until after the current layout pass finishes.
        handler.post(new Runnable() {
           @Override
           public void run() {
               iniTickView();
           }
       });
    }

    public void setProgress(double progress) {
    }

    private void iniTickView() {
    }

    public void setListener(SpeedViewListener listener) {
        this.listener = listener;
    }

    public interface SpeedViewListener {
        void moveFrameNumber(int moveFrameNumber);
        void adjustSpeed(float speed);
        void moveNowTime(String time);
        void back();
    }

    public void moveToStart() {
        nowMove = 0;
    }

    public void release() {
    }
}
