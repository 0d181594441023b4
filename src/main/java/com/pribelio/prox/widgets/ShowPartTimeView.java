/*
 * Draws timed parts as coloured bars on a timeline, scaling each part's start and end times by
 * totalTime onto the width passed to setViewWidth. Colours cycle through five presets by list
 * position and then stay with a part through its hash code. setPlayTime triggers a redraw, unlike
 * the setters for total time and width, so open-ended parts grow as playback advances.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.alriro.ffplayerlib.core.TimedPart;

public class ShowPartTimeView extends View {

	private List<TimedPart> partList = new ArrayList<TimedPart>();
	private long totalTime;
	private long playTime;
	private Paint paint;
	private RectF rect;
	private HashMap<Integer, Integer> colorMap;
	private int[] acolors = new int[] {
		Color.parseColor("#E2FFFC00"),
		Color.parseColor("#E200FFC6"),
		Color.parseColor("#E2D400FF"),
		Color.parseColor("#E2FF75BA"),
		Color.parseColor("#E200EDFF"),
	};
	private int viewWidth;

	public ShowPartTimeView(Context context) {
		super(context);
		iniView();
	}

	public ShowPartTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniView();
	}

	private void iniView() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		rect = new RectF();
		colorMap=new HashMap<Integer, Integer>();
	}

	public void ClearPartList(){
	    partList.clear();
    }

	public void addPart(TimedPart part) {
		partList.add(part);
	}

	public void delPart(TimedPart part){
		// List.remove(Object) matches by equals and removes only the first match.
		partList.remove(part);
	}

	public int getPartListSize(){
		return partList.size();
	}

	public TimedPart getSelectPart() {
		if (partList == null || partList.size()<=0) {
			return null;
		}
		return partList.get(partList.size() - 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(partList == null)
			return;
		// j counts draw position and wraps to 0 after the fifth colour, so a sixth part reuses the
		// first colour.
		int j = 0;
		for (TimedPart part : partList) {
			if(j>=acolors.length)
				j = 0;
			Integer color =colorMap.get(part.hashCode());
			if(color==null){
				colorMap.put(part.hashCode(),acolors[j]);
				paint.setColor(acolors[j]);
			}else{
				paint.setColor(color);
			}
			float startX = (float)(part.getStartTime()/(double)totalTime)*viewWidth;
			float endX=0;
			// Long.MAX_VALUE as end time means an open end, so the bar reaches the playTime
			// position; for example, playTime 3000 of 6000 on 600 px ends at 300.
			if(part.getEndTime()==Long.MAX_VALUE){
				endX=(float)(playTime/(double)totalTime)*viewWidth;
			}else{
				endX=(float)(part.getEndTime()/(double)totalTime)*viewWidth;
			}

			// One shared RectF is reused for every bar, so drawing allocates nothing per part.
			rect.set(startX, 0, endX, getHeight());
			canvas.drawRect(rect, paint);
			j++;
		}
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	public void setPlayTime(long playTime) {
		this.playTime = playTime;
		if(partList == null)
			return;
		invalidate();
	}

	public void setViewWidth(int width) {
		viewWidth = width;
	}

}
