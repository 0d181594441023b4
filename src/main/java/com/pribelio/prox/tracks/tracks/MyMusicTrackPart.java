/*
 * Draws one audio clip, either imported music or a recording, as a block on an editing timeline
 * and applies thumb drags to the clip's start and end times. Every position, scale, selection and
 * alpha change is passed on to an AudioWavePart that draws the waveform over the block.
 * initAudioWavePart must run before the first draw, because draw calls the wave part without a
 * null check. While a thumb is dragged, lastLocation keeps the widest outline seen before the
 * drag. draw shows that outline translucent until cancelShowOriPart clears it.
 */
package com.pribelio.prox.tracks.tracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.pribelio.prox.R;

import mobi.alriro.ffplayerlib.core.AudioGroup;
import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.RecorderAudioPart;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.VideoTracksConfig;

public class MyMusicTrackPart extends MyTouchTrackPartHolder {
    // 波形view
    private AudioWavePart audioWavePart;
    // 音乐图标
    private Drawable musicIcon;
    // 录音图标
    private Drawable recordedIcon;
    private String musicName;
    private Paint textPaint;

    private Rect iconRect;
    /**
     * Outline from before the current trim drag, only ever widened by later drags; null when no
     * original range should be shown.
     */
    private RectF lastLocation;
    /**
     * Reused on each draw for the clip area that keeps the icon and name inside the block.
     */
    private RectF clipRect;
    /**
     * Fill for the original-range outline that draw paints underneath the block.
     */
    private Paint lastPaint;

    private Paint fadePaint;
    private Path fadeLeftPath;
    private Path fadeRightPath;
    /**
     * Pixel sizes of the fade markers, converted from dp in the constructor: inset from the block
     * edge, gap above the bottom, marker height, length of the flat part and length to the tip.
     */
    int fadeLeftPadding = 0;
    int fadeBottomPadding = 0;
    int fadeHeight = 0;
    int fadeWidth = 0;
    int fadeWidth2 = 0;
    private int iconWidth;
    private int iconRecordedWidth;
    private int iconHeight;

    /**
     * Field initializers run before the constructor body, so the dip conversions there can already
     * use this context.
     */
    protected Context context = VideoTracksConfig.appContext;

    public MyMusicTrackPart() {
        super();
        // 设置填充color
        paint.setColor(Color.parseColor("#6885FF"));
        // 设置滑块的竖线color
        thumbLinePaint.setColor(Color.parseColor("#6885FF"));
        // small view 的 paint
        smallPaint.setColor(Color.parseColor("#CCFFCF9D"));

        textPaint = new Paint();
        textPaint.setTypeface(VideoTracksConfig.typeface);
        textPaint.setColor(Color.parseColor("#EEEEEE"));
        textPaint.setTextSize(ScreenInfoUtil.dip2px(context, 12));

        musicIcon = context.getResources().getDrawable(R.mipmap.img_music_edittop);
        recordedIcon = context.getResources().getDrawable(R.mipmap.img_music_recording2);
        iconRect = new Rect();
        clipRect = new RectF();

        iconRecordedWidth = ScreenInfoUtil.dip2px(context, 8.4f);
        iconWidth = ScreenInfoUtil.dip2px(context, 11);
        iconHeight = ScreenInfoUtil.dip2px(context, 12);

        trackHeight = ScreenInfoUtil.dip2px(context, 30f);

        // Copies the fill color set above, so this must stay after that assignment; alpha 125 of
        // 255 makes the original-range outline about half transparent.
        lastPaint = new Paint();
        lastPaint.setColor(paint.getColor());
        lastPaint.setAlpha(125);
        lastPaint.setStyle(Paint.Style.FILL);

        fadePaint = new Paint();
        fadePaint.setColor(0xffeeeeee);
        fadePaint.setStyle(Paint.Style.FILL);
        fadeLeftPath = new Path();
        fadeRightPath = new Path();

        fadeLeftPadding = ScreenInfoUtil.dip2px(context, 7f);
        fadeBottomPadding = ScreenInfoUtil.dip2px(context, 4f);
        fadeHeight = ScreenInfoUtil.dip2px(context, 3.5f);
        fadeWidth = ScreenInfoUtil.dip2px(context, 13f);
        fadeWidth2 = ScreenInfoUtil.dip2px(context, 17f);

    }

    /**
     * Draws two mirrored markers along the bottom edge of drawPartRect when the part is an
     * AudioPart with a fade-in time above zero and the block is wider than 50dp; both markers
     * depend only on the fade-in time. It reads drawPartRect as draw last set it, which is why
     * draw calls it last.
     */
    private void drawFade(Canvas canvas) {
        if (part instanceof AudioPart) {
            AudioPart audioPart = (AudioPart) part;
            if (audioPart.getFadeInTime() > 0 && location.width() > ScreenInfoUtil.dip2px(context, 50f)) {
                fadeLeftPath.reset();
                // Outline is a bar with a pointed right end: flat top out to fadeWidth, a tip at
                // fadeWidth2 halfway down the marker, then back along the bottom. At 1dp = 1px the
                // marker spans x from left+7 to left+24 and y from bottom-7.5 to bottom-4.
                fadeLeftPath.moveTo(drawPartRect.left + fadeLeftPadding, drawPartRect.bottom - (fadeBottomPadding + fadeHeight));
                fadeLeftPath.lineTo(drawPartRect.left + fadeLeftPadding + fadeWidth, drawPartRect.bottom - (fadeBottomPadding + fadeHeight));
                fadeLeftPath.lineTo(drawPartRect.left + fadeLeftPadding + fadeWidth2, drawPartRect.bottom -(fadeBottomPadding + fadeHeight/2f));
                fadeLeftPath.lineTo(drawPartRect.left + fadeLeftPadding + fadeWidth, drawPartRect.bottom - fadeBottomPadding);
                fadeLeftPath.lineTo(drawPartRect.left + fadeLeftPadding, drawPartRect.bottom - fadeBottomPadding);
                fadeLeftPath.close();

                fadeRightPath.reset();
                // Same shape reflected about the right edge, so its tip points left toward the
                // middle of the block.
                fadeRightPath.moveTo(drawPartRect.right - fadeLeftPadding, drawPartRect.bottom - (fadeBottomPadding + fadeHeight));
                fadeRightPath.lineTo(drawPartRect.right - (fadeLeftPadding + fadeWidth), drawPartRect.bottom - (fadeBottomPadding + fadeHeight));
                fadeRightPath.lineTo(drawPartRect.right - (fadeLeftPadding + fadeWidth2), drawPartRect.bottom -(fadeBottomPadding + fadeHeight/2f));
                fadeRightPath.lineTo(drawPartRect.right - (fadeLeftPadding + fadeWidth), drawPartRect.bottom - fadeBottomPadding);
                fadeRightPath.lineTo(drawPartRect.right - fadeLeftPadding, drawPartRect.bottom - fadeBottomPadding);

                fadeRightPath.close();

                canvas.drawPath(fadeLeftPath, fadePaint);
                canvas.drawPath(fadeRightPath, fadePaint);
            }
        }
    }

    @Override
    public void cancelShowOriPart() {
        // Drops the saved outline so draw stops showing the original range; the next thumb drag
        // takes a fresh snapshot.
        lastLocation = null;
    }

    @Override
    public void changeEndTime(long endTime) {
        if (part instanceof AudioPart) {
            AudioPart mPart = (AudioPart) part;
            long oldEndTime = mPart.getEndTime();
            long oldEndSourceTime = mPart.getEndSourceTime();
            long diff = endTime - oldEndTime;
            long partSourceLength = Math.round(mPart.getAudioSource().getTotalTime());
            if (diff < 0) {
                // Example: start 1000, minTotalTime 500 and a requested end of 1200 give an end of
                // 1500; diff is then recomputed from the clamped end.
                if (endTime - mPart.getStartTime() < minTotalTime) {
                    endTime = minTotalTime + mPart.getStartTime();
                }
                diff = endTime - oldEndTime;
            } else if (diff > 0) {// 右边往后延
                // Example: source length 10000, end source 9000, speed 2, diff 3000. Only 1000 of
                // source is left, so diff becomes 1000 / 2 = 500. Once the end source time has
                // reached the source length, diff is set to 0 and the clip cannot grow.
                if (oldEndSourceTime < partSourceLength) {
                    // 如果当前的source加上放大的值大于总长度
                    if (oldEndSourceTime + diff > partSourceLength) {
                        float dValue = partSourceLength - oldEndSourceTime;
                        // 转为正常的时间(diff是正常时间，所以对应的值是比dValue大的，要相加的)
                        diff = (long) (dValue / mPart.getAudioSpeed());
                    }
                } else {
                    diff = 0;
                }
            }
            mPart.setEndTime(oldEndTime + diff);
            mPart.setEndSourceTime((long) (mPart.getStartSourceTime() + mPart.getNotSpeedLengthInTime()));
        }
    }

    @Override
    public void changeStartTime(long startTime) {
        if (part instanceof AudioPart) {
            AudioPart mPart = (AudioPart) part;
            long oldStartTime = mPart.getStartTime();
            long oldStartSourceTime = mPart.getStartSourceTime();
            long diff = startTime - oldStartTime;

            if (diff < 0) {
                if (oldStartSourceTime > 0) {
                    // source的时间是正常倍速才会变化，而diff是实际播放的时间，所以source**具体对应时间比diff短**
                    if (oldStartSourceTime + diff < 0) {
                        diff = -oldStartSourceTime;
                        // 转为正常的时间（diff是正常时间，所以对应的值是比dValue大的，要相减的）
                        diff = (long) (diff / mPart.getAudioSpeed());
                    }
                } else {
                    diff = 0;
                }
            } else if (diff > 0) {// 左边往前推,需要减少diff的值
                // Example: end 3000, minTotalTime 500, old start 2000, requested start 2800. diff
                // becomes 3000 - 500 - 2000 = 500, so the start stops at 2500.
                if (mPart.getEndTime() - startTime < minTotalTime) {
                    diff = mPart.getEndTime() - minTotalTime - oldStartTime;
                }
            }
            mPart.setStartTime(oldStartTime + diff);
            mPart.setStartSourceTime(oldStartSourceTime + diff);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isSmall && isSelect && lastLocation != null) {//  绘制原来的范围
            float rx = ScreenInfoUtil.dip2px(context, 2);
            canvas.drawRoundRect(lastLocation, rx, rx, lastPaint);
        }

        if (isSmall) {
            float centerY = location.top + location.height() / 2;
            float startX = location.left + leftPadding;
            float endX = location.right - rightPadding;
            // Keeps the line from running backwards when the paddings exceed the width.
            if (endX < startX) {
                endX = startX;
            }
            canvas.drawLine(startX , centerY, endX , centerY, smallPaint);
        } else {
            float startX = location.left + leftPadding;
            float endX = location.right - rightPadding;
            // Gives the block a minimum width of smallHeight: startX 100, endX 105 and smallHeight
            // 20 make endX 120. The rect is then widened by offset on both sides.
            if (endX - smallHeight < startX) {
                endX = startX + smallHeight;
            }
            drawPartRect.set(startX - offset, location.top, endX + offset, location.bottom);
            float rx = ScreenInfoUtil.dip2px(context, 2);
            canvas.drawRoundRect(drawPartRect, rx, rx, paint);
        }
        audioWavePart.draw(canvas);
        if (isSelect) {
            RectF rect = new RectF(drawPartRect.left, drawPartRect.top, drawPartRect.right,
                    drawPartRect.bottom);
            float rx = ScreenInfoUtil.dip2px(context, 2);
            canvas.drawRoundRect(leftThumbRect, rx, rx, thumbPaint);
            canvas.drawRoundRect(rightThumbRect, rx, rx, thumbPaint);

            // Each grip line sits at the horizontal centre of its thumb and is centred vertically.
            // A thumb with top 0 and height 30 and a thumbLineHeight of 10 give a line from 10 to
            // 20.
            float sl = leftThumbRect.left + leftThumbRect.width() / 2;
            float st = leftThumbRect.top + (leftThumbRect.height() - thumbLineHeight) / 2;

            float el = rightThumbRect.left + rightThumbRect.width() / 2;
            float et = rightThumbRect.top + (rightThumbRect.height() - thumbLineHeight) / 2;

            canvas.drawLine(sl, st, sl, st + thumbLineHeight, thumbLinePaint);
            canvas.drawLine(el, et, el, et + thumbLineHeight, thumbLinePaint);
        }

        if (!isSmall) {
            // The save count lets restoreToCount undo the clip, so the fade markers are not
            // clipped. The clip stops 3dp short of the right edge, so a long name ends before the
            // border.
            int sc = canvas.save();
            clipRect.set(location.left, location.top, location.right - ScreenInfoUtil.dip2px(context, 3), location.bottom);
            canvas.clipRect(clipRect);

            float leftM = 0;
            // When selected, the icon and text shift right by iconLeftMagin.
            if (isSelect) {
                leftM = iconLeftMagin;
            }
            float bitmapLeft = location.left + ScreenInfoUtil.dip2px(context, 8) + leftM;
            float bitmapTop = location.top + (location.height() - iconHeight) / 2f;
            // Recordings use the narrower recorded icon; every other part, an AudioGroup included,
            // gets the music icon.
            if (part instanceof RecorderAudioPart) {
                iconRect.set((int) bitmapLeft, (int) bitmapTop, (int) bitmapLeft + iconRecordedWidth,
                        (int) bitmapTop + iconHeight);
                recordedIcon.setBounds(iconRect);
                recordedIcon.draw(canvas);
            } else {
                iconRect.set((int) bitmapLeft, (int) bitmapTop, (int) bitmapLeft + iconWidth, (int) bitmapTop + iconHeight);
                musicIcon.setBounds(iconRect);
                musicIcon.draw(canvas);
            }

            //绘制文字
            if (musicName != null) {
                Rect textRect = new Rect();
                textPaint.getTextBounds(musicName, 0, musicName.length(), textRect);
                // Subtracting the bounds' left and top turns the measured ink box into the
                // drawText origin. Because top is negative above the baseline, this centres the
                // glyphs vertically, then drops them 2dp. The text starts 22dp from the block's
                // left.
                float textLeft = location.left - textRect.left + ScreenInfoUtil.dip2px(context, 22) + leftM;
                float textTop = location.top + (location.height() - textRect.height()) / 2f - textRect.top + ScreenInfoUtil.dip2px(context, 2);
                canvas.drawText(musicName, textLeft, textTop, textPaint);
            }

            canvas.restoreToCount(sc);
        }

        drawFade(canvas);

    }

    @Override
    public float getTopValue() {
        return super.getTopValue();
    }

    /**
     * Creates the wave part from the current location; calling it again replaces the previous wave
     * part.
     */
    public void initAudioWavePart(long maxTime) {
        audioWavePart = new AudioWavePart(maxTime, location);
    }

    @Override
    public void movePart(float left, float top) {
        // The wave part is updated after the parent call, so it reads location as the parent left
        // it.
        super.movePart(left, top);
        if (audioWavePart != null) {
            audioWavePart.update(location);
        }
    }

    /**
     * Each synchronized post or set override forwards the same arguments to the wave part after
     * the parent call, and skips the wave part until initAudioWavePart has run.
     */
    @Override
    public synchronized void postLeftMobile(float x) {
        super.postLeftMobile(x);
        if (audioWavePart != null) {
            audioWavePart.postLeftMobile(x);
        }
    }

    @Override
    public void postLeftThumb(float x) {
        // The first left-thumb drag snapshots the outline before the parent call moves it; later
        // drags only extend the snapshot leftward. Example: with a snapshot left of 100, a block
        // at 80 gives 80, while a block at 120 leaves it at 100.
        if (lastLocation == null) {
            lastLocation = new RectF(location);
        } else {
            if (lastLocation.left > location.left) {
                lastLocation.left = location.left;
            }
        }
        super.postLeftThumb(x);
    }

    @Override
    public synchronized void postLocationData(float left, float top, float right, float bottom) {
        super.postLocationData(left, top, right, bottom);
        if (audioWavePart != null) {
            audioWavePart.postLocationData(left, top, right, bottom);
        }
    }

    @Override
    public synchronized void postRightMobile(float x) {
        super.postRightMobile(x);
        if (audioWavePart != null) {
            audioWavePart.postRightMobile(x);
        }
    }

    @Override
    public void postRightThumb(float x) {

        // Mirror of postLeftThumb: the snapshot's right edge only grows.
        if (lastLocation == null) {
            lastLocation = new RectF(location);
        } else {
            if (lastLocation.right < location.right) {
                lastLocation.right = location.right;
            }
        }
        super.postRightThumb(x);
    }

    @Override
    public synchronized void postTopMobile(float y) {
        super.postTopMobile(y);
        if (audioWavePart != null) {
            audioWavePart.postTopMobile(y);
        }
    }

    @Override
    public void setAlpha(int a) {
        // Applies the alpha to the text, both icons, the fade markers and the wave part; lastPaint
        // is left at its own 125.
        super.setAlpha(a);
        textPaint.setAlpha(a);
        musicIcon.setAlpha(a);
        recordedIcon.setAlpha(a);
        fadePaint.setAlpha(a);
        if (audioWavePart != null) {
            audioWavePart.setAlpha(a);
        }
    }

    @Override
    public synchronized void setLocation(float left, float top) {
        super.setLocation(left, top);
        if (audioWavePart != null) {
            audioWavePart.setLocation(left, top);
        }
    }

    @Override
    public void setPart(TimedPart part) {
        super.setPart(part);
        // The name comes from a group's inner audio part or from the part itself. For any other
        // type, or a group without an audio part, musicName keeps its previous value.
        if (part instanceof AudioGroup) {
            AudioGroup sticker = (AudioGroup) part;
            if (sticker.getAudioPart() != null) {
                musicName = sticker.getAudioPart().getMusicName();
            }
        } else if (part instanceof AudioPart) {
            AudioPart audioPart = (AudioPart) part;
            musicName = audioPart.getMusicName();
        }
        if (audioWavePart != null) {
            audioWavePart.setPart(part);
        }
    }

    @Override
    public void setPxTimeScale(float pxTimeScale) {
        super.setPxTimeScale(pxTimeScale);
        if (audioWavePart != null) {
            audioWavePart.setPxTimeScale(pxTimeScale);
        }
    }

    @Override
    public void setSelect(boolean isSelect) {
        super.setSelect(isSelect);
        if (audioWavePart != null) {
            audioWavePart.setSelect(isSelect);
        }
    }

    @Override
    public void setSmall(boolean isSmall) {
        // Ignores the argument and always passes false, so this call never switches the track into
        // small mode.
        super.setSmall(false);
    }

    @Override
    public void update() {
        // The wave part is refreshed with location after the parent update.
        super.update();
        if (audioWavePart != null) {
            audioWavePart.update(location);
        }
    }

    public void updateAudioDBs() {
        // Does nothing until initAudioWavePart has created the wave part.
        if (audioWavePart == null) {
            return;
        }
        audioWavePart.updateAudioDBs();
    }

}
