/*
 * Animates a voice waveform: a background thread calls postInvalidate about every 45 ms, and each
 * onDraw draws a horizontal middle line and a sine wave whose height follows the current volume.
 * setVolume only records a target height; lineChange moves volume toward that target one step per
 * frame and then lets it fall back to a floor of 10, so the wave swells and decays. start, pause
 * and stop drive the thread through the isPause and isViewAlive flags, and detaching from the
 * window ends it.
 */
package com.pribelio.prox.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class VoiceLineView extends View implements Runnable {
	private Paint paint;// 画中间的线
	private Paint paintVoicLine;// 画声音振幅的线
	private int middleLineColor = Color.BLACK;// 中线颜色默认黑色
	private int voiceLineColor = Color.BLACK;// 振幅线的颜色默认黑色
	private float middleLineHeight = 4;// 中间线的高度
	private int sensibility = 4;// 声音的灵敏度 默认四级
	private float maxVolume = 100;// 这个值根据xml文件获取
	private float translateX = 0;// 波形的偏移量，产生动画
	private Thread thread;
	private boolean isViewAlive = true;// 线程总开关
	private boolean isPause = false;// 暂停标识
	private boolean isSet = false;
	private float amplitude = 1;// 振幅
	private float volume = 10;// 音量
	private float targetVolume = 1;
	List<Path> paths = null;

	public VoiceLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAtts(context, attrs);
	}

	public VoiceLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAtts(context, attrs);
	}

	public VoiceLineView(Context context) {
		super(context);
		// This constructor reads no attributes, so field defaults apply, such as maxVolume 100
		// rather than the 90 used when attributes are read.
		paths = new ArrayList<Path>();
		for(int i=0;i<10;i++){
			paths.add(new Path());
		}
	}

	/**
	 * 要对本空间设置属性
	 * 
	 * @param context
	 * @param attrs
	 */
	private void initAtts(Context context, AttributeSet attrs) {
		// Attributes are read by position in the voiceView styleable array, and each read falls
		// back to the given default when the attribute is absent.
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.voiceView);
		voiceLineColor = ta.getColor(7,
				Color.BLACK);
		maxVolume = ta.getFloat(0, 90);
		sensibility = ta.getInt(6, 4);
		middleLineColor = ta.getColor(
				1, Color.BLACK);
		middleLineHeight = ta.getDimension(
				2, 4);
		paths = new ArrayList<Path>();
		for(int i=0;i<10;i++){
			paths.add(new Path());
		}
		ta.recycle();
	}

	/**
	 * 画中间线一条
	 * 
	 * @param canvas
	 */
	private void drawMiddleLine(Canvas canvas) {
		if (paint == null) {
			paint = new Paint();
			paint.setColor(middleLineColor);
			paint.setAntiAlias(true);
		}
		canvas.save();
		canvas.drawRect(0, getHeight() / 2 - middleLineHeight / 2,
				getWidth(), getHeight() / 2 + middleLineHeight / 2,
				paint);
		canvas.restore();
	}

	private void drawVoiceLine(Canvas canvas) {
		lineChange();
		if (paintVoicLine == null) {
			paintVoicLine = new Paint();
			paintVoicLine.setColor(voiceLineColor);
			paintVoicLine.setAntiAlias(true);
			paintVoicLine.setStyle(Paint.Style.STROKE);
			paintVoicLine.setStrokeWidth(ScreenInfoUtil.dip2px(VlogUApplication.context,1));
		}

		canvas.save();
		int startX = 0;
		int startY = getHeight()/2;
		for(int i=0;i<paths.size();i++){
			paths.get(i).reset();
			paths.get(i).moveTo(startX, getHeight() / 2);
		}
		// Walks right to left one pixel at a time; the envelope 4·volume·(x/W)·(1 − x/W) is 0 at
		// both ends and equals volume at the centre, so with W 200 and x 100 it gives exactly
		// volume.
		for (float x = getWidth()-1; x >= 0; x -= 1) {
			amplitude = volume * 4 * x / getWidth() - volume * 4 * x * x
					/ getWidth() / getWidth();
			for(int i=1;i<=paths.size();i++){
            double wave = amplitude * Math.sin((x - (Math.pow(1.22, i))) * Math.PI / 180 - translateX);
            // For path index i the offset from the centre line is wave·(2i − 15)/10, so the first
            // path, the one drawn, lies at −1.3 times the wave.
            float y = (float) (i * 2 * wave / paths.size() - wave * 15 / paths.size() + startY);
            paths.get(i-1).lineTo(x,y);
			}
		}
		canvas.drawPath(paths.get(0), paintVoicLine);
		canvas.restore();
	}

	/**
	 * 线条发生变化
	 */
	private void lineChange() {
		// Shifting translateX moves the sine phase each frame, which makes the wave scroll.
		translateX += 1;
		// Steps use integer division of the height, so a 200 px view rises or falls by 6 per
		// frame; once the target is reached or isSet is cleared, volume decays until it is clamped
		// at 10.
		if (volume < targetVolume && isSet) {
			volume += getHeight() / 30;
		} else {
			isSet = false;
			if (volume <= 10) {
				volume = 10;
			} else if (volume < (getHeight() / 30)) {
				volume -= getHeight() / 60;
			} else {
				volume -= getHeight() / 30;
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		isViewAlive = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawMiddleLine(canvas);
		drawVoiceLine(canvas);
	}

	/**
	 * 暂停
	 */
	public void pause() {
		isPause = true;
	}

	/**
	 * 开始播放
	 */
	public void start() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		} else {
			isPause = false;
		}
	}

	/**
	 * 停止
	 */
	public void stop() {
		isPause = true;
		isViewAlive = false;
	}

	@Override
	public void run() {
		// While paused the loop keeps sleeping without redrawing, so start can resume it; once
		// isViewAlive is false the thread ends.
		while (isViewAlive) {
			if (isPause) {
				try {
					Thread.sleep(45);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			postInvalidate();
			try {
				Thread.sleep(45);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置音量，根据音量动态显示波形效果
	 * 
	 * @param volume
	 *            监听到的音量
	 */
	public void setVolume(int volume) {
		// Input is scaled by 0.7 and capped at 70; with maxVolume 90 and sensibility 4 the
		// threshold is 14.4, so an input of 50 becomes 35, passes, and in a 200 px view sets
		// targetVolume to 200·35/2/90 ≈ 38.9, while quieter input leaves the target unchanged.
		volume = (int) (volume * 0.7);
		if(volume>70){
			volume=70;
		}
		// 声音大于灵敏度时 才做出反应
		if (volume > (maxVolume * sensibility / 25)) {
			isSet = true;

			targetVolume = getHeight() * volume / 2 / maxVolume;
		}
	}
}
