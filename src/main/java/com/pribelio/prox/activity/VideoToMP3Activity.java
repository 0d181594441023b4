/*
 * Plays a single picked video and exports its audio as MP3 at a chosen bitrate. onCreate reads the
 * picked video from preferences and finishes if none is stored. The first onResume starts a
 * background thread that builds and prepares a VideoProject. The main thread then binds that
 * project to the play view. Bitrate buttons update both the field and the project. Export hands
 * the project to ShareActivity through a static field and closes this screen.
 */
package com.pribelio.prox.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;
import com.pribelio.prox.view.VideoPlayView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.SeekableVideoSource;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.tools.VideoReverse;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class VideoToMP3Activity extends  FragmentActivityTemplate{

    /**
     * Guards the one-time layout sizing and load in onResume, so returning from pause does not
     * rebuild the project.
     */
    private boolean isCreate = true;
    private Handler handler = new Handler();
    private VideoProject videoProject;
    /**
     * Holds at most one entry here, since onCreate adds only the single stored item.
     */
    private List<VideoItemInfo> selectPaths;//选择的视频文件
    private ImageView playImage;
    private VideoPlayView playView;
    private PowerManager.WakeLock wakeLock;
    private boolean isPlay = true;
    /**
     * Starts at the medium rate, matching showButton(mediumButton) at the end of iniView; runLoad
     * applies it once the project exists.
     */
    private int audioBitrate = 192000;
    private View lowButton;
    private View mediumButton;
    private View highButton;
    private View exportButton;
    private void iniView() {
        playView = findViewById(R.id.video_play_view);
        playImage = findViewById(R.id.btn_play);
        playImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });

        lowButton = findViewById(R.id.btn_low);
        mediumButton = findViewById(R.id.btn_medium);
        highButton = findViewById(R.id.btn_high);
        // Each quality button sets the field even before loading ends, because runLoad copies
        // audioBitrate into the project when it is ready.
        lowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                audioBitrate = 128000;
                if (videoProject != null) videoProject.setAudioBitrate(audioBitrate);
                showButton(lowButton);
            }
        });
        mediumButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                audioBitrate = 192000;
                if (videoProject != null) videoProject.setAudioBitrate(audioBitrate);
                showButton(mediumButton);
            }
        });
        highButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                audioBitrate = 320000;
                if (videoProject != null) videoProject.setAudioBitrate(audioBitrate);
                showButton(highButton);
            }
        });
        exportButton = findViewById(R.id.btn_export);
        exportButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoProject == null) return;
                // The project is passed by static field rather than through the intent.
                ShareActivity.videoProject = videoProject;
                // Names the output after the source file without its last extension: "clip.mp4"
                // gives "clip", "a.b.mov" gives "a.b", and a name with no dot is kept whole.
                String outName = selectPaths.get(0).getName();
                int dot = outName.lastIndexOf(".");
                if (dot >= 0) outName = outName.substring(0, dot);
                videoProject.setOutputName(outName);
                Intent intent = new Intent(VideoToMP3Activity.this, ShareActivity.class);
                intent.putExtra("coding_type_key", ShareActivity.CODING_TYPE_VIDEO_TO_MP3);
                VideoToMP3Activity.this.startActivity(intent);
                // Closes this screen, so returning from ShareActivity does not land here.
                finish();
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showButton(mediumButton);
    }

    /**
     * Runs on the main thread after runLoad has prepared the project. It returns quietly when
     * there is no project or no parts, and finishes the screen when the play view is missing.
     */
    private void initPlayer() {
        if (videoProject == null) {
            return;
        }
        synchronized (videoProject) {
            if (videoProject == null) {
                finish();
                return;
            }
            if (playView == null) {
                finish();
                return;
            }
            if (videoProject.getVideoPartCount() == 0) {
                return;
            }
            // A start time at or below zero is replaced by the first part's full source duration.
            if (videoProject.getStartTime() <= 0 && videoProject.getVideoPartCount() > 0) {
                videoProject.setStartTime(videoProject.getVideoPart(0).getVideoSource().getSourceDuration());
            }
            BackgroundRes backgroundRes;
            // Phones flagged low by the application's width check get a plain black background;
            // others get the blur background.
            if (VlogUApplication.isLowPhone) {
                ColorBackgroundRes colorBackgroundRes = new ColorBackgroundRes();
                colorBackgroundRes.setColor(Color.BLACK);
                backgroundRes = colorBackgroundRes;
            } else {
                backgroundRes = new BlurBackgroundRes();
            }
            videoProject.setBackground(backgroundRes);
            playView.setVideoProject(videoProject);
            playView.setVideoPlayListener(new VideoPlayListener() {
                @Override
                public void stop() {
                    // When playback stops, it is handed back to the view through playBack.
                    if (playView != null) {
                        playView.playBack();
                    }
                }
            });
        }
    }

    /**
     * 加载视频
     * @param item
     */
    private VideoPart loadVideo(VideoItemInfo item) {
        // Creates the project lazily if the caller has not already done so; runLoad always creates
        // one first.
        if(videoProject == null) {
            videoProject = new VideoProject();
        }
        SeekableVideoSource seekableVideoSource = new SeekableVideoSource();
        // High quality decoding is used only when the screen is at least 1080 px wide.
        seekableVideoSource.setHighQuality(ScreenInfoUtil.screenWidth(VideoToMP3Activity.this) >= 1080);
        seekableVideoSource.setPath(item.getPath());
        // The part is the picker's trim, or runs from 0 to two units short of the source duration.
        VideoPart videoPart = item.newPart(seekableVideoSource, seekableVideoSource.getDuration() - 2);
        if(videoProject != null) {
            videoProject.addVideoPart(videoPart);
        }
        return videoPart;
    }

    /**
     * Building and preparing the project happens off the main thread. Binding it to the view is
     * posted back through handler, because initPlayer touches views.
     */
    private void runLoad() {
        new Thread() {
            @Override
            public void run() {
                videoProject = new VideoProject();
                // Reverse type is set before any part is added.
                videoProject.setReverseType(VideoReverse.ReverseType.REVERSE);
                if(selectPaths == null) {
                    return;
                }
                for (VideoItemInfo path : selectPaths) {
                    loadVideo(path);
                }
                videoProject.prepare();
                if (videoProject == null) return;
                if (videoProject.getVideoPartCount() == 0) return;
                // Reached only when prepare left at least one part; otherwise the player is never
                // initialised.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoProject.setAudioBitrate(audioBitrate);
                        initPlayer();
                        // The 70 ms delay lets initPlayer's work settle before
                        // dismissProcessDialog is called.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProcessDialog();
                            }
                        }, 70);
                    }
                });
            }
        }.start();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videomp3);
        selectPaths = new ArrayList<>();
        Gson gson = new Gson();
        // The picked video arrives as JSON under this preference key and is turned back into a
        // VideoItemInfo with Gson.
        String oneVideoInfoJson = PreferencesUtil.get(this, "Tag", "add_one_video_info_key");
        if (oneVideoInfoJson != null) selectPaths.add(gson.fromJson(oneVideoInfoJson, VideoItemInfo.class));
        // With nothing stored the screen finishes before views or the wake lock are set up.
        if (selectPaths.size() == 0) {
            finish();
            return;
        }
        iniView();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen fully on while the preview shows; it is taken in onResume and released
        // in onPause.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                "Screen Lock");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused and GPU resources are freed before the wake lock is let go.
        pause();
        playView.releaseGPUResource();
        wakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isCreate) {
            View bar = findViewById(R.id.bottom_bar_rl);
            RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) bar.getLayoutParams();
            // The bottom bar takes 29% of the screen height, rounded; a 2000 px tall screen gives
            // 580 px.
            barParams.height = Math.round(ScreenInfoUtil.screenHeight(VideoToMP3Activity.this) * 0.29f);
            bar.setLayoutParams(barParams);

            playView.setVisibility(View.VISIBLE);
            runLoad();
            isCreate = false;
        }
        wakeLock.acquire();
    }

    /**
     * Each call swaps the icon and the click listener, so the same image toggles between play and
     * pause.
     */
    public void pause() {
        isPlay = false;
        if(playView != null) {
            playView.pause();
        }
        playImage.setImageResource(R.mipmap.img_play);
        playImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
    }

    public void play() {
        isPlay = true;
        if(playView != null) {
            playView.play();
        }
        if(playImage != null) {
            playImage.setImageResource(R.mipmap.img_stop);
            playImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pause();
                }
            });
        }
    }

    /**
     * Clears all three quality buttons and then selects the given one, so exactly one shows as
     * chosen.
     */
    private void showButton(View view) {
        lowButton.setSelected(false);
        mediumButton.setSelected(false);
        highButton.setSelected(false);
        view.setSelected(true);
    }

}
