/*
 * Draws one video or still-image part as a timeline track: a strip of thumbnails, the part's
 * duration in the lower right corner, a move or selection outline, and a transition marker in the
 * left padding. update() must run before draw(). It reads the part's length, turns it into a pixel
 * width clamped to a per-type minimum, picks the left padding from the transition track's state,
 * and resets location and the start and end times. draw() and updateVideoIcons() split that width
 * into thumbnail-wide slots spread evenly over the part's frame span. updateVideoIcons() asks
 * ThumbnailCache for missing frames, and its callback stores them in RepaintHub, where draw()
 * looks them up.
 */
package mobi.alriro.videotracks.parts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.RepaintHub;
import mobi.alriro.videotracks.ThumbnailCache;
import mobi.alriro.videotracks.VideoTracksConfig;

public class VideoTrack extends BaseTrack {
	/**
	 * Holds dp until the constructor converts it to px. drawTextTime uses it as a second,
	 * alternative width threshold for showing the duration.
	 */
	private int videoShowTimeVideoWidth = 18;
	/**
	 * setVideoPart picks PICTURE for an ImageVideoPart and VIDEO for anything else.
	 */
	public enum TrackType {VIDEO,PICTURE}
	protected Context context = VideoTracksConfig.appContext;

	private TrackType videoTrackType = TrackType.VIDEO;

	/**
	 * Both minimums start as dp and become px in the constructor. update() clamps validTrackWidth
	 * up to the one matching the track type.
	 */
	protected  int minVideoTrackWidth = 18;
	protected  int minImageTrackWidth = 12;
	private VideoPart videoPart;
	private String videoPath;
	private long startTime;
	private long endTime;
	protected Paint paint;
	private Paint timePaint;
	private Paint selectPaint;
	private Paint movePaint;
	private float textHeight = 12;
	private float textRightPadding = 4;

	/**
	 * When true, draw() resolves thumbnails through roughFind instead of an exact lookup by time.
	 */
	private boolean isRoughFind = false;

	protected int selectStrokeWidth = 2;
	protected int graySelectStrokeWidth = 1;

	/**
	 * update() chooses among these three: default for a normal-size valid transition, smallPadding
	 * for a small one or while waiting, and leftNoTransPadding when the transition is not valid.
	 */
	protected int leftDefaultPadding = 36;
	protected int rightDefaultPadding = 0;
	protected int leftNoTransPadding = 6;


	private boolean isEnableChangeSmallTrans = true;
	protected int smallPadding = 12;

	/**
	 * While set, update() uses the fixed mobileTrackWidth instead of the scaled duration, and
	 * draw() skips the transition track.
	 */
	private boolean isWaitMobile = false;
	private int mobileTrackWidth = 60 ;

	//转场动画轨道
	protected TransitionTrackPart transTrack;

	/**
	 * These are reused on every draw and drawIcon call instead of being allocated each frame.
	 */
	protected RectF drawPartRect;
	protected RectF lastDrawRect;
	protected Rect lastBmpRect;
	private ThumbnailCache thumbnailCache;
	private RepaintHub repaintHub;

	public VideoTrack() {
		super();

		// Every dp-based field is converted to px here. A value given later to
		// setLeftDefaultPadding is used as is, so it must already be in pixels.
		leftDefaultPadding = ScreenInfoUtil.dpToPx(context, leftDefaultPadding);
		rightDefaultPadding = ScreenInfoUtil.dpToPx(context, rightDefaultPadding);
		smallPadding = ScreenInfoUtil.dpToPx(context, smallPadding);
		leftNoTransPadding = ScreenInfoUtil.dpToPx(context, leftNoTransPadding);
		trackHeight = ScreenInfoUtil.dpToPx(context, 53.0f);
		leftPadding = leftDefaultPadding;
		rightPadding = rightDefaultPadding;
		selectStrokeWidth = ScreenInfoUtil.dpToPx(context, selectStrokeWidth);
		graySelectStrokeWidth = ScreenInfoUtil.dpToPx(context, graySelectStrokeWidth);

		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor("#6E6E6E"));

		timePaint = new Paint();
		timePaint.setColor(Color.parseColor("#ffffff"));
		timePaint.setTypeface(VideoTracksConfig.numberTypeface);
		timePaint.setTextSize(ScreenInfoUtil.dpToPx(context, 12.0f));
		timePaint.setShadowLayer(10, 2, 2, Color.parseColor("#4c000000"));
		textHeight = ScreenInfoUtil.dpToPx(context, textHeight);
		textRightPadding = ScreenInfoUtil.dpToPx(context, textRightPadding);
		selectPaint = new Paint();
		selectPaint.setStyle(Paint.Style.STROKE);
		selectPaint.setStrokeWidth(selectStrokeWidth);
		selectPaint.setColor(Color.parseColor("#FFCF18"));

		movePaint = new Paint();
		movePaint.setStyle(Paint.Style.STROKE);
		movePaint.setStrokeWidth(ScreenInfoUtil.dpToPx(context,1.0f));
		movePaint.setColor(Color.parseColor("#FFDD00"));

		isMoveVertical = false;

		drawPartRect = new RectF();
		lastDrawRect = new RectF();
		lastBmpRect = new Rect();

		thumbnailCache = ThumbnailCache.getInstance();

		repaintHub = RepaintHub.getInstance();

		minVideoTrackWidth  = ScreenInfoUtil.dpToPx(context, minVideoTrackWidth);
		minImageTrackWidth = ScreenInfoUtil.dpToPx(context, minImageTrackWidth);
		mobileTrackWidth = ScreenInfoUtil.dpToPx(context, mobileTrackWidth);

		videoShowTimeVideoWidth = ScreenInfoUtil.dpToPx(context, videoShowTimeVideoWidth);

		// Because this overridable factory runs inside the constructor, an override executes
		// before any subclass field initializers have run.
		transTrack = createTransTrack();

	}


	protected TransitionTrackPart createTransTrack(){
		return new TransitionTrackPart();
	}

	/**
	 * Gives the px-per-second scale at which the track is exactly minVideoTrackWidth wide. For
	 * example, 54 px over 6000 ms gives 9 px/s.
	 */
	public float getMinPxTimeScale(){
		return (float)minVideoTrackWidth/((float)totalTime/1000);
	}
	// 判断该缩放比例下轨道宽度是否小于最小宽度
	public boolean testMinValidWidth(float pxTimeScaler){
		// Width is seconds times the scale, so 2000 ms at 5 px/s gives 10 px. That is compared
		// against the minimum for the current track type.
		float  newWidth = totalTime/1000f * pxTimeScaler;
		if(videoTrackType == TrackType.VIDEO){
			if(newWidth < minVideoTrackWidth){
				return true;
			}
		}else if( videoTrackType == TrackType.PICTURE){
			if(newWidth < minImageTrackWidth){
				return true;
			}
		}
		return false;
	}

	private SimpleDateFormat formatter0 = new SimpleDateFormat("s", Locale.US);
	{
		// For the "s", "ss" and "mm:ss" patterns a whole-hour zone offset does not change the
		// printed fields. The hour pattern below uses a zero offset so H reads as elapsed hours.
		formatter0.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));
	}

	private SimpleDateFormat formatter1 = new SimpleDateFormat("ss", Locale.US);
	{
		formatter1.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));
	}
	private SimpleDateFormat formatter2 = new SimpleDateFormat("mm:ss", Locale.US);
	{
		formatter2.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));
	}
	private SimpleDateFormat formatter3 = new SimpleDateFormat("H:mm:ss", Locale.US);
	{
		formatter3.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
	}
	/**
	 * The format depends on the length: 7500 ms prints "7s", 45000 prints "45s", 125000 prints
	 * "02:05", and 3725000 prints "1:02:05". The text is drawn only when the track is wider than
	 * the text plus its padding and also wider than at least one of the two width thresholds.
	 */
	private void drawTextTime(Canvas canvas){
		Rect r = new Rect();
		long t = (long)videoPart.getLengthInTime();
		String text;
		if(t < 10000) {
			text = formatter0.format(t) +"s";
		}else if(t < 60000){
			text = formatter1.format(t)+"s";
		}
		else if(t < 3600000){
			text = formatter2.format(t);
		}else{
			text = formatter3.format(t);
		}
		timePaint.getTextBounds(text, 0, text.length(), r);
		if(validTrackWidth > r.width()+textRightPadding && validTrackWidth > minVideoTrackWidth) {

			// r.top is negative, so subtracting it puts the top of the glyph bounds exactly
			// textHeight above the track's bottom edge.
			double textY = location.top + trackHeight - textHeight - r.top;
			// This right-aligns the text against the end of the thumbnail area, inset by
			// textRightPadding.
			canvas.drawText(text, (float) (location.left + trackWidth - getRightPadding() - timePaint.measureText(text) - textRightPadding), (float) textY, timePaint);

		}else if(validTrackWidth > r.width()+textRightPadding && validTrackWidth > videoShowTimeVideoWidth){

			double textY = location.top + trackHeight - textHeight - r.top;
			canvas.drawText(text, (float) (location.left + trackWidth - getRightPadding() - timePaint.measureText(text) - textRightPadding), (float) textY, timePaint);
		}
	}

	@Override
	public void update() {

		long tt = (long) videoPart.getLengthInTime();
		totalTime = tt;
		if(!isWaitMobile) {
			// For example, 4000 ms at 30 px/s gives 120 px before the minimum clamp.
			validTrackWidth = (totalTime / 1000f) * pxTimeScale;
		}else{
			validTrackWidth = mobileTrackWidth;
		}
		if(videoTrackType == TrackType.VIDEO ) {
			if(validTrackWidth < minVideoTrackWidth) {

				validTrackWidth = minVideoTrackWidth;
			}
		}else if(videoTrackType == TrackType.PICTURE ){
			if(validTrackWidth < minImageTrackWidth) {

				validTrackWidth = minImageTrackWidth;
			}

		}


		// Tracks narrower than the type's minimum plus 10 dp switch the transition to its small
		// form, but only when that switching is enabled.
		int vw = videoTrackType == TrackType.VIDEO ?minVideoTrackWidth : minImageTrackWidth ;
		vw+=ScreenInfoUtil.dpToPx(context, 10.0f);
		if (isWaitMobile) {
			leftPadding = smallPadding;
		} else if (transTrack != null) {
			//计算小图
			if (isEnableChangeSmallTrans) {
				if (validTrackWidth < vw) {
					transTrack.setSmall(true);
				} else {
					transTrack.setSmall(false);
				}
			}
			// This runs after setSmall, and the padding choice below reads isValidTrans and
			// isSmall only after this update.
			transTrack.update();

			if (!transTrack.isValidTrans()) {
				leftPadding = leftNoTransPadding;
			} else if (transTrack.isSmall()) {
				leftPadding = smallPadding;

			} else {
				leftPadding = leftDefaultPadding;

			}

		} else {
			leftPadding = leftDefaultPadding;
		}
		// The total width is the thumbnail area plus both paddings.
		trackWidth = leftPadding + rightPadding + validTrackWidth;

		// This resets the rectangle to start at (0,0), dropping any earlier offset.
		location.set(0, 0, (float) trackWidth, trackHeight);

		// Start and end times come from frame indices scaled by the source's frame duration.
		startTime = Math.round(videoPart.getStartFrameIndex() * videoPart.getVideoSource().getFrameDuration());
		// startTime and endTime feed roughFind's frame-index range.
		endTime = Math.round(videoPart.getEndFrameIndex() * videoPart.getVideoSource().getFrameDuration());
	}

	/**
	 * Maps times to indices as time/1000/5 using integer division, so 12,000,000 becomes 2400. It
	 * returns the first icon, in list order, that lies inside the part's index range and is not
	 * before the requested index. If none matches, it falls back to an exact lookup at startTime.
	 */
	private RepaintHub.VideoIcon roughFind(List<RepaintHub.VideoIcon> list,long time){
		long startFrameIndex = startTime/1000/5;
		long endFrameIndex = endTime/1000/5;

		for(RepaintHub.VideoIcon v:list){
			if(startFrameIndex <= v.frameIndex && v.frameIndex <= endFrameIndex){
				if(v.frameIndex < time/1000/5)
					continue;
				return v;
			}
		}
		return repaintHub.getVideoIcon(videoPath, startTime);
	}

	@Override
	public void draw(Canvas canvas) {

		// This is the thumbnail area without the paddings, and both the move outline and the
		// selection outline are drawn around it.
		drawPartRect.set(location.left + leftPadding , location.top,  location.right - rightPadding ,location.bottom);

		float iconWidth = thumbnailCache.getThumbWidth();

		float position = getLeftValue() + leftPadding;

		double w = validTrackWidth;
		float right = (float) (position + w);
		// Slots cover the width plus one extra, which the right edge clips. For example, 250 px
		// with 60 px thumbnails gives 5 slots, and a 10,000 span divided by 5 gives a 2000 step
		// between slot times.
		int count = (int) (validTrackWidth /iconWidth )+1;
		long currTime = Math.round(videoPart.getStartFrameIndex() * videoPart.getVideoSource().getFrameDuration());
		long skipTime =Math.round(videoPart.getFrameLength() * videoPart.getVideoSource().getFrameDuration())/count;
		Bitmap bitmap = null;
		List<RepaintHub.VideoIcon> icons = repaintHub.getVideoIcons(videoPath);
		for (int i = 0; i < count; i++) {
			// Only slots within three thumbnail widths of the visible range are looked up and
			// drawn, but position still advances for every slot.
			if(visibleStart - 3*iconWidth  <=position && position <= visibleEnd + 3*iconWidth) {
				RepaintHub.VideoIcon icon = null;
				if(isRoughFind){
					icon = roughFind(icons,i * skipTime + currTime);
				}else {
					icon = repaintHub.getVideoIcon(videoPath, i * skipTime + currTime);
				}
				// bitmap carries over between slots, so a missing or recycled thumbnail repeats
				// the last one drawn. Slots before the first usable bitmap stay empty.
				if(icon != null){
					if(icon.bitmap != null && !icon.bitmap.isRecycled()) {
						bitmap = icon.bitmap;
					}
					drawIcon(canvas, bitmap, position, iconWidth, right);
				}else {
					drawIcon(canvas, bitmap, position, iconWidth, right);
				}
			}
			position+= iconWidth;
		}

		// Drawing order puts the duration text and outlines over the thumbnails, with the
		// transition marker on top of everything.
		drawTextTime(canvas);
		if(isMove){

			canvas.drawRect(drawPartRect,movePaint);
		}
		drawSelectRect(canvas);
		if(!isWaitMobile && transTrack != null){
			transTrack.draw(canvas);
		}
	}

	/**
	 * The recycled check runs while holding the bitmap's lock. A slot that runs past right is
	 * cropped from the bitmap's left side: right 250, position 240 and width 60 draw only 10 px.
	 */
	protected void drawIcon(Canvas canvas,Bitmap bmp, float position,float iconWidth,float right){

		if(bmp != null) {
			synchronized (bmp) {
				if (!bmp.isRecycled()) {
					if (position + iconWidth > right) {

						float left = right - position;
						if (0 < left && left <= iconWidth) {
							lastBmpRect.set(0, 0, (int) left, bmp.getHeight());
							float r2 = left + position;
							lastDrawRect.set(position, location.top, r2, location.top + bmp.getHeight());

							canvas.drawBitmap(bmp, lastBmpRect, lastDrawRect, paint);
						}
					} else {
						// This draws the bitmap at its own size, top-aligned with the track.
						canvas.drawBitmap(bmp, position, location.top, paint);
					}
				}
			}
		}


	}



	protected void drawSelectRect(Canvas canvas) {

		if (isSelect) {
			selectPaint.setStrokeWidth(selectStrokeWidth);
			selectPaint.setColor(Color.parseColor("#FFCF18"));
		} else {
			selectPaint.setStrokeWidth(graySelectStrokeWidth);
			selectPaint.setColor(Color.parseColor("#333333"));
		}
		// setColor also resets alpha, so alpha has to be copied afterwards. Copying it from paint
		// fades the outline along with the thumbnails during a move or after setAlpha.
		selectPaint.setAlpha(paint.getAlpha());
		canvas.drawRect(drawPartRect,selectPaint);
	}


	@Override
	public boolean isMove() {
		return isMove;
	}

	@Override
	public void setMove(boolean isMove) {
		super.setMove(isMove);
		if(this.isMove){
			// Alpha 200 dims the thumbnails and the outline while the track is being dragged.
			paint.setAlpha(200);
		}else{
			paint.setAlpha(255);
		}
	}

	@Override
	public boolean selectLeftThumb(float x, float y) {
		// Returning false means this track never offers trim handles, so the thumb posts below do
		// nothing.
		return false;
	}

	@Override
	public boolean selectRightThumb(float x, float y) {
		return false;
	}

	@Override
	public void postLeftThumb(float x) {

	}

	@Override
	public void postRightThumb(float x) {

	}

	/**
	 * The same horizontal delta is forwarded so the transition marker moves with the track.
	 */
	@Override
	public synchronized void postLeftMobile(float x) {
		super.postLeftMobile(x);


		if(transTrack != null){
			transTrack.postLeftMobile(x);
		}
	}

	@Override
	public synchronized void postRightMobile(float x) {
		super.postRightMobile(x);
		if(transTrack != null){
			transTrack.postRightMobile(x);
		}
	}

	@Override
	public synchronized void postTopMobile(float y) {
		super.postTopMobile(y);
		if(transTrack != null){
			transTrack.postTopMobile(y);
		}
	}

	@Override
	public void setBottomMoblie(float y) {

	}

	@Override
	public void postCenterMobile(float x, float y) {
	}

	@Override
	public synchronized void movePart(float x, float y) {
		// This shifts location directly without calling the superclass, then moves the transition
		// by the same offset.
		location.left += x;
		location.right += x;
		location.top += y;
		location.bottom += y;
		if(transTrack != null){
			transTrack.movePart(x,y);
		}
	}

	@Override
	public synchronized void postLocationData(float l, float t, float r, float b) {
		super.postLocationData(l, t, r, b);
		// After the new location is set, the transition marker is centred in the left padding
		// again.
		updateTransTrack();
	}

	@Override
	public boolean contains(BaseTrack item) {
		return false;
	}

	@Deprecated
	public VideoPart getVideoPart()
	{
		return videoPart;
	}

	public TransitionTrackPart getTransTrack() {
		return transTrack;
	}

	@Override
	public TimedPart getPart() {
		return videoPart;
	}


	@Deprecated
	public synchronized void setVideoPart(VideoPart videoPart) {
		this.videoPart = videoPart;
		if(videoPart instanceof ImageVideoPart){
			videoTrackType =TrackType.PICTURE;
		}else{
			videoTrackType =TrackType.VIDEO;
		}
		this.videoPath = videoPart.getVideoSource().getPath();
		if(transTrack != null){
			transTrack.setVideoPart(videoPart, null);
		}

	}

	public synchronized void setVideoPart(VideoPart videoPart, VideoProject videoProject) {
		this.videoPart = videoPart;
		if(videoPart instanceof ImageVideoPart){
			videoTrackType =TrackType.PICTURE;
		}else{
			videoTrackType =TrackType.VIDEO;
		}
		this.videoPath = videoPart.getVideoSource().getPath();
		if(transTrack != null){
			transTrack.setVideoPart(videoPart, videoProject);
		}
	}

	@Override
	public void setTopMobile(float y) {

	}

	@Override
	public void changeStartTime(long startTime) {

	}

	@Override
	public void changeEndTime(long endTime) {

	}

	private synchronized void updateTransTrack(){
		if(transTrack != null){
			// Centres the marker inside the left padding: with padding 108 and marker width 60, l
			// is left + 24. t centres it vertically within the track.
			double l =  getLeftValue() + ((double)leftPadding - transTrack.getTrackWidth())/2;
			double t = getTopValue()+((getTrackHeight() - transTrack.getTrackHeight())/2.0f);
			transTrack.postLocationData((float)l,(float)t,(float)l + (float)transTrack.getTrackWidth(),(float)t+transTrack.getTrackHeight());
		}
	}

	@Override
	public void setAlpha(int a){
		paint.setAlpha(a);
		if(transTrack != null){
			transTrack.setAlpha(a);
		}
	}


	/**
	 * Returns one icon per visible slot and returns an empty list when the track is hidden. Slots
	 * with no cached icon get a placeholder whose index is round((time/1000)/5.0), where the first
	 * division is integer division. Placeholders without a bitmap get a frame request. The
	 * callback stores the frame only if the hub still holds that icon, and icons with recycled
	 * bitmaps are left out of the result.
	 */
	public synchronized List<RepaintHub.VideoIcon> updateVideoIcons(){
		List<RepaintHub.VideoIcon> icons = new ArrayList<RepaintHub.VideoIcon>();
		if(!isVisible){
			return icons;
		}
		int iconWidth = thumbnailCache.getThumbWidth();
		int count = (int) (validTrackWidth / iconWidth) + 1;
		int position = (int) getLeftValue();
		long currTime = Math.round(videoPart.getStartFrameIndex() * videoPart.getVideoSource().getFrameDuration());
		long skipTime = Math.round(videoPart.getFrameLength() * videoPart.getVideoSource().getFrameDuration()) / count;
		for (int i = 0; i < count; i++) {
			long time = currTime + i * skipTime;
			if (visibleStart - 3 * iconWidth <= position && position <= visibleEnd + 3 * iconWidth) {
				RepaintHub.VideoIcon icon = repaintHub.getVideoIcon(videoPath, time);
				if (icon == null) {
					icon = new RepaintHub.VideoIcon(videoPath, Math.round(time/1000/5.0f));
				}
				icons.add(icon);
			}
			position += iconWidth;
		}
		// The reversed copy is iterated so that removing recycled icons from the list does not
		// disturb the loop.
		List<RepaintHub.VideoIcon> tmp = new ArrayList<>(icons);
		Collections.reverse(tmp);
		for (RepaintHub.VideoIcon icon : tmp) {
			if(icon.bitmap == null) {
				thumbnailCache.requestFrame(videoPart, icon.frameIndex, frame -> {
					RepaintHub.VideoIcon i = new RepaintHub.VideoIcon(frame.getSourcePath(), frame.getFrameIndex());
					if(repaintHub.containsIcon(i)){
						repaintHub.setIconBitmap(i, frame);
					}
				});
			}else if(icon.bitmap.isRecycled()){
				icons.remove(icon);
			}
		}
		return icons;
	}

	public void setWaitMobile(boolean waitMobile) {
		// This takes effect on the next update() call.
		isWaitMobile = waitMobile;
	}

	public boolean isWaitMobile() {
		return isWaitMobile;
	}

	public void setRoughFind(boolean roughFind) {
		isRoughFind = roughFind;
	}

	public void setLeftDefaultPadding(int leftDefaultPadding) {
		// This is used from the next update() that picks the default padding.
		this.leftDefaultPadding = leftDefaultPadding;
	}

	public void setEnableChangeSmallTrans(boolean enableChangeSmallTrans) {
		isEnableChangeSmallTrans = enableChangeSmallTrans;
	}

	public boolean isEnableChangeSmallTrans() {
		return isEnableChangeSmallTrans;
	}

	public void setTimeAlpha(int alpha) {
		// This changes only the duration text, not the thumbnails or the outlines.
		timePaint.setAlpha(alpha);
	}
}
