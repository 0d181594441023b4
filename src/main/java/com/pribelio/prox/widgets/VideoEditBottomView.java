/*
 * Editing toolbar for one VideoPart that swaps between two panels: the button bar and a volume
 * panel. The volume button hides the bar and loads the part's volume; the back button restores the
 * bar. The SeekBar updates both volume labels live but writes to the part only when a drag ends,
 * then notifies VideoEditListener. setNowVideoPart must be called before the volume panel opens,
 * because refreshShowVolume reads the part without a null check.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pribelio.prox.R;

import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class VideoEditBottomView extends FrameLayout {
    private View btnVolume;
    private View layoutSounds;
    private View btnBack;
    private TextView tvMusicVolume;
    private TextView tvMusicVolume2;
    private SeekBar seekBar;
    private ImageView imgMusicMute;
    private ImageView imgUnFade;
    private VideoPart videoPart;
    private VideoEditListener listener;

    public VideoEditBottomView(Context context) {
        super(context);
        iniView();
    }

    public VideoEditBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_edit, this, true);
        btnVolume=findViewById(R.id.btn_music_volume);
        layoutSounds=findViewById(R.id.layout_sounds);
        tvMusicVolume=findViewById(R.id.text_music_volume);
        tvMusicVolume2=findViewById(R.id.text_music_volume2);
        seekBar=findViewById(R.id.sounds_seek_bar);
        btnBack=findViewById(R.id.btn_hide2);
        imgMusicMute=findViewById(R.id.img_music_mute);
        imgUnFade=findViewById(R.id.img_unfade);

        // Width for seven buttons when 5.5 of them fill the screen minus 50 dp. Example: screen
        // 1080 px, 50 dp = 150 px gives 930 / 5.5 * 7 = 1183.
        int neededWidth = (int) ((ScreenInfoUtil.screenWidth(getContext()) - ScreenInfoUtil.dip2px(getContext(), 50))/5.5f*7);
        int screenW = ScreenInfoUtil.screenWidth(getContext());
        final View layout=findViewById(R.id.edit_bar_layout);
        // With the example numbers, 1080 is not greater than 1183. The else branch then makes the
        // bar 1183 px wide with a minimum of the screen width. Only screens where the bar would
        // fit get a bar of screen width minus 50 dp.
        if(screenW>neededWidth){
            int w1 = ScreenInfoUtil.screenWidth(getContext()) - ScreenInfoUtil.dip2px(getContext(),50);
            layout.setLayoutParams(new LayoutParams(w1, ViewGroup.LayoutParams.MATCH_PARENT));
            layout.setMinimumWidth(w1);
        }else{

            layout.setLayoutParams(new LayoutParams(neededWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            layout.setMinimumWidth(screenW);
        }


        btnVolume.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                layout.setVisibility(GONE);
                btnVolume.setVisibility(VISIBLE);
                layoutSounds.setVisibility(VISIBLE);
                refreshShowVolume();
            }
        });

        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                layout.setVisibility(VISIBLE);
                layoutSounds.setVisibility(GONE);
            }
        });
        // Fires for drags and for refreshShowVolume's setProgress alike, and only updates the two
        // labels.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                String str=String.valueOf(seekBar.getProgress());
                tvMusicVolume.setText(str);
                tvMusicVolume2.setText(str);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(videoPart==null){
                    return;
                }
                int i=seekBar.getProgress();
                // Progress is treated as a percent, e.g. 75 → 0.75.
                float f=(float)i/100;
                // The previous volume is saved only when audible. Example: dragging 0.6 → 0
                // records 0.6. A later 0 → 0.3 leaves it at 0.6.
                if(videoPart.getAudioVolume()>0)
                    videoPart.setLastAudioVolume(videoPart.getAudioVolume());

                videoPart.setAudioVolume(f);
                refreshShowVolume();
                if(listener!=null){
                    listener.onAudioProgressChange();
                }
            }
        });
    }

    /**
     * Rounds the stored volume to a percent, e.g. 0.756 → 76. That value drives the bar, both
     * labels and the mute icon, which is shown only at 0.
     */
    public void refreshShowVolume(){
        float f=videoPart.getAudioVolume();
        int i;
        String value;

        i=(int)Math.round(f*100.0);
        seekBar.setProgress(i);
        value=String.valueOf(i);
        tvMusicVolume.setText(value);
        tvMusicVolume2.setText(value);
        if(i>0){
            imgMusicMute.setImageResource(R.mipmap.img_music_unmute);
        }else{
            imgMusicMute.setImageResource(R.mipmap.img_music_mute);
        }
    }

    public void setNowVideoPart(VideoPart videoPart){
        this.videoPart=videoPart;
        refreshShowVolume();
    }

    /**
     * One listener serves the container and nine buttons. btn_music_volume is excluded because
     * iniView already handles it internally.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        findViewById(R.id.btn_hide).setOnClickListener(l);
        findViewById(R.id.btn_copy).setOnClickListener(l);
        findViewById(R.id.btn_speed).setOnClickListener(l);
        findViewById(R.id.btn_rotate).setOnClickListener(l);
        findViewById(R.id.btn_flip).setOnClickListener(l);
        findViewById(R.id.btn_mirror).setOnClickListener(l);
        findViewById(R.id.btn_reversed).setOnClickListener(l);
        findViewById(R.id.btn_mute).setOnClickListener(l);
        findViewById(R.id.btn_music_volume2).setOnClickListener(l);
    }

    public void setVideoEditListener(VideoEditListener listener) {
        this.listener = listener;
    }

    public interface VideoEditListener{
        void onAudioProgressChange();
    }
}
