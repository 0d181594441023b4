/*
 * Draws progress as a white stroke that traces the view's rectangular border clockwise from the
 * top-left corner. onSizeChanged builds the closed border path. setProgress turns a count out of
 * max into a fraction and requests a redraw. onDraw measures the path and draws the leading part
 * that matches that fraction. The listener is notified from the draw pass when the fraction is
 * exactly 1.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class EncodedProgressView extends View {

	public interface AnimationEndlistener {
		public void onAnimationEnd();
	}

	private AnimationEndlistener animationEndlistener;
	private Path mDestPath;
	private float length;
	private Path path;
	private Paint progressPaint;
	private PathMeasure pathMeasure;
	private int strokeWidth;
	private int progress;
	/**
	 * Progress is read against this fixed scale, so setProgress(1000) means a full border.
	 */
	private int max = 1000;
	private float value;
	/**
	 * Forces onSizeChanged to rebuild the path on its first call and after setStrokeWidth, even
	 * when the size is unchanged.
	 */
	private boolean isCreate = true;

	public EncodedProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.strokeWidth = ScreenInfoUtil.dip2px(context, 3.0F);
		// Flag 1 is ANTI_ALIAS_FLAG and color -1 is opaque white.
		this.progressPaint = new Paint(1);
		this.progressPaint.setColor(-1);
		this.progressPaint.setStyle(Paint.Style.STROKE);
		this.progressPaint.setStrokeCap(Paint.Cap.SQUARE);
		this.progressPaint.setStrokeWidth(this.strokeWidth);

		this.path = new Path();
		this.mDestPath = new Path();
	}

	private void changeProgress(Canvas canvas) {
		// For example, a 100x50 view with a 4px stroke gives a 96x46 inset rectangle of length
		// 284; progress 500 gives end 142, which covers the top edge and the right side and stops
		// at the bottom-right corner.
		float end = this.length * this.value;
		this.mDestPath.reset();
		this.mDestPath.moveTo(strokeWidth / 2, strokeWidth / 2);
		this.mDestPath.lineTo(strokeWidth / 2, strokeWidth / 2);
		// With startWithMoveTo true, the copied segment begins with its own moveTo and is not
		// joined to the point added above.
		this.pathMeasure.getSegment(0.0F, end, mDestPath, true);
		canvas.drawPath(this.mDestPath, this.progressPaint);
		// This runs on every draw, so the listener is called again on each redraw while progress
		// equals max.
		if (value == 1) {
			if (animationEndlistener != null) {
				animationEndlistener.onAnimationEnd();
			}
		}
	}

	public int getProgress() {
		return progress;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The path is measured on each draw, so the length follows the latest size and stroke.
		this.pathMeasure = new PathMeasure(path, true);
		this.length = pathMeasure.getLength();
		Log.d("zzzz", "length:" + this.length);
		changeProgress(canvas);
	}

	protected void onSizeChanged(int width, int height, int oldWidth,
			int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);

		// 自定义图形
		if (isCreate || width != oldWidth || height != oldHeight) {

			// Rebuilt whenever the size or stroke changes, inset by half the stroke so the line stays
			// inside the view.
			this.path.reset();
			this.path.moveTo(strokeWidth / 2.0F, strokeWidth / 2.0F);
			this.path.lineTo(width - strokeWidth / 2.0F, strokeWidth / 2.0F);
			this.path.lineTo(width - strokeWidth / 2.0F, height
					- strokeWidth / 2.0F);
			this.path.lineTo(strokeWidth / 2.0F, height - strokeWidth / 2.0F);
			this.path.lineTo(strokeWidth / 2.0F, strokeWidth / 2.0F);
			this.path.close();

		}

		isCreate = false;
	}

	public void setOnAnimationEndListener(AnimationEndlistener listener) {
		this.animationEndlistener = listener;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		if (Looper.myLooper() == Looper.getMainLooper())
			invalidate();
		else
			postInvalidate();
		// value is stored after the redraw is requested, but the draw runs later on the main
		// thread and still sees the new value.
		this.value = (float) progress / (float) max;
		Log.d("zzzz", "value:" + value);
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		this.progressPaint.setStrokeWidth(this.strokeWidth);
		isCreate = true;
		// Equal old and new sizes would skip the rebuild, so this call relies on isCreate to redo
		// the path with the new inset.
		onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
		if (Looper.myLooper() == Looper.getMainLooper())
			invalidate();
		else
			postInvalidate();
	}
}
