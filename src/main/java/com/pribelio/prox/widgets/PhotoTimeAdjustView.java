/*
 * Lets the user set how long a photo part lasts and apply it to that part or to every photo part.
 * setData must run first: it stores the project and part, shows the part's length and moves the
 * seek bar to match. Moving the bar updates durTime and its label. The confirm button turns
 * durTime into a frame range on the chosen part, or on each ImageVideoPart when the all toggle is
 * on. It then sets isChange and reports the toggle to the back listener.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;

/**
 * 调整界面
 */


public class PhotoTimeAdjustView extends FrameLayout {
    private SeekBar durSeekbar;
    private TextView durTimeTxt;
    private TextView titleTxt;
    private SimpleDateFormat formatter;
    private OnPhotoTimeBackListener backListener;
    private VideoProject videoProject;
    private ImageVideoPart videoPart;
    /**
     * Duration in milliseconds, shared by the seek listener, setData and the confirm button.
     */
    private long durTime = 2000;
    private boolean isAllDuration = false;

    /**
     * Set on confirm and never cleared in this class.
     */
    private boolean isChange = false;
    private View textAlllayout;


    public interface OnPhotoTimeBackListener {
        void onPhotoTimeBack(boolean isAllDuration);
    }

    public PhotoTimeAdjustView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_time_seek_bar, this, true);

        // A no-op listener makes the panel clickable so touches do not fall through to views
        // below.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        durSeekbar = findViewById(R.id.pic_duration_seek_bar);
        durSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float pic_len;
                if (progress == 0) {
                    pic_len = 2;
                } else {
                    // Each step adds 0.08 s to a 2 s base, so progress 50 gives 6 s. Progress 0
                    // gives the same 2 s as the formula.
                    pic_len = progress * 0.01f * 8 + 2;
                }

                // 6 s becomes 6000 ms and shows as 06.000s.
                durTime = (long) (pic_len * 1000);

                String time = formatterTime(durTime) + "s";
                durTimeTxt.setText(time);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        findViewById(R.id.use_cut_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses videoProject or videoPart, so setData must have run before this button is
                // pressed.
                isChange = true;
                if (isAllDuration) {
                    for (int i = 0; i < videoProject.getVideoPartSize(); i++) {
                        VideoPart part = videoProject.getVideoPart(i);
                        if (part instanceof ImageVideoPart) {
                            // The end frame is the duration divided by the part's frame wait, so
                            // 4000 / 40 gives 100, and the range starts at frame 0.
                            part.setFrameRange(0, (int) (durTime / part.getFrameWaitTime()));
                        }
                    }
                } else {
                    videoPart.setFrameRange(0, (int) (durTime / videoPart.getFrameWaitTime()));
                }

                if (backListener != null) {
                    backListener.onPhotoTimeBack(isAllDuration);
                }

            }
        });


        durTimeTxt = findViewById(R.id.pic_dur_time_txt);
        titleTxt = findViewById(R.id.seek_title_txt);
        setTextface(R.id.txt_01s);
        setTextface(R.id.txt_10s);
        durTimeTxt.setTypeface(VlogUApplication.TextFont);
        titleTxt.setTypeface(VlogUApplication.TextFont);

        textAlllayout = findViewById(R.id.txt_ll);
        textAlllayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state only drives the row's look; the confirm button reads the
                // flag.
                isAllDuration = !isAllDuration;
                if (isAllDuration) {
                    textAlllayout.setSelected(true);
                } else {
                    textAlllayout.setSelected(false);
                }
            }
        });

        // The date format is applied to a millisecond count. GMT keeps the local offset out of the
        // seconds field, so 6000 ms prints as "06.000".
        formatter = new SimpleDateFormat("ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }


    private void setTextface(int id) {
        TextView textView = findViewById(id);
        textView.setTypeface(VlogUApplication.TextFont);
    }

    public String formatterTime(double time) {
        // Formats the number as milliseconds. The ss field wraps after 59 s.
        return formatter.format(time);
    }

    public void setBackListener(OnPhotoTimeBackListener l) {
        backListener = l;
    }

    public void setData(VideoProject videoProject, ImageVideoPart videoPart) {
        this.videoProject = videoProject;
        this.videoPart = videoPart;
        // The part's length, in milliseconds.
        durTime = (long) videoPart.getLengthInTime();
        String time = formatterTime(durTime) + "s";
        durTimeTxt.setText(time);
        // inverse of the mapping in onProgressChanged
        int seekProgress = Math.round((durTime / 1000.f - 2) / 0.08f);
        // If this differs from the current progress, the seek listener fires and snaps durTime and
        // the label to that step. For example, 4030 ms gives progress 25 and then 4000 ms.
        durSeekbar.setProgress(seekProgress);
    }

    public boolean isAllDuration() {
        return isAllDuration;
    }

    public boolean isChange() {
        return isChange;
    }
}
