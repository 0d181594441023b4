/*
 * Draws an audio-effect marker on the timeline: a background rect, a thin tick at the part's left
 * edge, a strip along the part, and an icon badge showing the effect's own bitmap. update()
 * derives every rectangle (bounds, iconSrcRect, tickRect, tickShadowRect) from location, iconTop
 * and bottomOffset, so anything that changes those must be followed by update() before draw().
 * setMove and setSelect swap the badge drawable and stroke colour, and scaleXY sets a zoom factor
 * that shrinks and fades the badge and disables selection below 0.8. draw() needs an
 * AudioEffectPart set through setAudioEffectPart; the edge thumbs can never be selected.
 */
package mobi.alriro.videotracks.parts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import lib.bitmap.asset.util.ImageAssetLoader;
import mobi.alriro.ffplayerlib.part.AudioEffectPart;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.player.PlayerConstants;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.R;
import mobi.alriro.videotracks.VideoTracksConfig;

/**
 * 音频特效
 */
public class AudioEffectTrackView extends PartTrack {

    /**
     * Taken from VideoTracksConfig.appContext when the object is built, so that context must
     * already be set; it is used for every dp conversion and drawable lookup.
     */
    private Context context = VideoTracksConfig.appContext;
    private Drawable icon;
    private AudioEffectPart audioEffectPart;

    private Paint strokePaint;
    private RectF tickRect;
    private RectF tickShadowRect;

    /**
     * Reused on each draw to clip the effect bitmap to the badge.
     */
    private RectF clipRect;

    private int iconWidth, iconHeight, iconInset;
    /**
     * Used as the destination rectangle for the effect bitmap: a square of side iconInset sitting
     * inside bounds, filled by update().
     */
    private RectF iconSrcRect;

    private float iconTop;

    /**
     * Badge rectangle in whole pixels; it is where the icon drawable is drawn, what the bitmap is
     * clipped to, and the hit area in selectTrackPart.
     */
    protected Rect bounds = new Rect();

    /**
     * Zoom factor from scaleXY: at 0 or below the badge is not drawn, below 0.8 it cannot be
     * selected, and it also sets badge alpha as 255 * scale.
     */
    private double scale;
    /**
     * Either 0 or minus 3dp; update() subtracts it from the badge top, so the negative value moves
     * the badge 3dp down.
     */
    private int bottomOffset = 0;

    public AudioEffectTrackView() {
        super();
        location = new RectF();
        tickRect = new RectF();
        tickShadowRect = new RectF();
        clipRect = new RectF();
        iconSrcRect = new RectF();
        // Badge sizes are converted from dp once here; update() and drawIcon reuse them.
        iconWidth = ScreenInfoUtil.dpToPx(context, 27);
        ScreenInfoUtil.dpToPx(context, 43.2f);
        iconHeight = ScreenInfoUtil.dpToPx(context, 31.4f);
        iconInset = ScreenInfoUtil.dpToPx(context, 14);
        icon = context.getResources().getDrawable(R.mipmap.ic_audio_effect);

        strokePaint = new Paint();
        strokePaint.setColor(0xff39BFEF);
        strokePaint.setStrokeWidth(3);


        scale = 1.0;

        // Clears the inherited vertical-move flag for this track.
        isMoveVertical = false;
    }

    @Override
    public boolean contains(BaseTrack t) {
        // Overlap test between this track's padded badge edges and t's left/right values: true if
        // t's left or right lies inside, or t spans the whole range; e.g. l=100, r=140, t from 90
        // to 150 passes only the third test.
        double l = bounds.left-leftPadding;
        double r = bounds.right+rightPadding;
        double tl = t.getLeftValue();
        double tr = t.getRightValue();
        return (l <= tl && tl <= r) || (l <= tr && tr <= r) || (tl <= l && r <= tr);
    }

    @Override
    public void changeEndTime(long t) {
        // Only acts when the inherited part is an AudioPart; end and source end are set together.
        if(part instanceof AudioPart){
            AudioPart p = (AudioPart) part;
            long pt = p.getEndTime();
            long dt = p.getEndSourceTime();
            long timeoff = t - pt;
            // Source duration rounded, used as the upper limit for the source end.
            long fileSize = Math.round(p.getAudioSource().getDuration());

            // Shrinking keeps at least minTotalTime after the start; e.g. start 1000, minTotalTime
            // 1000, t=1500 is raised to 2000.
            if(timeoff < 0){
                long st = p.getStartTime();
                if(t - st < minTotalTime){
                    t = st + minTotalTime;
                }
                timeoff = t - pt;
            }else if(timeoff > 0){
                if(dt < fileSize){
                    if(dt +timeoff > fileSize ){
                        timeoff = fileSize - dt;
                    }
                }else{
                    timeoff = 0;
                }
            }
            p.setEndTime(pt+timeoff);
            // The source end is recomputed from source start plus length rather than shifted by
            // timeoff.
            p.setEndSourceTime((long) (p.getStartSourceTime()+p.getLengthInTime()));
        }
    }

    @Override
    public void changeStartTime(long t) {
        // Moves timeline start and source start by the same amount so the audio stays aligned with
        // the timeline.
        if(part instanceof AudioPart){
            AudioPart p = (AudioPart) part;
            long pt = p.getStartTime();
            long dt = p.getStartSourceTime();
            long timeoff = t - pt;

            // Moving earlier cannot push the source start below 0; e.g. source start 500 and a
            // request of -1000 is cut to -500, and a source start of 0 blocks it.
            if(timeoff < 0){
                if(dt > 0){
                    if(dt+timeoff < 0){
                        timeoff = -dt;
                    }
                }else{
                    timeoff = 0;
                }
            }else if(timeoff > 0){
                long et = p.getEndTime();
                if(et - t< minTotalTime){
                    t = et - minTotalTime;
                }
                timeoff = t - pt;
            }
            p.setStartTime(pt+timeoff);
            p.setStartSourceTime(dt + timeoff);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // setColor with an opaque colour also puts alpha back to 255, overriding alpha left on
        // paint by drawIcon or setMove.
        paint.setColor(Color.GREEN);
        canvas.drawRect(location, paint);

        canvas.drawRoundRect(tickRect, ScreenInfoUtil.dpToPx(context, 1), ScreenInfoUtil.dpToPx(context, 1), strokePaint);
        canvas.drawRoundRect(tickShadowRect, ScreenInfoUtil.dpToPx(context, 1), ScreenInfoUtil.dpToPx(context, 1), strokePaint);

        // Badge is drawn last so it sits above the tick and strip.
        drawIcon(canvas);
    }

    /**
     * Loads the effect bitmap, then draws the badge drawable and the bitmap scaled by scale around
     * the tick's bottom at location.left, fading both with the same factor.
     */
    private void drawIcon(Canvas canvas) {
        // The bitmap is loaded anew on every draw through getIconBitmap.
        Bitmap iconBitmap=getIconBitmap(audioEffectPart.getIconFileName(),audioEffectPart.getIconType(),audioEffectPart.getIconID());
        if(iconBitmap==null||iconBitmap.isRecycled()){
            return;
        }
        if(scale <= 0)
            return;
        // restoreToCount with this count undoes both the scale and the clip below.
        int sn = canvas.save();
        canvas.scale((float)scale, (float)scale, location.left, iconTop + ScreenInfoUtil.dpToPxFloat(context, 7));
        // Alpha follows scale, e.g. scale 0.5 gives 127.
        icon.setAlpha((int) (255*scale));
        paint.setAlpha((int) (255*scale));

        icon.setBounds(bounds);
        icon.draw(canvas);
        clipRect.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        canvas.clipRect(clipRect);
        int width=iconBitmap.getWidth();
        int height=iconBitmap.getHeight();
        // Builds a square source rect whose side is the larger bitmap dimension; for a taller
        // bitmap, e.g. 80x100, l becomes -(1+10) = -11, giving (-11,0,89,100) so the narrow bitmap
        // sits centred; otherwise the square starts at x=-1.
        float l=1;
        int pix;
        if(width>height){
             pix=iconBitmap.getWidth();
        }else {
             pix=iconBitmap.getHeight();
             l=1+(iconBitmap.getHeight()-iconBitmap.getWidth())/2.0f;
        }
        l=-l;
        canvas.drawBitmap(iconBitmap, new Rect((int)l,0, (int)(pix+l),pix), iconSrcRect, paint);
        canvas.restoreToCount(sn);
    }

    public void setAudioEffectPart(AudioEffectPart part) {
        audioEffectPart = part;
    }
    @Override
    public AudioEffectPart getPart() {
        return audioEffectPart;
    }

    @SuppressLint("NewApi")
    public Bitmap getIconBitmap(String filefullPath, WBRes.LocationType locationType, int resID){
        if(filefullPath==null){
            return null;
        }
        Bitmap bitmap=null;
        if (locationType == WBRes.LocationType.RES) {
            bitmap= ImageAssetLoader.loadBitmapFromRes(VideoTracksConfig.appContext.getResources(),resID);
        }else  if (locationType == WBRes.LocationType.ASSERT) {
            // With reduceBitmapSize set, the asset loader overload taking an extra argument of 2
            // is used.
            if (PlayerConstants.reduceBitmapSize) {
                bitmap= ImageAssetLoader.loadBitmapFromAsset(VideoTracksConfig.appContext.getResources(),filefullPath,2);
            }else {
                bitmap= ImageAssetLoader.loadBitmapFromAsset(VideoTracksConfig.appContext.getResources(),filefullPath);
            }
        }
        return bitmap;
    }

    @Override
    public void movePart(float toX, float toY){
        // update() after the inherited move recomputes all rectangles from the new location.
        super.movePart(toX, toY);
        update();
    }

    @SuppressLint("NewApi")
    @Override
    public void postCenterMobile(float toX, float toY) {
        super.postCenterMobile(toX, toY);
    }

    @SuppressLint("NewApi")
    @Override
    public void postLeftThumb(float toX) {
        super.postLeftThumb(toX);
    }

    @SuppressLint("NewApi")
    @Override
    public void postRightThumb(float toX) {
        super.postRightThumb(toX);
    }

    public void scaleXY(float scale) {
        // Only stores the value; it takes effect on the next draw and hit test.
        this.scale = scale;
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
    public boolean selectTrackPart(float x, float y) {
        // A shrunken badge, e.g. scale 0.75, cannot be picked.
        if(scale<0.8){
            return false;
        }
        return bounds.contains((int)x,(int)y);
    }

    @SuppressLint("NewApi")
    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
    }

    @SuppressLint("NewApi")
    @Override
    public void setBottomMoblie(float bottom) {
        super.setBottomMoblie(bottom);
    }

    public void setBottomOffset(boolean isBottomOffset) {
        if(isBottomOffset){
            // Negative offset moves the badge down 3dp; update() applies it at once.
            bottomOffset= -ScreenInfoUtil.dpToPx(context, 3f);
        }else{
            bottomOffset= 0;
        }
        update();
    }

    @Override
    public void setMove(boolean isMove) {
        // Move state uses a dimmed paint, a separate drawable and a darker stroke; update()
        // refreshes geometry afterwards.
        this.isMove = isMove;
        if(isMove){
            paint.setAlpha(200);
            icon = context.getResources().getDrawable(R.mipmap.ic_audio_effect_move);
            strokePaint.setColor(0xff317673);
        }else{

            paint.setAlpha(255);
            icon = context.getResources().getDrawable(R.mipmap.ic_audio_effect);
            strokePaint.setColor(0xff39BFEF);
        }
        update();
    }

    @Override
    public void setSelect(boolean select) {
        // super runs first so isSelect holds the new value; move state overrides selection
        // styling, and no update() follows.
        super.setSelect(select);
        if(isMove){
            paint.setAlpha(200);
            icon = context.getResources().getDrawable(R.mipmap.ic_audio_effect_move);
            strokePaint.setColor(0xff2E7289);
        }else {

            if (isSelect) {
                icon = context.getResources().getDrawable(R.mipmap.ic_audio_effect_select);
                strokePaint.setColor(0xffffffff);
            } else {
                icon = context.getResources().getDrawable(R.mipmap.ic_audio_effect);
                strokePaint.setColor(0xff39BFEF);
            }
        }
    }
    @SuppressLint("NewApi")
    @Override
    public void setTopMobile(float toY) {
        super.setTopMobile(toY);
    }

    @Override
    public void update() {

        // half of the icon width, truncated to whole pixels
        float halfTrackWidth = (int) (iconWidth / 2f);
        // Badge is centred on location.left horizontally and starts 10dp below iconTop minus
        // bottomOffset, e.g. iconWidth 54px, left 200 gives bounds 173 to 227.
        float x = location.left;
        bounds.set((int) (x - halfTrackWidth), (int) (iconTop - bottomOffset + ScreenInfoUtil.dpToPx(context, 10)),
                (int) (x + iconWidth - halfTrackWidth), (int) (iconTop - bottomOffset + iconHeight + ScreenInfoUtil.dpToPxFloat(context, 10)));

        // d insets the bitmap square from the sides; with h the surplus height, the square's
        // bottom equals bounds.bottom - d and its side is iconInset.
        float d = (iconWidth - iconInset) / 2f;
        float h = bounds.height() - bounds.width();
        iconSrcRect.set(bounds.left + d, bounds.top + d + h, bounds.right - d,
                bounds.top + (bounds.right - bounds.left) + h - d);

        // Tick is a narrow vertical mark about 2.25dp wide at location.left, from 1dp to 7dp below
        // iconTop.
        tickRect.set(location.left + iconWidth / 2f - ScreenInfoUtil.dpToPxFloat(context, 1) - halfTrackWidth,
                iconTop + ScreenInfoUtil.dpToPxFloat(context, 1),
                location.left + iconWidth / 2f + ScreenInfoUtil.dpToPxFloat(context, 1.25f) - halfTrackWidth,
                iconTop + ScreenInfoUtil.dpToPxFloat(context, 7));

        // Strip runs from the tick's left edge to location.right, from 5dp to about 7dp below
        // iconTop, marking the part's span.
        tickShadowRect.set(location.left + iconWidth / 2f - ScreenInfoUtil.dpToPxFloat(context, 1) - halfTrackWidth+1,
                iconTop + ScreenInfoUtil.dpToPxFloat(context, 5),
                location.right + iconWidth / 2f + ScreenInfoUtil.dpToPxFloat(context, 1) - halfTrackWidth,
                iconTop + ScreenInfoUtil.dpToPxFloat(context, 7)+1);
    }

}
