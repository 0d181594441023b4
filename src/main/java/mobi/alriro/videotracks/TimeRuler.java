/*
 * Draws a horizontal time ruler and the playback-time pills for the track view. update picks a
 * tick interval from the zoom so that ticks are roughly at least 20 dp apart. setProxy supplies
 * the time and pixel mapping, and setVisibleRange limits drawing to the span on screen. draw then
 * places labels, dots and short lines at multiples of the chosen interval and of each coarser
 * level. Sizes and the typeface come from VideoTracksConfig, which must be initialized before any
 * instance is created.
 */
package mobi.alriro.videotracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class TimeRuler {
    private SimpleDateFormat formatter1;
    protected SimpleDateFormat formatter2;
    protected SimpleDateFormat formatter3;

    /**
     * Read during field initialization, so VideoTracksConfig.init must already have run.
     */
    protected Context context = VideoTracksConfig.appContext;
    protected long duration;
    /**
     * Ruler height; labels and pills are centered vertically inside it.
     */
    protected float height = ScreenInfoUtil.dip2px(context, 24);
    protected float lineHeight = ScreenInfoUtil.dip2px(context, 5);
    private float lineWidth = ScreenInfoUtil.dip2px(context, 2);
    private float dotSize = ScreenInfoUtil.dip2px(context, 1);
    protected Paint paint, paintMask, timePaint,rectPaint;
    /**
     * Converts between time and x; while it is null, draw does nothing and setVisibleRange keeps
     * the old range.
     */
    protected TimeMapper proxy;
    private float pxTimeScale;
    private float trackWidth;
    /**
     * Visible span, padded by one interval on each side, in the same milliseconds as duration.
     */
    private long visibleSTime;
    private long visibleETime;
    /**
     * Main tick spacing in milliseconds, one of timeLevels once update finds a match; 10 s before
     * any update.
     */
    private long timeInterval = 10000;

    /**
     * Tick spacings from 1 s to 1 h in milliseconds; the index chosen also picks the label format,
     * with 4 and up meaning minutes and 8 meaning hours.
     */
    private long[] timeLevels = {1000,5 * 1000,10 * 1000,30 * 1000,60 * 1000,60*5 * 1000, 60*10 * 1000,60*30 * 1000,60*60 * 1000};
    private int timeLevelIndex;

    public TimeRuler() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#7B7B7B"));
        paint.setStrokeWidth(lineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextSize(ScreenInfoUtil.dip2px(context, 12));
        paint.setTypeface(VideoTracksConfig.numberTypeface);

        paintMask = new Paint();
        paintMask.setColor(Color.parseColor("#272727"));
        paintMask.setStyle(Paint.Style.FILL);

        timePaint = new Paint();
        timePaint.setColor(Color.parseColor("#4E4E4E"));
        timePaint.setTextSize(ScreenInfoUtil.dip2px(context, 11));
        timePaint.setStyle(Paint.Style.FILL);
        timePaint.setTypeface(VideoTracksConfig.numberTypeface);

        rectPaint = new Paint();
        rectPaint.setColor(Color.parseColor("#414141"));
        rectPaint.setStyle(Paint.Style.FILL);

        // The formatters print a millisecond count as an instant; formatter3 uses GMT+00:00 so its
        // H field counts whole hours from zero, and 3,900,000 ms prints 1:05:00.
        formatter1 = new SimpleDateFormat("ss", Locale.US);
        formatter1.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));
        formatter2 = new SimpleDateFormat("mm:ss", Locale.US);
        formatter2.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));
        formatter3 = new SimpleDateFormat("H:mm:ss", Locale.US);
        formatter3.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    /**
     * Centers the text on pos, horizontally and within the ruler height, and paints a paintMask
     * box first so that a label drawn later at the same spot covers earlier marks. Subtracting
     * rect.top, which is negative for glyphs above the baseline, turns the box top into a
     * baseline.
     */
    private void drawTextTime(Canvas canvas, String text, double pos) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);

        float top = (height - rect.height()) / 2F;
        float left = (float) (pos - rect.width() / 2F);
        RectF rectF = new RectF(left, top, left + rect.width(), top + rect.height());

        canvas.drawRect(rectF, paintMask);
        canvas.drawText(text, (float) (pos - rect.width() / 2F), (height - rect.height()) / 2F - rect.top, paint);
    }

    public void draw(Canvas canvas) {
        if (proxy == null) {
            return;
        }

        long sTime;
        long eTime;
        // With four or fewer main ticks over the whole duration every tick gets a label. Otherwise
        // main ticks get labels only at the 30 min and 1 h levels and dots below that, and the
        // coarser levels add their own marks on top.
        int count = (int) (duration / timeInterval);
        if (count <= 4) {
            // 主标尺
            for (sTime = 0, eTime = duration; sTime < eTime; sTime += timeInterval) {
                // Ticks outside the padded visible span are skipped, though the loop still steps
                // through the whole duration.
                if (visibleSTime <= sTime && sTime <= visibleETime) {
                    double x = proxy.time2pix(sTime);
                    if (sTime == 0) {
                        drawTextTime(canvas, "0s", x);
                    } else {
                        if (timeLevelIndex >= 8) {
                            drawTextTime(canvas, formatter3.format(sTime), x);
                        } else if (timeLevelIndex >= 4) {
                            drawTextTime(canvas, formatter2.format(sTime), x);
                        } else {
                            drawTextTime(canvas, formatter1.format(sTime) + "s", x);
                        }
                    }
                }
            }
        } else {
            // 主标尺
            for (sTime = 0, eTime = duration; sTime < eTime; sTime += timeInterval) {
                if (visibleSTime <= sTime && sTime <= visibleETime) {
                    double x = proxy.time2pix(sTime);
                    if (timeLevelIndex == 8) {
                        if (sTime == 0) {
                            drawTextTime(canvas, "0s", x);
                        } else {
                            drawTextTime(canvas, formatter3.format(sTime), x);
                        }
                    } else if (timeLevelIndex == 7) {
                        // The zero mark gets no label here; the level-8 pass below labels it 0s.
                        if (sTime != 0) {
                            drawTextTime(canvas, formatter2.format(sTime), x);
                        }
                    } else {
                        canvas.drawPoint((float) x, height / 2F, paint);
                    }
                }
            }

            // 比主标尺间隔更大的标尺
            if (timeLevelIndex < 8) {
                boolean isLevelDrawText = true;
                float top = (height - lineHeight) / 2F;
                // Walks every level coarser than the main one; their positions coincide with finer
                // ticks and are drawn again on top.
                for (int i = timeLevelIndex + 1; i < timeLevels.length; i++) {
                    long levelInterval = timeLevels[i];
                    for (sTime = 0, eTime = duration; sTime < eTime; sTime += levelInterval) {
                        if (visibleSTime <= sTime && sTime <= visibleETime) {
                            double x = proxy.time2pix(sTime);
                            if (sTime == 0) {
                                drawTextTime(canvas, "0s", x);
                            } else {
                                if (i >= 8) {
                                    drawTextTime(canvas, formatter3.format(sTime), x);
                                } else if (i >= 4) {
                                    drawTextTime(canvas, formatter2.format(sTime), x);
                                } else {
                                    // The 10 s level labels its ticks and turns off short lines
                                    // for the levels after it. With a 1 s main interval, the 5 s
                                    // ticks get lines, the 10 s ticks get labels and the 30 s
                                    // ticks add nothing over their 10 s label.
                                    if (i == 2) {// 10s
                                        drawTextTime(canvas, formatter1.format(sTime) + "s", x);
                                        isLevelDrawText = false;
                                    } else if (isLevelDrawText) {
                                        canvas.drawLine((float) x, top, (float) x, top + lineHeight, paint);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the current time in a pill at the horizontal center and the total duration in one 30
     * dp from the right edge, using mm:ss below one hour and H:mm:ss from one hour. The paint
     * colors are switched for each pill and stay at the duration colors afterwards.
     */
    public void drawPlayTime(Canvas canvas, long time) {
        SimpleDateFormat formatter;
        if (duration < 60 * 60 * 1000L) {
            formatter = formatter2;
        } else {
            formatter = formatter3;
        }
        String text = formatter.format(time);

        rectPaint.setColor(Color.parseColor("#EBEBEB"));
        timePaint.setColor(Color.parseColor("#4e4e4e"));
        drawPlayTime(canvas, text, canvas.getWidth() / 2F);

        text = formatter.format(duration);

        rectPaint.setColor(Color.parseColor("#414141"));
        timePaint.setColor(Color.parseColor("#DBDBDB"));
        drawPlayTime(canvas, text, canvas.getWidth() - ScreenInfoUtil.dip2px(context, 30));
    }

    public float getHeight() {
        return height;
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        paintMask.setAlpha(alpha);
        timePaint.setAlpha(alpha);
        rectPaint.setAlpha(alpha);
    }

    public void setProxy(TimeMapper proxy) {
        this.proxy = proxy;
    }

    public void setVisibleRange(float stw, float etw) {
        if (proxy != null) {
            // Padding both ends by one interval lets a label whose tick is just off screen still
            // be drawn partly visible; the padding uses the interval current at call time, so call
            // again after update.
            visibleSTime = proxy.pix2time(stw) - timeInterval;
            visibleETime = proxy.pix2time(etw) + timeInterval;
        }
    }

    public void update(float pxTimeScale, float trackWidth, long duration) {
        this.pxTimeScale = pxTimeScale;
        this.trackWidth = trackWidth;
        this.duration = duration;
        // Converts 20 dp into milliseconds at the current zoom, rounding to whole units before
        // multiplying, then takes the first level at least that long. For example, 20 dp = 60 px
        // with pxTimeScale 10 gives 6, then 6000 ms, the 10 s level at index 2. Beyond one hour no
        // level matches and the previous interval stays.
        long widthTime = Math.round(ScreenInfoUtil.dip2px(context, 20) / pxTimeScale) * 1000;
        for (int i = 0; i < timeLevels.length; i++) {
            if(widthTime<=timeLevels[i]){
                timeInterval = timeLevels[i];
                timeLevelIndex = i;
                break;
            }
        }
    }

    /**
     * Supplied by the owning view; draw and setVisibleRange depend on it.
     */
    public static interface TimeMapper {
        public long pix2time(double p);

        public double time2pix(double t);
    }

    public void drawPlayTime(Canvas canvas, String text, float posX) {
        float timeWidth;
        if (duration < 60 * 60 * 1000L) {
            // The pill is 44 dp wide below one hour and 60 dp from one hour, to fit the extra hour
            // field; the 84 dp corner radius is far above half the 14 dp height, which rounds the
            // ends fully.
            timeWidth = ScreenInfoUtil.dip2px(context, 44);
        } else {
            timeWidth = ScreenInfoUtil.dip2px(context, 60);
        }

        float timeHeight = ScreenInfoUtil.dip2px(context, 14);

        float left = posX - timeWidth / 2F;
        float top = (height - timeHeight) / 2F;
        RectF rectF = new RectF(left, top, left + timeWidth, top + timeHeight);
        canvas.drawRoundRect(rectF, ScreenInfoUtil.dip2px(context, 84), ScreenInfoUtil.dip2px(context, 84), rectPaint);

        Rect r = new Rect();
        timePaint.getTextBounds(text, 0, text.length(), r);
        top = (height - r.height()) / 2F - r.top;
        // Text is centered on posX from its bounds, with r.left taken off so the glyph side
        // bearing does not shift it.
        canvas.drawText(text, posX - r.width() / 2F - r.left, top, timePaint);
    }
}
