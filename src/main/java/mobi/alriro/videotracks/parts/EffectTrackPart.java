/*
 * Draws an effect segment (a filter, a touch animation or a frame) on the timeline with a small
 * icon and the effect's name, and keeps the effect's timing in step when its edges are dragged.
 * setPart picks the icon and its size by the kind of part and looks the name up in the shared
 * resource manager, and draw renders these on top of the base track drawing, clipped to the track.
 * Trimming clamps the segment to at least minTotalTime and, for touch animations, rebuilds the
 * recorded touch data across the new span.
 */
package mobi.alriro.videotracks.parts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.Random;

import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.FrameRes;
import com.pribelio.prox.resources.TouchAnimRes;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.R;
import mobi.alriro.videotracks.VideoTracksConfig;

/*****************************************************************************
 * 在时间线中的特效
 * 部分是一个封装了TimedPart and BaseTrack 的类
 * -------------------------------------
 *****************************************************************************/

public class EffectTrackPart extends PartTrack {

    /**
     * Palette for the track color; each instance picks one at random in its constructor.
     */
    private static String[] lineColors = new String[]{"#70c6ff", "#fd62ff", "#ffe57d", "#ff93a2", "#4cfcd5",};
    private static Random random = new Random();


    private Paint textPaint;
    private String label;
    private Context appContext = VideoTracksConfig.appContext;

    private Drawable iconDrawable;


    private Rect iconBounds;
    private RectF clipRect;

    private int iconWidth;
    private int iconHeight;

    /**
     * Index into lineColors, shared by the fill, edge line and small-mode paints so all three
     * match.
     */
    private int colorIndex;


    public EffectTrackPart() {
        colorIndex = random.nextInt(lineColors.length);

        paint.setColor(Color.parseColor(lineColors[colorIndex]));
        thumbLinePaint.setColor(Color.parseColor(lineColors[colorIndex]));
        // Inserting CC after the hash turns the RGB string into an ARGB one with that alpha, e.g.
        // "#70c6ff" becomes "#CC70c6ff".
        smallPaint.setColor(Color.parseColor(lineColors[colorIndex].replace("#", "#CC")));
        textPaint = new Paint();
        textPaint.setTypeface(VideoTracksConfig.typeface);
        textPaint.setColor(Color.parseColor("#4A4A4A"));

        textPaint.setTextSize(ScreenInfoUtil.dip2px(appContext, 12));

        iconBounds = new Rect();
        clipRect = new RectF();
    }


    @Override
    public void setPart(TimedPart part) {
        super.setPart(part);

        // The label is the name of the first manager resource that matches the part. With no match
        // the label stays as it was, null at first, and draw then skips the text.
        WBManager manager = VideoTracksConfig.wbManager;

        if (part instanceof FilterPart) {
            FilterPart part1 = (FilterPart) part;

            for (int i = 0; i < manager.getCount(); i++) {
                if (manager.getRes(i) instanceof FilterRes) {
                    FilterRes res = (FilterRes) manager.getRes(i);
                    // Filters are matched by GPU filter type.
                    if (res.getGpuFilterType() == part1.getFilterType()) {
                        label = res.getName();
                        break;
                    }
                }
            }


            iconDrawable = appContext.getResources().getDrawable(R.mipmap.img_effect_edittop);
            iconWidth = ScreenInfoUtil.dip2px(appContext, 8);
            iconHeight = ScreenInfoUtil.dip2px(appContext, 12);
        } else if (part instanceof AbsTouchAnimPart) {

            for (int i = 0; i < manager.getCount(); i++) {
                WBRes res = manager.getRes(i);
                if (res instanceof TouchAnimRes) {
                    TouchAnimRes anim = (TouchAnimRes) manager.getRes(i);
                    // Touch animations are matched by exact class, so a subclass of the resource's
                    // class does not match.
                    if (part.getClass() == anim.getaClass()) {
                        label = res.getName();
                        break;
                    }
                }
            }


            iconDrawable = appContext.getResources().getDrawable(R.mipmap.img_effect_frame_edittop);
            iconWidth = ScreenInfoUtil.dip2px(appContext, 11);
            iconHeight = ScreenInfoUtil.dip2px(appContext, 13);
        } else if (part instanceof FramePart) {

            for (int i = 0; i < manager.getCount(); i++) {
                WBRes res = manager.getRes(i);
                if (res instanceof FrameRes) {
                    FramePart fp = (FramePart) part;
                    FrameRes frame = (FrameRes) manager.getRes(i);
                    // Frames are matched when the resource's frame path contains the part's path;
                    // a part without a path never matches.
                    if (fp.getPath()!=null && frame.getFramePath().contains(fp.getPath())) {
                        label = res.getName();
                        break;
                    }
                }
            }

            iconDrawable = appContext.getResources().getDrawable(R.mipmap.img_effect_frame_edittop);
            iconWidth = ScreenInfoUtil.dip2px(appContext, 11);
            iconHeight = ScreenInfoUtil.dip2px(appContext, 13);
        }
    }

    @Override
    public void draw(Canvas canvas) {


        super.draw(canvas);

        if (!isSmall) {

            int saveCount = canvas.save();
            // Clipping 3 dp short of the right edge keeps the icon and label inside the bar on
            // narrow segments.
            clipRect.set(location.left, location.top, location.right - ScreenInfoUtil.dip2px(appContext, 3), location.bottom);
            canvas.clipRect(clipRect);

            float leftOffset = 0;
            if (isSelect) {
                // When selected, the icon and text shift right by iconLeftMagin.
                leftOffset = iconLeftMagin;
            }

            float iconLeft = location.left + ScreenInfoUtil.dip2px(appContext, 8) + leftOffset;
            // Icon is centered vertically in the track. Its size stays zero until setPart has seen
            // a supported part.
            float iconTop = location.top + (location.height() - iconHeight) / 2f;
            iconBounds.set((int) iconLeft, (int) iconTop, (int) iconLeft + iconWidth, (int) iconTop + iconHeight);
            if (iconDrawable != null) {
                iconDrawable.setBounds(iconBounds);
                iconDrawable.draw(canvas);
            }


            if (label != null) {

                Rect textBound = new Rect();

                textPaint.getTextBounds(label, 0, label.length(), textBound);
                float textX = location.left - textBound.left + ScreenInfoUtil.dip2px(appContext, 22) + leftOffset;
                // textBound.top is negative, the ascent above the baseline, so subtracting it
                // turns the centered box top into a baseline. For example, with a track height of
                // 40 and bounds top -10, bottom 2 (height 12), textY is location.top + 14 + 10
                // plus 2 dp.
                float textY = location.top + (location.height() - textBound.height()) / 2f - textBound.top + ScreenInfoUtil.dip2px(appContext, 2);
                canvas.drawText(label, textX, textY, textPaint);

            }


            canvas.restoreToCount(saveCount);

        }

    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha also reaches the label and the icon, each only when it exists.
        super.setAlpha(alpha);
        if (textPaint != null) {
            textPaint.setAlpha(alpha);
        }

        if (iconDrawable != null)
            iconDrawable.setAlpha(alpha);

    }

    @Override
    public void changeStartTime(long newStartTime) {

        if (null == part) {
            return;
        }
        long endTime = part.getEndTime();
        // Same clamp as for the end: the start is held at least minTotalTime before the current
        // end.
        if (endTime - newStartTime < minTotalTime) {
            newStartTime = endTime - minTotalTime;
        }

        if (part != null)
            part.setStartTime(newStartTime);


        // Touch animations are refilled with synthetic touches at (0, 0) every 20 ms from the new
        // start through the end inclusive. For example, a span of 1000..1060 gets touches at 1000,
        // 1020, 1040 and 1060.
        if (part instanceof AbsTouchAnimPart) {
            AbsTouchAnimPart animPart = (AbsTouchAnimPart) part;
            animPart.clearAnimTouchData();

            for (long t = newStartTime; t <= endTime; t += 20) {
                animPart.touch(0, 0, t);
            }
        }


    }

    @Override
    public void changeEndTime(long newEndTime) {
        if (null == part) {
            return;
        }
        long startTime = part.getStartTime();
        // The end is held at least minTotalTime after the current start.
        if (newEndTime - startTime < minTotalTime) {
            newEndTime = startTime + minTotalTime;
        }

        if (part != null)
            part.setEndTime(newEndTime);


        if (part instanceof AbsTouchAnimPart) {

            AbsTouchAnimPart animPart = (AbsTouchAnimPart) part;
            animPart.clearAnimTouchData();

            // Touches are regenerated from the part's start through the new end in 20 ms steps,
            // after the old data is cleared.
            for (long t = animPart.getStartTime(); t <= newEndTime; t += 20) {
                animPart.touch(0, 0, t);
            }
        }

    }


}
