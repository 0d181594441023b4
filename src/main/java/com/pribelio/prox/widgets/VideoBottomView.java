/*
 * Bottom toolbar of the video editor with six buttons. iniView inflates it and hides the three
 * red-dot badges. setOnClickListener wires every button to one caller listener and sizes each
 * button to a sixth of the screen width. Until it is called, the buttons have no handlers and keep
 * their layout widths. The background, sticker and effects buttons also record in the "Tag"
 * preferences that they were opened.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.prox.R;

import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class VideoBottomView extends FrameLayout {

    /**
     * Each key is paired with a code; a feature counts as seen once the stored int under its key
     * equals that code.
     */
    private static final String Adjust_MATERIAL_KEY="adjust_material_key";
    private static final int Adjust_MATERTERIAL_CODE=10;
    private static final String STICKER_MATERIAL_KEY="new_sticker_material";
    private static final int STICKER_MATERIAL_CODE=12;
    private static final String EFFECTS_MATERIAL_KEY="new_effects_material";
    private static final int EFFECTS_MATERIAL_CODE=9;

    private static final String MUSIC_MATERIAL_KEY="music_material_key";
    private static final int MUSIC_MATERIAL_CODE=3;
    private static final String TEXT_MATERIAL_KEY="text_material_key";
    private static final int TEXT_MATERIAL_CODE=2;

    public VideoBottomView(Context context) {
        super(context);
        iniView();
    }

    public VideoBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_bottom, this, true);

        findViewById(R.id.sticker_red_dot).setVisibility(GONE);
        findViewById(R.id.effect_red_dot).setVisibility(GONE);
        findViewById(R.id.dot_bg).setVisibility(GONE);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        super.setOnClickListener(listener);

        findViewById(R.id.btn_background).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                // The caller's listener runs first. The code is then written only when the stored
                // value differs, so the write and badge hiding happen once; e.g. the first
                // background click stores 10.
                if(PreferencesUtil.getIntPreference(getContext(),"Tag",Adjust_MATERIAL_KEY) != Adjust_MATERTERIAL_CODE){
                    PreferencesUtil.putIntPreference(getContext(),"Tag",Adjust_MATERIAL_KEY ,Adjust_MATERTERIAL_CODE);
                    findViewById(R.id.dot_bg).setVisibility(GONE);
                }
            }
        });
        findViewById(R.id.btn_sticker).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                if(PreferencesUtil.getIntPreference(getContext(),"Tag",STICKER_MATERIAL_KEY) != STICKER_MATERIAL_CODE){
                    PreferencesUtil.putIntPreference(getContext(),"Tag",STICKER_MATERIAL_KEY ,STICKER_MATERIAL_CODE);
                    findViewById(R.id.sticker_red_dot).setVisibility(GONE);
                }
            }
        });

        findViewById(R.id.btn_music).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                listener.onClick(view);
            }
        });
        // Filter gets the listener directly. The music and text wrappers only forward the view, so
        // every button reports its own view to the same listener.
        findViewById(R.id.btn_filter).setOnClickListener(listener);
        findViewById(R.id.btn_text).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
            }
        });


        findViewById(R.id.btn_effects).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                if(PreferencesUtil.getIntPreference(getContext(),"Tag",EFFECTS_MATERIAL_KEY) != EFFECTS_MATERIAL_CODE){
                    PreferencesUtil.putIntPreference(getContext(),"Tag",EFFECTS_MATERIAL_KEY ,EFFECTS_MATERIAL_CODE);
                    findViewById(R.id.effect_red_dot).setVisibility(GONE);
                }
            }
        });

        setTextFace(R.id.txt_bottom_sticker);
        setTextFace(R.id.txt_bottom_text);
        setTextFace(R.id.txt_bottom_music);
        setTextFace(R.id.txt_bottom_filter);
        setTextFace(R.id.txt_bottom_effects);

        // Casting to LinearLayout.LayoutParams requires the filter button's parent to be a
        // LinearLayout. The single params object is then shared by all six buttons. Example: on a
        // 1080 px screen each button becomes 180 px wide.
        View vBackground=findViewById(R.id.btn_filter);
        LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) vBackground.getLayoutParams();
        lp.width= ScreenInfoUtil.screenWidth(getContext()) / 6;
        vBackground.setLayoutParams(lp);
        findViewById(R.id.btn_music).setLayoutParams(lp);
        findViewById(R.id.btn_sticker).setLayoutParams(lp);
        findViewById(R.id.btn_text).setLayoutParams(lp);
        findViewById(R.id.btn_background).setLayoutParams(lp);
        findViewById(R.id.btn_effects).setLayoutParams(lp);
    }

    public void setTextFace(int TextViewID){
        TextView textView=findViewById(TextViewID);
    }
}
