/*
 * Image view that can clip its drawing to a rounded rectangle covering the whole view, with the
 * radius set by setClipRadius; clipping is off until setClipOutLines(true).
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImageView extends AppCompatImageView {

    private Path mRevealPath;
    private boolean mClipOutlines;
    private float mRadius;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mRevealPath = new Path();
		mClipOutlines = false;
		// Clears the will-not-draw flag so the draw pass, and the clipping done in draw, is not
		// skipped.
		setWillNotDraw(false);
	}

	/**
	 * Neither setter invalidates the view, so a change shows only on the next redraw.
	 */
	public void setClipOutLines(boolean isClip) {
        mClipOutlines = isClip;
    }

	public void setClipRadius(float radius) {
	    mRadius = radius;
    }

	@Override
	public void draw(Canvas canvas) {
	    if (!mClipOutlines) {
            // Errors thrown while drawing are printed and swallowed, so a failing draw does not
            // crash the app.
            try {
                super.draw(canvas);
            } catch (Throwable e) {
                e.printStackTrace();
            }
	        return;
        }

		// The saved count lets restoreToCount undo the clip, so it does not affect later drawing
		// on the same canvas.
		int sc = canvas.save();

		mRevealPath.reset();
		int w = getWidth();
		int h = getHeight();
		// With the radius at half the side of a square view, say 50 for 100 by 100, the clip is a
		// circle; with the default radius of 0 it is just the view's bounds.
		mRevealPath.addRoundRect(new RectF(0, 0, w, h), mRadius, mRadius, Path.Direction.CW);

		try {
		    canvas.clipPath(mRevealPath, Region.Op.INTERSECT);
        } catch (Exception e) {
		    e.printStackTrace();
        }

        try {
   		    super.draw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }

		canvas.restoreToCount(sc);
	}
}
