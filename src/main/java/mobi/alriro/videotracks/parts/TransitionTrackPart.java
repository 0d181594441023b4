/*
 * Draws and hit-tests a timeline marker for the transition at the head of a video part. A caller
 * binds it with setVideoPart, places it with postLocationData or the top and bottom setters, and
 * calls update. update re-checks validity against the project, picks the small or big size and
 * refreshes the cached transition and icon. draw then paints a rounded box and, in big mode,
 * either the icon or a short centred line. Drags move it only sideways, the trim and thumb
 * callbacks do nothing, and an invalid transition is neither drawn nor selectable.
 */
package mobi.alriro.videotracks.parts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.core.Transition;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.VideoTracksConfig;

public class TransitionTrackPart extends BaseTrack {

	protected Transition videoTransition;
	protected VideoPart videoPart;
	protected VideoProject videoProject;
	protected Bitmap icon;
	/**
	 * These start as dp values, and the constructor turns them into pixels, so the touch area
	 * reaches 5dp past each side.
	 */
	private int xTouchOffset = 5;
	private int yTouchOffset = 5;
	protected int alpha = 0xff;
	protected boolean validTrans = true;
	protected boolean isSmall = false;
	/**
	 * VideoTracksConfig.appContext must be set before construction, because the pixel sizes below
	 * are computed from it when the fields are initialised.
	 */
	protected Context context = VideoTracksConfig.appContext;
	protected int smallHeight = ScreenInfoUtil.dip2px(context, 14.0F);
	protected int smallWidth = ScreenInfoUtil.dip2px(context, 4.0F);
	protected int bigHeight = ScreenInfoUtil.dip2px(context, 20.0F);
	protected int bigWidth = ScreenInfoUtil.dip2px(context, 20.0F);

	public TransitionTrackPart() {
		super();
		trackWidth = bigWidth;
		trackHeight = bigHeight;
		xTouchOffset = ScreenInfoUtil.dip2px(context, xTouchOffset);
		yTouchOffset = ScreenInfoUtil.dip2px(context, yTouchOffset);
		iconSize = ScreenInfoUtil.dip2px(context, 12.0F);
		lineHeight = ScreenInfoUtil.dip2px(context, 6.0F);
		drawPartRect = new RectF();
		touchRect = new RectF();
		paint = new Paint();
		paint.setColor(Color.parseColor("#757575"));
		paint.setStyle(Paint.Style.FILL);

		linePaint = new Paint();
		linePaint.setColor(Color.parseColor("#E4E4E4"));
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setStrokeWidth(ScreenInfoUtil.dip2px(context, 2.0F));
		linePaint.setStrokeCap(Paint.Cap.ROUND);

		isMoveVertical = false;
	}

	protected RectF drawPartRect;
	protected RectF touchRect;
	protected Paint paint;
	protected Paint linePaint;
	protected int iconSize;
	protected int lineHeight;

	@Override
	public void draw(Canvas canvas) {
		if (!validTrans) {
			return;
		}
		// Copies the current location, so each draw follows the latest position.
		drawPartRect.set(location.left, location.top, location.right,
				location.bottom);

		float radius = ScreenInfoUtil.dip2px(context, 2.0F);
		// In small mode a light fill shows that a transition exists, and grey shows that there is
		// none. Big mode is always grey.
		if (isSmall) {
			if (videoTransition != null) {
				paint.setColor(Color.parseColor("#f4f4f4"));
			} else {
				paint.setColor(Color.parseColor("#757575"));
			}
		} else {
			paint.setColor(Color.parseColor("#757575"));
		}
		// Applied after setColor, because setColor also replaces the paint's alpha with the
		// colour's alpha.
		paint.setAlpha(alpha);
		canvas.drawRoundRect(drawPartRect, radius, radius, paint);

		// Small mode shows only the box, with no icon or line.
		if (isSmall) {
            return;
        }

		if (icon != null && !icon.isRecycled()) {
			// Icon keeps its aspect ratio and is centred in the part
			int cx = iconSize;
			// Scales the height to keep the aspect ratio: with iconSize 36 and a 48x24 bitmap, cy
			// = round(24*36/48) = 18.
			int cy = Math.round(icon.getHeight() * iconSize
					/ (float) icon.getWidth());

			int x = Math.round(drawPartRect.left + (drawPartRect.width() - cx)
					/ 2);
			int y = Math.round(drawPartRect.top + (drawPartRect.height() - cy)
					/ 2);

			canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(),
							icon.getHeight()), new Rect(x, y, x + cx, y + cy),
					null);
		} else {
			// No icon: draw a short vertical line in the centre
			Transition nvt = videoPart.getHeadTransition();
			videoTransition = nvt;
			icon = nvt != null ? nvt.getIconBitmap(VideoTracksConfig.appContext) : null;
			int x = Math.round((drawPartRect.left + drawPartRect.width() / 2)) ;
			int y = Math.round((drawPartRect.top + (drawPartRect.height() - lineHeight) / 2));
			canvas.drawLine(x, y , x, y + lineHeight, linePaint);
		}

	}


	public VideoPart getVideoPart() {
		return videoPart;
	}


	@Override
	public boolean isSmall() {
		return isSmall;
	}


	public boolean isValidTrans() {
		return validTrans;
	}

	@Override
	public void changeStartTime(long time) {

	}

	@Override
	public void changeEndTime(long time) {

	}

	@Override
	public void movePart(float dx, float dy) {
		// Only the horizontal offset is applied, and dy is ignored.
		location.left += dx;
		location.right += dx;
	}

	@Override
	public void postCenterMobile(float x, float y) {

	}

	@Override
	public void postLeftThumb(float left) {

	}

	@Override
	public void postRightThumb(float right) {

	}

	@Override
	public void postLocationData(float left, float top, float right,
			float bottom) {

		location.left = left;
		location.right = right;
		location.top = top;
		location.bottom = bottom;
		// The touch rectangle is the location grown by the offsets on every side: left 100, right
		// 120 and xTouchOffset 10 give 90 to 130.
		touchRect.set(left - xTouchOffset, top - yTouchOffset, right
				+ xTouchOffset, bottom + yTouchOffset);
	}

	@Override
	public boolean selectTrackPart(float x, float y) {
		// An invalid transition cannot be picked, even though it keeps its location.
		if (validTrans) {
			return touchRect.contains(x, y);
		}
		return false;
	}

	@Override
	public boolean selectLeftThumb(float x, float y) {
		return false;
	}

	@Override
	public boolean selectRightThumb(float x, float y) {
		return false;
	}

	@Override
	public boolean contains(BaseTrack targetPart) {
		return false;
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		paint.setAlpha(alpha);
		linePaint.setAlpha(alpha);
	}

	@Override
	public void setBottomMoblie(float height) {
		// Anchors on the bottom and keeps the height equal to trackHeight.
		location.bottom = height;
		location.top = location.bottom - trackHeight;
	}

	@Override
	public void setSmall(boolean small) {
		this.isSmall = small;
	}

	@Override
	public void setTopMobile(float top) {
		location.top = top;
		location.bottom = top + trackHeight;
	}


	@Override
	public void postBottomMobile(float mobileBottom) {

	}

	public void setVideoPart(VideoPart videoPart, VideoProject videoProject) {
		this.videoPart = videoPart;
		this.videoProject = videoProject;
		updateTransIcon();
	}


	@Override
	public void update() {
		// Needs videoProject from setVideoPart. Only trackWidth and trackHeight change below, and
		// location keeps its bounds until the next positioning call.
		validTrans = videoProject.isTransitionValid(videoPart);
		if (isSmall) {
			trackWidth = smallWidth;
			trackHeight = smallHeight;
		} else {
			trackWidth = bigWidth;
			trackHeight = bigHeight;
		}
		updateTransIcon();
	}

	protected void updateTransIcon() {
		// Compares references, so the bitmap is fetched again only when a different head
		// Transition object appears, or when it turns null.
		if (videoPart != null
				&& videoPart.getHeadTransition() != videoTransition) {

			Transition nvt = videoPart.getHeadTransition();
			videoTransition = nvt;
			if (videoTransition != null) {
				icon = videoTransition.getIconBitmap(VideoTracksConfig.appContext);
			} else {
				icon  = null;
			}
		}
	}

}
