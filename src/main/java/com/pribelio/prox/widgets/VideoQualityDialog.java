/*
 * Lets the user choose an output resolution and a low, medium or high bitrate tier for a
 * VideoProject, writing each choice into the project and showing an estimated output size.
 * onCreate binds five resolution buttons and three tier buttons. Then dipFiltration reveals the
 * resolutions the project's parts can fill and clicks a default tier and resolution. Both kinds of
 * click feed one formula, bitrate = minMbps + (maxMbps - minMbps) × bitQualityScale: a resolution
 * click sets maxMbps and a tier click sets the scale, so each keeps the other's last choice.
 */
package com.pribelio.prox.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;

import java.text.DecimalFormat;

import mobi.alriro.ffplayerlib.core.OutputConfig;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class VideoQualityDialog extends Dialog {


	private TextView txt320p,txt480p,txt640p,txt720p,txt1080p;
	private TextView sizeText;
	/**
	 * Upper end of the bitrate range, taken from the chosen OutputConfig; it stays 0 until a
	 * resolution is clicked.
	 */
	private int maxMbps;
	/**
	 * Bitrate floor; every tier interpolates between this value and maxMbps.
	 */
	private int minMbps=100000;
	private float nowMbps;
	/**
	 * Fraction of the max-min range used by the current tier (0.30, 0.63 or 1), kept so a later
	 * resolution click reuses it.
	 */
	private float bitQualityScale=1.0f;
	private View btn320p,btn480p,btn640p,btn720p,btn1080p;

	private View mediumButton,lowButton,highButton;
	
	private VideoProject videoProject;
	public VideoQualityDialog(Context context,VideoProject videoProject, int theme) {
		super(context, theme);
		this.videoProject=videoProject;
	}

	/**
	 * Project duration from getDuration, divided by 1000 in the size estimate.
	 */
	private long time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_video_quality);
		
		btn320p=findViewById(R.id.btn_320p);
		btn320p.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickDPI(txt320p);
				showMbps(OutputConfig.DPI_320);
			}
		});
		btn480p=findViewById(R.id.btn_480p);
		btn480p.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickDPI(txt480p);
				showMbps(OutputConfig.DPI_480);
			}
		});
		btn640p=findViewById(R.id.btn_640p);
		btn640p.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickDPI(txt640p);
				showMbps(OutputConfig.DPI_640);
			}
		});
		btn720p=findViewById(R.id.btn_720p);
		btn720p.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickDPI(txt720p);
				showMbps(OutputConfig.DPI_720);
			}
		});
		btn1080p=findViewById(R.id.btn_1080p);
		btn1080p.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickDPI(txt1080p);
				showMbps(OutputConfig.DPI_1080);
			}
		});
		
		txt320p=findViewById(R.id.btn_320p_txt);
		txt480p=(TextView) findViewById(R.id.btn_480p_txt);
		txt640p=(TextView) findViewById(R.id.btn_640p_txt);
		txt720p=(TextView) findViewById(R.id.btn_720p_txt);
		txt1080p=(TextView) findViewById(R.id.btn_1080p_txt);
		sizeText=findViewById(R.id.out_size_text);
		
		time=videoProject.getDuration();
		
		txt320p.setTypeface(VlogUApplication.DialogFont);
		txt480p.setTypeface(VlogUApplication.DialogFont);
		txt640p.setTypeface(VlogUApplication.DialogFont);
		txt720p.setTypeface(VlogUApplication.DialogFont);
		txt1080p.setTypeface(VlogUApplication.DialogFont);
		sizeText.setTypeface(VlogUApplication.DialogFont);
		
		FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(ScreenInfoUtil.dip2px(getContext(), 310f),ScreenInfoUtil.dip2px(getContext(), 270f));
        findViewById(R.id.root_layout).setLayoutParams(params);
		
        lowButton=findViewById(R.id.btn_low_quality);
    	mediumButton=findViewById(R.id.btn_medium_quality);
    	highButton=findViewById(R.id.btn_high_quality);
    	
    	lowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bitQualityScale=0.30f;
				// Example: max 4,000,000 and min 100,000 give 100,000 + 3,900,000 × 0.30 =
				// 1,270,000.
				nowMbps=(maxMbps-minMbps)*bitQualityScale;
				nowMbps=nowMbps+minMbps;
				setRightMbpsText();
				setSelectQuality(lowButton);
				videoProject.setQualityLevel(4);
			}
		});
    	
    	mediumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bitQualityScale=0.63f;
				nowMbps=(maxMbps-minMbps)*bitQualityScale;
				nowMbps=nowMbps+minMbps;
				setRightMbpsText();
				setSelectQuality(mediumButton);
				videoProject.setQualityLevel(6);
			}
		});
    	
    	highButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bitQualityScale=1f;
				nowMbps=(maxMbps-minMbps)*bitQualityScale;
				nowMbps=nowMbps+minMbps;
				setRightMbpsText();
				setSelectQuality(highButton);
				videoProject.setQualityLevel(10);
			}
		});
    	
    	// Runs last because it fires click handlers that use every button and label bound above.
    	dipFiltration();
	}
	
	/**
	 * Finds the largest shorter side among all parts and shows only the resolutions whose height
	 * fits it, then picks a default tier and resolution.
	 */
	private void dipFiltration(){
		int nowW=0;
		for(VideoPart videoPart:videoProject.getParts()){
			int min=Math.min(videoPart.getVideoWidth(), videoPart.getVideoHeight());
			if(min>nowW){
				nowW=min;
			}
		}
		View[] btns={btn320p,btn480p,btn640p,btn720p,btn1080p};
		int index=0;
		View selectButton=null;
		// Walks the buttons in OutputConfig.values() order and stops at the first config taller
		// than nowW, so only a leading run becomes visible and index ends on the largest one that
		// fits.
		for(int i=0;i<5;i++){
			if(nowW>=OutputConfig.values()[i].height){
				btns[i].setVisibility(View.VISIBLE);
				index=i;
				selectButton=btns[i];
			}else{
				break;	
			}
		}
		// Clicked before the resolution so bitQualityScale is already 0.63 when showMbps runs for
		// the default resolution.
		mediumButton.callOnClick();
		// Caps the default on narrow screens: width ≤480 picks 480p once index reaches 1, width
		// ≤640 picks 480p once index reaches 2, and wider screens step down from 1080p to 720p; if
		// no part fits any config, selectButton stays null and no resolution is clicked.
		if(ScreenInfoUtil.getScreenWidth(getContext())<=480){
			if(index>=1){
				selectButton=btn480p;
			}
		}else if(ScreenInfoUtil.getScreenWidth(getContext())<=640){
			if(index>=2){
				selectButton=btn480p;
			}
		}else {
			if(index==4){
				selectButton=btn720p;
			}
		}
		if(selectButton!=null){
			selectButton.callOnClick();
		}
	}
	
	/**
	 * Megabits per second times duration/1000, rounded to a whole number before formatting, so the
	 * label always ends in .00; e.g. 1,270,000 over 30000 gives round(1.27 × 30) = 38, shown as
	 * "38.00M". It also stores the rounded bitrate on the project.
	 */
	private void setRightMbpsText(){
		DecimalFormat df=new DecimalFormat("0.00");
		df.format(nowMbps/1000000f);
		sizeText.setText(df.format(Math.round(nowMbps/1000000f*time/1000f))+"M");
		videoProject.setBitrate(Math.round(nowMbps));
	}
	
	private void setSelectQuality(View select){
		lowButton.setSelected(false);
		mediumButton.setSelected(false);
		highButton.setSelected(false);
		select.setSelected(true);
	}
	
	/**
	 * Greys every resolution label, then highlights only the one passed in.
	 */
	private void clickDPI(TextView b){
		txt320p.setTextColor(Color.parseColor("#bebebe"));
		txt480p.setTextColor(Color.parseColor("#bebebe"));
		txt640p.setTextColor(Color.parseColor("#bebebe"));
		txt720p.setTextColor(Color.parseColor("#bebebe"));
		txt1080p.setTextColor(Color.parseColor("#bebebe"));
		b.setTextColor(Color.parseColor("#ffcd00"));
	}
	
	
	/**
	 * Attaches the listener to the export button, not to the dialog; the button comes from the
	 * layout set in onCreate, so call this after the dialog is created.
	 */
	public void setOnClickListener(View.OnClickListener l){
		findViewById(R.id.btn_export).setOnClickListener(l);
	}
	
	
	/**
	 * Takes the new resolution's mbps as the top of the range and recomputes with the current tier
	 * scale, so switching resolution keeps the chosen tier.
	 */
	private void showMbps(OutputConfig config){
		maxMbps=config.mbps;
		nowMbps=(maxMbps-minMbps)*bitQualityScale;
		nowMbps=nowMbps+minMbps;
		setRightMbpsText();
		videoProject.setOutputConfig(config);
	}
	
	
}
