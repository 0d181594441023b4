/*
 * Shows an audio effect on the timeline as a short bar with a dot at its start and an icon badge
 * above it. The full base track is shown only while the effect is selected and not being dragged.
 * update() derives thumbRect, linearSpotRect and linearDurationRect from location, effectBottom
 * and the paddings, and draw() reads them, so any geometry change must be followed by update().
 * Dragging a thumb becomes a start or end time change on the AudioPart, limited by minTotalTime
 * and the length of the source audio. While a thumb drag runs, lastLocation grows to cover every
 * extent the part has had, and it is drawn faded until cancelShowOriPart clears it.
 */
package com.pribelio.prox.tracks.tracks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.pribelio.prox.R;

import lib.bitmap.asset.util.ImageAssetLoader;
import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.ffplayerlib.part.AudioEffectPart;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.player.PlayerConstants;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.VideoTracksConfig;
import mobi.alriro.videotracks.parts.BaseTrack;

/**
 * Description:音效属性的整合
 */

public class AudioEffectTrackPart extends MyTouchTrackPartHolder {

    /**
     * This is either 0 or 3dp, set by setBottomOffset; it lifts the icon badge by that amount.
     */
    private int bottomOffset = 0;
    /**
     * This is the icon scale: it also sets the icon alpha (scale times 255), and hit tests fail
     * below 0.8.
     */
    private double scaleXY = 1.0;

    private Context context = VideoTracksConfig.appContext;

    protected Rect thumbRect = new Rect();//绘制音效图标的区域
    private RectF linearSpotRect; //绘制头部的原点
    private RectF linearDurationRect; //绘制显示长短的线部分
    private RectF clipRect;
    private RectF iconRect;

    private Paint linearPaint;
    private Paint lastPaint;//最后一个音乐位置的paint

    private int trackWidth;
    private int trackHeight;
    private int effectBarHeight;
    private int thumbHeight;
    private int iconWidth;

    /**
     * This stays null until the first thumb drag, then holds the widest extent seen during the
     * drag.
     */
    private RectF lastLocation; //最后音乐位置
    private Drawable effectIcon; //音乐效果icon

    private float effectTop;
    private float effectBottom;

    private boolean isShowTrack; //是否显示上面的轨道部分

    public AudioEffectTrackPart() {
        location = new RectF();
        linearSpotRect = new RectF();
        linearDurationRect = new RectF();
        clipRect = new RectF();
        iconRect = new RectF();

        trackWidth = ScreenInfoUtil.dip2px(context, 27);
        trackHeight = ScreenInfoUtil.dip2px(context, 15);
        effectBarHeight = ScreenInfoUtil.dip2px(context, 43.2f);

        thumbHeight = ScreenInfoUtil.dip2px(context, 31.4f);
        iconWidth = ScreenInfoUtil.dip2px(context, 14);
        effectIcon = context.getResources().getDrawable(R.mipmap.ic_audio_effect);

        linearPaint = new Paint();
        linearPaint.setColor(Color.GREEN);
        linearPaint.setStrokeWidth(3);

        // lastPaint copies this colour, so the faded outline matches the bar colour.
        paint.setColor(0xFF40CAC5);
        thumbLinePaint.setColor(0xFF40CAC5);
        isMoveVertical = false;

        lastPaint = new Paint();
        lastPaint.setColor(paint.getColor());
        // An alpha of 125 out of 255 makes the pre-drag outline about half transparent.
        lastPaint.setAlpha(125);
        lastPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Loads the icon bitmap on every call. If loading gives null or a recycled bitmap, neither the
     * badge background nor the icon is drawn.
     */
    private void drawIcon(Canvas canvas) {
        AudioEffectPart audioEffectPart = (AudioEffectPart) part;
        Bitmap bitmapforIcon = getIconBitmap(audioEffectPart.getIconFileName(), audioEffectPart.getIconType(), audioEffectPart.getIconID());

        if (bitmapforIcon != null && !bitmapforIcon.isRecycled()) {
            if (scaleXY > 0) {
                int softCount = canvas.save();
                // The scale pivots on the badge's horizontal centre, 7dp above effectBottom, so
                // shrinking pulls the badge toward the bar.
                canvas.scale((float) scaleXY, (float) scaleXY, thumbRect.left + thumbRect.width() / 2.0f, effectBottom - ScreenInfoUtil.dipToPixel(context, 7));
                effectIcon.setAlpha((int) (scaleXY * 255));
                effectIcon.setBounds(thumbRect);
                effectIcon.draw(canvas);
                float iconEffectWidth = iconWidth;
                float iconEffectHeight = (float) bitmapforIcon.getHeight() / (float) bitmapforIcon.getWidth() * iconEffectWidth;
                // If the icon would come out taller than the effect bar less 2dp, its width is
                // reduced to keep the aspect ratio within that height.
                if (iconEffectHeight > effectBarHeight - ScreenInfoUtil.dip2px(context, 2)) {
                    iconEffectWidth = (float) (effectBarHeight - ScreenInfoUtil.dip2px(context, 2)) * (float) bitmapforIcon.getWidth() / (float) bitmapforIcon.getHeight();
                }

                clipRect.set(thumbRect.left, thumbRect.top, thumbRect.right, thumbRect.bottom);
                // The clip keeps the icon inside the badge; restoreToCount below undoes both the
                // clip and the scale.
                canvas.clipRect(clipRect);

                float dx = (trackWidth - iconEffectWidth) / 2.0f;
                // This is a square inset by dx on three sides, with side thumbRect width minus
                // 2·dx; the bottom is placed from the width so the icon stays square.
                iconRect.set(thumbRect.left + dx, thumbRect.top + dx, thumbRect.right - dx, thumbRect.top + thumbRect.width() - dx);
                int maxSize = 1;
                // horizontal shift of the square source area
                float offset = 1.0f;

                if (bitmapforIcon.getWidth() > bitmapforIcon.getHeight()) {
                    maxSize = bitmapforIcon.getWidth();
                } else {
                    maxSize = bitmapforIcon.getHeight();
                    // For a 100×200 bitmap, maxSize is 200 and offset is 51, so the source area is
                    // (-51, 0, 149, 200): a 200-pixel square shifted left. For a wider bitmap,
                    // offset stays 1.
                    offset += ((float) bitmapforIcon.getHeight() - (float) bitmapforIcon.getWidth()) / 2.0f;
                }

                canvas.drawBitmap(bitmapforIcon, new Rect((int) -offset, 0, (int) (maxSize - offset), maxSize), iconRect, paint);
                canvas.restoreToCount(softCount);
            }
        }
    }

    @Override
    public void cancelShowOriPart() {
        lastLocation = null;
    }

    @Override
    public void changeEndTime(long cut) {
        AudioPart part = (AudioPart) this.part;
        long start = part.getEndTime();
        long cut1 = cut - start;
        long videoTime = Math.round(part.getAudioSource().getTotalTime());
        if (cut1 < 0) {
            long startTime = part.getStartTime();
            // When shortening, the length never drops below minTotalTime. With start 1000, end
            // 5000 and minTotalTime 500, a cut of 1200 becomes 1500, giving a change of -3500.
            if (cut - startTime < minTotalTime) {
                cut = startTime + minTotalTime;
            }
            cut1 = cut - start;
        } else if (cut1 > 0) {
            long end = part.getEndSourceTime();
            if (end < videoTime) {
                // When lengthening, the source end may not pass the source's total time. With
                // source end 9000, total 10000 and a requested +2000, the change becomes +1000; a
                // source already at its end cannot grow.
                if (end + cut1 > videoTime) {
                    cut1 = videoTime - end;
                }
            } else {
                cut1 = 0;
            }
        }
        part.setEndTime(start + cut1);
        long inTime = (long) (part.getStartSourceTime() + part.getLengthInTime());
        // The source end is rebuilt from the source start plus the part's length, so it follows
        // the new timeline end.
        part.setEndSourceTime(inTime);
    }

    @Override
    public void changeStartTime(long cut) {
        // The guard protects the cast to AudioPart below; for any other kind of part nothing
        // changes.
        if ((part instanceof AudioEffectTrackPart) || (part instanceof AudioEffectPart)) {
            AudioPart part = (AudioPart) this.part;
            long start = part.getStartTime();
            long sourceStart = part.getStartSourceTime();

            long cut1 = cut - start;
            if (cut1 < 0) {
                if (sourceStart > 0) {
                    // Moving the start earlier may not take the source start below zero. With
                    // source start 300 and a change of -500, the change becomes -300; at source
                    // start 0 there is no move at all.
                    if (sourceStart + cut1 < 0) {
                        cut1 = -sourceStart;
                    }
                } else {
                    cut1 = 0;
                }
            } else if (cut1 > 0) {
                long endTime = part.getEndTime();
                // Moving the start later keeps at least minTotalTime before the end.
                if (endTime - cut < minTotalTime) {
                    cut = endTime - minTotalTime;
                }
                cut1 = cut - start;
            }

            part.setStartTime(start + cut1);
            // The timeline start and the source start shift together, so the audio played stays in
            // step with its position.
            part.setStartSourceTime(sourceStart + cut1);
        }
    }

    @Override
    public boolean contains(BaseTrack track) {
        // The interval spans the badge widened by the paddings. Two parts overlap if either end of
        // the other falls inside it, or if the other covers it completely.
        double myLeft = thumbRect.left - leftPadding;
        double myRight = thumbRect.right + rightPadding;
        double trackLeftValue = track.getLeftValue();
        double trackRightValue = track.getRightValue();

        if ((myLeft <= trackLeftValue && trackLeftValue <= myRight)
                || (myLeft <= trackRightValue && trackRightValue <= myRight)) {
            return true;
        }

        if (trackLeftValue <= myLeft && myRight <= trackRightValue) {
            return true;
        }

        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        // The faded pre-drag outline shows only for a selected part in full size.
        if (!isSmall && isSelect) {
            if (lastLocation != null) {
                float roundRectx = ScreenInfoUtil.dip2px(context, 2);
                canvas.drawRoundRect(lastLocation, roundRectx, roundRectx, lastPaint);
            }
        }

        if (isShowTrack) {
            super.draw(canvas);
        }
        onDraw(canvas);
    }

    /**
     * A null iconPath gives null even for resource icons. Location types other than RES and ASSERT
     * also give null.
     */
    public Bitmap getIconBitmap(String iconPath, WBRes.LocationType type, int iconid) {
        if (iconPath == null) return null;
        if (type == WBRes.LocationType.RES) {
            return ImageAssetLoader.loadResBitmap(VideoTracksConfig.appContext.getResources(),
                    iconid);
        } else if (type == WBRes.LocationType.ASSERT) {
            // Under PlayerConstants.reduceBitmapSize, the asset loader is called with an extra
            // argument of 2.
            if (PlayerConstants.reduceBitmapSize) {
                return ImageAssetLoader.loadAssetBitmap(VideoTracksConfig.appContext.getResources(),
                        iconPath, 2);
            } else {
                return ImageAssetLoader.loadAssetBitmap(VideoTracksConfig.appContext.getResources(),
                        iconPath);
            }
        }
        return null;
    }

    public boolean isBottomOffset() {
        return bottomOffset != 0;
    }

    @Override
    public void movePart(float dx, float dy) {
        super.movePart(dx, dy);
        // The derived rectangles are recomputed so the badge and bar follow the move.
        update();
    }

    /**
     * Colour and icon are chosen anew on each frame. The move state is checked last, so a drag
     * look overrides the selected look.
     */
    public void onDraw(Canvas canvas) {
        linearPaint.setColor(0xFF40CAC5);

        if (isSelect) {
            effectIcon = context.getResources().getDrawable(R.mipmap.ic_audio_effect_select);
            linearPaint.setColor(Color.WHITE);
        } else {
            effectIcon = context.getResources().getDrawable(R.mipmap.ic_audio_effect);
        }

        if (isMove) {
            linearPaint.setColor(0xFF317673);
            effectIcon = context.getResources().getDrawable(R.mipmap.ic_audio_effect_move);
        }

        // The dot and duration bar stand in for the base track only while the base track is
        // hidden.
        if (!isShowTrack) {
            canvas.drawRoundRect(linearSpotRect, ScreenInfoUtil.dip2px(context, 1), ScreenInfoUtil.dip2px(context, 1), linearPaint);
            canvas.drawRoundRect(linearDurationRect, ScreenInfoUtil.dip2px(context, 1), ScreenInfoUtil.dip2px(context, 1), linearPaint);
        }


        drawIcon(canvas);
    }

    @Override
    public void postCenterMobile(float dx, float dy) {
        super.postCenterMobile(dx, dy);
    }

    @Override
    public void postLeftThumb(float dx) {
        // The first left drag copies the extent before the drag; later ones only push the
        // outline's left edge further out. The extent is read before super moves it.
        if (lastLocation == null) {
            lastLocation = new RectF(location);
        } else {
            if (lastLocation.left > location.left) {
                lastLocation.left = location.left;
            }
        }
        super.postLeftThumb(dx);
    }

    @Override
    public void postRightThumb(float dx) {
        // The right edge works the same way: the first drag copies the extent, and later ones only
        // widen the outline to the right.
        if (lastLocation == null) {
            lastLocation = new RectF(location);
        } else {
            if (lastLocation.right < location.right) {
                lastLocation.right = location.right;
            }
        }
        super.postRightThumb(dx);
    }

    public void scaleXY(float scale) {
        scaleXY = scale;
    }

    @Override
    public boolean selectTrackPart(float x, float y) {
        if (scaleXY < 0.8) return false;
        // The point is truncated to int and counts as a hit in the badge or in the bar's location.
        if (thumbRect.contains((int) x, (int) y) || location.contains((int) x, (int) y)) {
            return true;
        }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
    }

    /**
     * effectBottom anchors the layout: the effect area is effectBarHeight tall, and location is a
     * trackHeight-tall band ending 3dp above effectBottom. Call update() afterward to move the
     * badge.
     */
    public void setBottomMobile(float y) {
        effectBottom = y;
        effectTop = y - effectBarHeight;
        location.top = effectBottom - trackHeight - ScreenInfoUtil.dip2px(context, 3);
        location.bottom = effectBottom - ScreenInfoUtil.dip2px(context, 3);
    }

    @Override
    public void setBottomMoblie(float y) {
        super.setBottomMoblie(y);
    }


    public void setBottomOffset(boolean value) {
        if (value) {
            bottomOffset = ScreenInfoUtil.dip2px(context, 3);
        } else {
            bottomOffset = 0;
        }
        update();
    }

    @Override
    public void setMove(boolean move) {
        super.setMove(move);
        // When a drag ends, the full track is hidden, even if the part is still selected.
        if (!isMove) {
            isShowTrack = false;
        }
    }

    @Override
    public void setPart(TimedPart part) {
        super.setPart(part);
    }

    @Override
    public void setSelect(boolean select) {
        super.setSelect(select);
        if (select) {
            if (!isMove) {
                // Selecting during a drag leaves isShowTrack alone, so the drag's own display is
                // not switched mid-move.
                isShowTrack = true;
            }
            effectIcon = context.getResources().getDrawable(R.mipmap.ic_audio_effect_select);
        } else {
            if (!isMove) {
                isShowTrack = false;
            }
            effectIcon = context.getResources().getDrawable(R.mipmap.ic_audio_effect);
        }

        update();
    }

    public void setShowTrack(boolean showTrack) {
        isShowTrack = showTrack;
    }

    @Override
    public void setTopMobile(float y) {
        super.setTopMobile(y);
    }

    @Override
    public void update() {
        // Half the badge width, used so the badge is centred on the bar's left edge.
        float left = trackWidth / 2.0f;
        float bottom = effectBottom;
        if (isShowTrack) {
            bottom -= trackHeight;
            // With the full track shown, everything is raised by trackHeight, less 7dp, so it
            // clears the track.
            bottom += ScreenInfoUtil.dipToPixel(context, 7);
        }

        float left1 = location.left + leftPadding;
        float right = location.right - rightPadding;
        // The duration bar is at least smallHeight wide, even when the part is very short.
        if (right - smallHeight < left1) {
            right = left1 + smallHeight;
        }

        // The badge ends 10dp above the bar's bottom, moved up further by bottomOffset;
        // thumbHeight sets its height.
        int top = (int) (bottom - bottomOffset - thumbHeight - ScreenInfoUtil.dipToPixel(context, 10));

        // The +1.5dp and −0.5dp terms shift the badge 1dp right of being centred on left1.
        thumbRect.set((int) (left1 - left) + ScreenInfoUtil.dipToPixel(context, 1.5f) - ScreenInfoUtil.dipToPixel(context, 0.5f), top,
                (int) (trackWidth + left1 - (int) left) + ScreenInfoUtil.dipToPixel(context, 1.5f) - ScreenInfoUtil.dipToPixel(context, 0.5f),
                (int) (bottom - bottomOffset - ScreenInfoUtil.dip2px(context, 10)));

        linearSpotRect.set(left1, bottom - ScreenInfoUtil.dipToPixel(context, 8),
                left1 + ScreenInfoUtil.dipToPixel(context, 2), bottom - ScreenInfoUtil.dipToPixel(context, 2));
        linearDurationRect.set(left1, bottom - ScreenInfoUtil.dipToPixel(context, 4) + 1,
                right, bottom - ScreenInfoUtil.dipToPixel(context, 2));

        super.update();
    }
}
