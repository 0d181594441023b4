/*
 * Draws an audio segment on the timeline as a filled bar, or as a thin line across its middle when
 * the track is in small mode, and lets the user trim it. Trimming through changeStartTime and
 * changeEndTime changes the underlying part only when it is an AudioPart, and each clamps the
 * moved edge so the segment never gets shorter than minTotalTime. The handle hit tests and the
 * overlap test in contains use the location and thumb rectangles inherited from the base track.
 * draw shows the two handle drawables only while the part is selected.
 */
package mobi.alriro.videotracks.parts;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.R;
import mobi.alriro.videotracks.VideoTracksConfig;

/*****************************************************************************
 * 在时间线中的音频
 * 部分是一个封装了TimedPart and BaseTrack 的类
 * -------------------------------------
 *****************************************************************************/
public class AudioTrackPart extends PartTrack {

    public AudioTrackPart() {
        // Track height is taken from shared configuration, not from the part.
        trackHeight = VideoTracksConfig.getThumbHeight();

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(ScreenInfoUtil.dip2px(context, 1));
        fillPaint.setColor(Color.parseColor("#B2FFCF9D"));

        thumbLinePaint.setColor(Color.parseColor("#0070c6ff"));
        smallPaint.setColor(Color.parseColor("#00FFA8A8"));

        // The inherited selection and thumb paints get a fully transparent color, so when selected
        // only the two handle drawables loaded below show.
        selectPaint.setColor(0x00000000);
        thumbPaint.setColor(0x00000000);
        leftThumb = context.getResources().getDrawable(R.mipmap.img_effect_select_left);
        rightThumb = context.getResources().getDrawable(R.mipmap.img_effect_select_right);

    }


    @Override
    public void setPart(TimedPart part) {
        super.setPart(part);
    }


    @Override
    public void setSelect(boolean select) {

        isSelect = select;

    }

    @Override
    public void changeStartTime(long newStartTime) {
        if (part instanceof AudioPart) {
            AudioPart audioPart = (AudioPart) part;
            long endTime = audioPart.getEndTime();
            // If the new start leaves less than minTotalTime before the end, the start is pulled
            // back. For example, with an end of 5000 and a minTotalTime of 1000, a requested start
            // of 4500 becomes 4000.
            if (endTime - newStartTime < minTotalTime) {
                newStartTime = endTime - minTotalTime;
            }

            audioPart.setStartTime(newStartTime);

        }


    }

    /**
     * Alpha changes are ignored here, so the bar and its handles keep their colors.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void changeEndTime(long newEndTime) {
        if (part instanceof AudioPart) {
            AudioPart audioPart = (AudioPart) part;
            long startTime = audioPart.getStartTime();
            // Mirror of changeStartTime: the end is pushed out to at least startTime +
            // minTotalTime.
            if (newEndTime - startTime < minTotalTime) {
                newEndTime = startTime + minTotalTime;
            }

            audioPart.setEndTime(newEndTime);

        }

    }


    @Override
    public boolean selectLeftThumb(float x, float y) {

        // Plain hit test against the inherited left handle rectangle; the rectangle is not
        // recomputed here.
        return leftThumbRect.contains(x, y);

    }

    @Override
    public boolean selectRightThumb(float x, float y) {

        return rightThumbRect.contains(x, y);

    }


    protected Paint fillPaint;
    private Drawable leftThumb, rightThumb;

    /**
     * Overlap test on the horizontal axis only, with this track's span widened by its paddings.
     * For example, location 100..200 with both paddings 10 gives 90..210, so a track spanning
     * 150..300 overlaps through its left edge and one spanning 50..80 does not.
     */
    @Override
    public boolean contains(BaseTrack track) {

        RectF location = this.location;
        double leftX = location.left - leftPadding;
        double rightX = location.right + rightPadding;


        double leftTemp = track.getLeftValue();
        double rightTemp = track.getRightValue();


        boolean onLeftContains = leftX <= leftTemp && leftTemp <= rightX;
        boolean onRightContains = leftX <= rightTemp && rightTemp <= rightX;
        // Covers a track that encloses this whole padded span, since then neither of its edges
        // falls inside.
        boolean contains = leftTemp <= leftX && rightX <= rightTemp;

        if (onLeftContains || onRightContains || contains) {
            return true;
        }


        return false;
    }


    @Override
    public void draw(Canvas canvas) {
        if (isSmall) {


            // Small mode: a horizontal line through the vertical middle of the padded span.
            float left = location.left + leftPadding;
            float top = location.top + location.height() / 2f;
            float right = location.right - rightPadding;

            float smallHeight = 0 * this.smallHeight;

            left += smallHeight;
            right -= smallHeight;

            // Keeps the line from running backwards when the paddings are wider than the location.
            if (right < left) {
                right = left;
            }


            canvas.drawLine(left, top, right, top, smallPaint);


        } else {

            float left = location.left + leftPadding;
            float right = location.right - rightPadding;

            float smallHeight = this.smallHeight;

            // In full mode the bar is at least smallHeight wide, even when the padded span is
            // narrower or inverted.
            if (right - smallHeight < left) {
                right = left + smallHeight;
            }
            // The rectangle reaches 2 px past each padded edge.
            drawPartRect.set(left - 2, location.top, right + 2, location.bottom);

            ScreenInfoUtil.dip2px(context, 2);
            canvas.drawRect(drawPartRect, fillPaint);


        }


        if (isSelect) {

            // Handle drawables take their bounds from the thumb rectangles, truncated to whole
            // pixels.
            leftThumb.setBounds((int) leftThumbRect.left, (int) leftThumbRect.top, (int) leftThumbRect.right, (int) leftThumbRect.bottom);
            leftThumb.draw(canvas);
            rightThumb.setBounds((int) rightThumbRect.left, (int) rightThumbRect.top, (int) rightThumbRect.right, (int) rightThumbRect.bottom);
            rightThumb.draw(canvas);
        }

        fillPaint.setStrokeWidth(2);

    }
}
