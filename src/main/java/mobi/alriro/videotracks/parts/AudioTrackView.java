/*
 * Track part for AudioPart clips with a 1000 minimum length, labelled with the music name.
 * changeStartTime and changeEndTime clamp edits against the source audio the same way as the
 * effect track's versions. While a thumb is dragged, oriPartRect records the widest extent
 * reached, growing only outward, and draw() paints it translucent beneath the track when selected
 * and not small; cancelShowOriPart drops it.
 */
package mobi.alriro.videotracks.parts;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class AudioTrackView extends MusicTrackPart {

	private RectF oriPartRect;
	private Paint highlightPaint;

	public AudioTrackView() {
		super();
		// Start/end edits keep parts at least 1000 time units long.
		minTotalTime=1000;
		highlightPaint = new Paint();
		// Colour is copied once at construction, and alpha is set after setColor since setColor
		// also sets alpha.
		highlightPaint.setColor(paint.getColor());
		highlightPaint.setAlpha(125);
		highlightPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void cancelShowOriPart(){
		oriPartRect = null;
	}


	@Override
	public void changeEndTime(long t) {
		if(part instanceof AudioPart){
			AudioPart p = (AudioPart) part;
			long pt = p.getEndTime();
			long dt = p.getEndSourceTime();
			long timeoff = t - pt;
			long fileSize = Math.round(p.getAudioSource().getDuration()) ;

			if(timeoff < 0){
				long st = p.getStartTime();
				// Shrinking keeps the end at least minTotalTime after the start.
				if(t - st < minTotalTime){
					t = st + minTotalTime;
				}
				timeoff = t - pt;
			}else if(timeoff > 0){
				// Growing is limited by the source duration; no growth once the source end reaches
				// it.
				if(dt < fileSize){
					if(dt + timeoff > fileSize){
						timeoff = fileSize - dt;
					}
				}else{
					timeoff = 0;
				}
			}
			p.setEndTime(pt+timeoff);
			p.setEndSourceTime((long) (p.getStartSourceTime()+p.getLengthInTime()));
		}
	}

	@Override
	public void changeStartTime(long t) {
		if(part instanceof AudioPart){
			AudioPart p = (AudioPart) part;
			long pt = p.getStartTime();
			long dt = p.getStartSourceTime();
			long timeoff = t - pt;

			// Moving earlier is stopped at source start 0.
			if(timeoff < 0){
				if(dt > 0){
					if(dt + timeoff < 0){
						timeoff = -dt;
					}
				}else{
					timeoff = 0;
				}
			}else if(timeoff > 0){
				long et = p.getEndTime();
				if(et - t < minTotalTime){
					t = et - minTotalTime;
				}
				timeoff = t - pt;
			}
			p.setStartTime(pt + timeoff);
			p.setStartSourceTime(dt + timeoff);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Drawn before super.draw so the track paints over the highlight.
		if (!isSmall && isSelect && oriPartRect != null) {
			float cornerWh = ScreenInfoUtil.dpToPx(appContext, 2);
			canvas.drawRoundRect(oriPartRect, cornerWh, cornerWh, highlightPaint);

		}
		super.draw(canvas);
	}

	@Override
	public void postLeftThumb(float toX) {
		super.postLeftThumb(toX);
		// First drag step copies location; later steps only widen the left edge, so the rect keeps
		// the widest span reached.
		if (oriPartRect == null) {
			oriPartRect = new RectF(location);
		} else {
			if (oriPartRect.left > location.left)
				oriPartRect.left = location.left;
		}
	}

	@Override
	public void postRightThumb(float toX) {
		super.postRightThumb(toX);
		if (oriPartRect == null) {
			oriPartRect = new RectF(location);
		} else {
			// Only the right edge is widened here, never shrunk.
			if (oriPartRect.right < location.right)
				oriPartRect.right = location.right;
		}
	}

	@Override
	public void setPart(TimedPart p) {
		super.setPart(p);
		if(p instanceof AudioPart){
			// Non-audio parts keep whatever label super.setPart left.
			label = ((AudioPart)p).getMusicName();
		}
	}
}
