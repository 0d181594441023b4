/*
 * Draws an audio or recorded-voice segment on the timeline with an icon, the music name and an
 * optional waveform, and keeps that waveform in step with the track. The waveform exists only
 * after initAudioWavePart, and from then on each geometry, selection, alpha, move and scale call
 * is passed on to it after the base track handles it. Before initAudioWavePart these calls affect
 * only the base track. Trimming changes the part only when it is an AudioGroup, by setting start
 * and end together and clamping to at least minTotalTime.
 */
package mobi.alriro.videotracks.parts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import mobi.alriro.ffplayerlib.core.AudioGroup;
import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.RecorderAudioPart;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.R;
import mobi.alriro.videotracks.VideoTracksConfig;

/*****************************************************************************
 * 在时间线中的音频
 * 除此以外还显示一个波形
 * -------------------------------------
 *****************************************************************************/
@Deprecated
public class MusicTrackPart extends PartTrack {

    /**
     * Null until initAudioWavePart runs; every forwarding method checks it first.
     */
    private WaveformTrackView audioWave;
    protected Context appContext = VideoTracksConfig.appContext;
    protected Paint textPaint;
    protected String label;

    protected Drawable waveIcon;
    protected Drawable recordingIcon;
    protected Rect iconBounds;
    protected RectF clipRect;

    protected int iconWidth;
    protected int iconHeight;
    /**
     * Recorded-audio icon width; it shares iconHeight with the music icon.
     */
    private int recordingIconWidth;


    public MusicTrackPart() {

        paint.setColor(Color.parseColor("#FFCF9D"));
        thumbLinePaint.setColor(Color.parseColor("#FFCF9D"));
        smallPaint.setColor(Color.parseColor("#CCFFCF9D"));
        textPaint = new Paint();
        textPaint.setTypeface(VideoTracksConfig.typeface);
        textPaint.setColor(Color.parseColor("#4A4A4A"));

        textPaint.setTextSize(ScreenInfoUtil.dip2px(appContext, 12));
        waveIcon = appContext.getResources().getDrawable(R.mipmap.img_music_edittop);
        recordingIcon = appContext.getResources().getDrawable(R.mipmap.img_music_recording_icon);
        iconBounds = new Rect();
        clipRect = new RectF();

        iconWidth = ScreenInfoUtil.dip2px(appContext, 11);
        iconHeight = ScreenInfoUtil.dip2px(appContext, 12);

        recordingIconWidth = ScreenInfoUtil.dip2px(appContext, 8.4f);

    }

    @Override
    protected void drawWidgets(Canvas canvas) {
        // Paints the waveform layer, if one was created.
        if (audioWave != null) {
            audioWave.draw(canvas);
        }
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (!isSmall) {

            // The clip stops 3 dp short of the right edge so the icon and name stay inside the
            // bar.
            int saveCount = canvas.save();
            clipRect.set(location.left, location.top, location.right - ScreenInfoUtil.dip2px(appContext, 3), location.bottom);
            canvas.clipRect(clipRect);

            float leftOffset = 0;
            if (isSelect) {
                leftOffset = iconLeftMagin;
            }

            float iconLeft = location.left + ScreenInfoUtil.dip2px(appContext, 8) + leftOffset;
            float iconTop = location.top + (location.height() - iconHeight) / 2f;

            // Recorded parts get the narrower recording icon and all others the music icon, both
            // at the same left and top.
            if (part instanceof RecorderAudioPart) {
                iconBounds.set((int) iconLeft, (int) iconTop, (int) iconLeft + recordingIconWidth, (int) iconTop + iconHeight);
                recordingIcon.setBounds(iconBounds);
                recordingIcon.draw(canvas);

            } else {
                iconBounds.set((int) iconLeft, (int) iconTop, (int) iconLeft + iconWidth, (int) iconTop + iconHeight);
                waveIcon.setBounds(iconBounds);
                waveIcon.draw(canvas);
            }


            if (label != null) {

                Rect textBound = new Rect();

                textPaint.getTextBounds(label, 0, label.length(), textBound);
                float textX = location.left - textBound.left + ScreenInfoUtil.dip2px(appContext, 22) + leftOffset;
                // Subtracting textBound.top, which is negative, moves the vertically centered text
                // box onto its baseline; the extra 2 dp nudges it down.
                float textY = location.top + (location.height() - textBound.height()) / 2f - textBound.top + ScreenInfoUtil.dip2px(appContext, 2);
                canvas.drawText(label, textX, textY, textPaint);

            }


            canvas.restoreToCount(saveCount);

        }

    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        // Unlike the waveform, the text and both icons always exist, so they are set without null
        // checks.
        textPaint.setAlpha(alpha);
        waveIcon.setAlpha(alpha);
        recordingIcon.setAlpha(alpha);
        if (audioWave != null) {
            audioWave.setAlpha(alpha);
        }

    }

    @Override
    public void changeStartTime(long newStartTime) {
        if (part instanceof AudioGroup) {
            AudioGroup part1 = (AudioGroup) part;
            long endTime = part1.getEndTime();
            // The start is held at least minTotalTime before the group's current end. For example,
            // end 8000 with minTotalTime 500 turns a requested start of 7800 into 7500.
            if (endTime - newStartTime < minTotalTime) {
                newStartTime = endTime - minTotalTime;
            }

            // Start and end are set in one call, with the end passed back unchanged.
            part1.setStartAndEndTime(newStartTime, part1.getEndTime());
        }


    }

    @Override
    public void changeEndTime(long newEndTime) {
        if (part instanceof AudioGroup) {
            AudioGroup part1 = (AudioGroup) part;
            long startTime = part1.getStartTime();
            if (newEndTime - startTime < minTotalTime) {
                // The end is held at least minTotalTime after the group's current start, and the
                // start is passed back unchanged.
                newEndTime = startTime + minTotalTime;
            }
            part1.setStartAndEndTime(part1.getStartTime(), newEndTime);

        }

    }

    /**
     * Creates the waveform for the given milliseconds-per-pixel scale and the track's current
     * location. Call it before setPart, because only setPart hands the part to the waveform.
     */
    public void initAudioWavePart(long averageMillisPerPixel) {
        this.audioWave = new WaveformTrackView(averageMillisPerPixel, location);
    }

    @Override
    public void movePart(float offsetX, float offsetY) {
        super.movePart(offsetX, offsetY);
        if (null != audioWave) {
            // Waveform geometry is refreshed from the moved location rather than being shifted by
            // the offsets.
            audioWave.update(location);
        }
    }

    @Override
    public void setPart(TimedPart part) {
        super.setPart(part);


        // An AudioGroup takes its label from its inner audio part, if it has one; otherwise the
        // label is left as it was.
        if (part instanceof AudioGroup) {
            AudioGroup part1 = (AudioGroup) part;
            if (null != part1.getAudioPart()) {
                label = part1.getAudioPart().getMusicName();
            }

        }

        // A direct AudioPart overrides any label set above.
        if (part instanceof AudioPart) {
            AudioPart audioPart = (AudioPart) part;
            label = audioPart.getMusicName();
        }


        if (null != audioWave) {

            audioWave.setPart(part);
        }

    }

    @Override
    public synchronized void postTopMobile(float offsetY) {
        super.postTopMobile(offsetY);
        if (null != audioWave) {
            audioWave.postTopMobile(offsetY);

        }

    }


    @Override
    public synchronized void postRightMobile(float offsetX) {
        super.postRightMobile(offsetX);
        if (null != audioWave) {
            audioWave.postRightMobile(offsetX);
        }

    }

    @Override
    public synchronized void postLeftMobile(float offsetX) {
        super.postLeftMobile(offsetX);
        if (null != audioWave) {
            audioWave.postLeftMobile(offsetX);
        }
    }

    @Override
    public void update() {
        super.update();
        if (null != audioWave) {

            audioWave.update(location);

        }
    }

    @Override
    public void setMove(boolean move) {
        super.setMove(move);
        if (null == audioWave) {
            return;
        }
        if (isMove) {

            // The waveform is dimmed to alpha 55 while the track is being moved and set back to
            // full 255 afterwards.
            audioWave.setAlpha(55);

        } else {
            audioWave.setAlpha(255);
        }


    }

    @Override
    public synchronized void setLocation(float left, float top) {
        super.setLocation(left, top);
        if (null != audioWave) {
            audioWave.setLocation(left, top);
        }

    }

    @Override
    public synchronized void postLocationData(float left, float top, float right, float bottom) {
        super.postLocationData(left, top, right, bottom);
        if (null != audioWave) {
            audioWave.postLocationData(left, top, right, bottom);

        }

    }

    //调用这个刷新波
    public void updateAudioDBs() {
        // Does nothing before initAudioWavePart.
        if (null != audioWave) {
            audioWave.updateAudioDBs();
        }
    }

    @Override
    public void setSelect(boolean isSelect) {
        super.setSelect(isSelect);
        if (null != audioWave) {
            audioWave.setSelect(isSelect);
        }
    }

    @Override
    public void setPxTimeScale(float pxTimeScale) {
        // The new pixel-to-time scale goes to the waveform too, so its drawing matches the track's
        // width.
        super.setPxTimeScale(pxTimeScale);
        if (null != audioWave) {
            audioWave.setPxTimeScale(pxTimeScale);
        }
    }

}
