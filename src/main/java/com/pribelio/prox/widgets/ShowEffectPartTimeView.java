/*
 * Draws timed parts as coloured bars across a timeline, each spanning from its start to end time
 * scaled by totalTime onto the width set through setViewWidth. Parts live in partList with a
 * parallel partRectFList of the same length, so add, delete and clear change both at the same
 * index. Colours are assigned round-robin on first draw and remembered per part hash code. The
 * last part gets left and right handle images at its edges. None of the setters invalidates, so
 * callers request the redraw.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.pribelio.prox.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.alriro.ffplayerlib.core.TimedPart;

public class ShowEffectPartTimeView extends View {

	private List<TimedPart> partList;
	private List<RectF> partRectFList;
	private long totalTime;
	private long playTime;
	private Paint paint;
	private Rect rect;
	/**
	 * Keyed by TimedPart.hashCode(), so a part keeps its first colour even if its index shifts
	 * after deletions.
	 */
	private HashMap<Integer, Integer> colorMap;
	/**
	 * Five semi-transparent colours, cycled by list index.
	 */
	private int[] acolors = new int[] {
		Color.parseColor("#E2FFFC00"),
		Color.parseColor("#E200FFC6"),
		Color.parseColor("#E2D400FF"),
		Color.parseColor("#E2FF75BA"),
		Color.parseColor("#E200EDFF"),
	};
	private int viewWidth = 0;
	private int viewHeight = 0;
	private int selectPos = 0;
	private Drawable drawableLeft, drawableRight;

	public ShowEffectPartTimeView(Context context) {
		super(context);
		initView();
	}

	public ShowEffectPartTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public ShowEffectPartTimeView(Context context, AttributeSet attrs, int defStyleAttr,int defStyleRes) {
		super(context, attrs, defStyleAttr,defStyleRes);
		initView();
	}

	public ShowEffectPartTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView()
	{
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		rect = new Rect();
		colorMap=new HashMap<>();
		partList=new ArrayList<>();
		partRectFList=new ArrayList<>();
		drawableLeft=getResources().getDrawable(R.mipmap.img_choice_left);
		drawableRight=getResources().getDrawable(R.mipmap.img_choice_right);
	}

	public void ClearPartList(){
	    partList.clear();
	    partRectFList.clear();
	}

	public void addPart(TimedPart part)
	{
		partList.add(part);
		partRectFList.add(new RectF());
	}

	public void delPart(TimedPart part)
	{
		// Compares by identity, not equals, so only the exact instance that was added is removed
		// from both lists.
		for (int i = 0; i < partList.size(); i++) {
			if(part==partList.get(i)){
				partList.remove(i);
				partRectFList.remove(i);
			}
		}

	}

	public int getPartListSize(){
		if(partList==null)
			return 0;
		return partList.size();
	}
	public TimedPart getSelectPart() {
		if (partList == null || partList.size()<=0) {
			return null;
		}
		// The last added part counts as the selected one, matching the part that gets handles in
		// onDraw.
		return partList.get(partList.size() - 1);
	}
	public void setViewHeight(int height){
	}
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if(partList == null || partList.size() <= 0)
			return;


		for (int i=0;i<partList.size();i++) {
			int acolorSize=acolors.length;
			final TimedPart part = partList.get(i);
			Integer color =colorMap.get(part.hashCode());
			if(color==null){
				colorMap.put(part.hashCode(),acolors[i%acolorSize]);
				paint.setColor(acolors[i%acolorSize]);
			}else{
				paint.setColor(color);
			}
			// Example: start 2000 with totalTime 10000 and width 500 gives x = 100.
			float startX = (float)(part.getStartTime()/(double)totalTime)*viewWidth;
			float endX=0;
			// An end time of Long.MAX_VALUE marks an open part, so its bar stretches to the
			// current playTime instead.
			if(part.getEndTime()==Long.MAX_VALUE){
				endX=(float)(playTime/(double)totalTime)*viewWidth;
			}else{
				endX=(float)(part.getEndTime()/(double)totalTime)*viewWidth;
			}


			// Each part's cached rect is updated in place on every draw, keeping the list in step
			// with what is on screen.
			partRectFList.get(i).set(startX, 0, endX, getHeight());
			canvas.drawRect(partRectFList.get(i), paint);
			if(i==partList.size()-1){
				// The handle width comes from the drawable's aspect ratio scaled to the view
				// height: a 20x60 image in a 120 px tall view is 40 px wide. The left handle ends
				// at startX and the right one starts at endX.
				float lW=drawableLeft.getMinimumWidth();
				float lH=drawableLeft.getMinimumHeight();
				float viewWidth=viewHeight*(lW/lH);
				drawableLeft.setBounds((int)(startX-viewWidth), 0, (int)(startX), viewHeight);
				drawableLeft.draw(canvas);
				float viewWidthRight=viewHeight*((float)drawableRight.getMinimumWidth()/drawableRight.getMinimumHeight());
				drawableRight.setBounds((int)(endX), 0, (int)(endX+viewWidthRight), viewHeight);
				drawableRight.draw(canvas);
			}

		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Height is taken from layout, while the width used for time scaling comes only from
		// setViewWidth.
		viewHeight=h;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	public void setPlayTime(long playTime) {
		this.playTime = playTime;
	}

	public void setViewWidth(int width) {
		viewWidth = width;
	}
}
