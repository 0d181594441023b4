/*
 * Timeline view that adds an audio mute toggle beside the first visible video track. A tap on the
 * toggle flips its state and sets every video part's volume to zero or back to its remembered
 * level. refreshCloseAudioButton works the state out again from the parts' volumes after tracks
 * are built. The view also inserts single video tracks, limits horizontal panning to the
 * timeline's width, and keeps vertical scroll at zero.
 */
package com.pribelio.prox.tracks;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.pribelio.prox.tracks.tracks.MyTrackTimeMeasure;
import com.pribelio.prox.tracks.tracks.MyVideoTrackPartHolder;

import java.util.List;
import java.util.Map;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.AudioEffectPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.AddPartButton;
import mobi.alriro.videotracks.parts.BaseTrack;
import mobi.alriro.videotracks.parts.VideoTrack;

public class MainMultipleTracksView extends VlogUMultipleTracksView {
    private List<Map<Integer, Float>> lastVideoVolume;
    private CloseAudioButton closeAudioButton;

    public interface MainMultipleTracksListener {
        void onClickAudioEffect(AudioEffectPart audioEffectPart);

        void onClickCloseAudio(boolean isMute);
    }

    public MainMultipleTracksView(Context context) {
        super(context);
    }

    public MainMultipleTracksView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isCanMave() {
        return true;
    }

    public void iniTracks(VideoProject videoProject) {
        super.iniTracks(videoProject);
        refreshCloseAudioButton();
    }

    /**
     * Places the new track at the right edge of the track before it, or at 0 when it is first. It
     * then adds its width to the total and rescales the time ruler to match.
     */
    public void addVideoPartTrack(int position, VideoPart videoPart) {
        VideoTrack vth = createVideoTrackPartHolder(videoPart);
        if (vth == null)
            return;
        float width = (float) vth.getTrackWidth();
        float padding = getVideoTrackTopPadding();
        if (position == 0) {
            vth.postLocationData(0, padding, 0, padding);
        } else {
            BaseTrack v = videoTracks.get(position - 1);
            vth.postLocationData(v.getRightValue(), padding, v.getRightValue(), padding);
        }

        videoTracks.add(position, vth);
        if (vth.getTransTrack() != null) {
            transTracks.add(position, vth.getTransTrack());
        }

        trackWidth += width;
        trackTimeMeasure.update(pxTimeScale, trackWidth, videoProject.getDuration());
        updateTracksVisible(true);
    }

    protected AddPartButton createAddPartButton() {
        return new MyAddPartButton(true);
    }

    /**
     * Vertical playhead at the horizontal centre. It runs from 9 dp below the time ruler to 9 dp
     * above the bottom.
     */
    protected void drawCentreLine(Canvas canvas) {
        canvas.drawLine(canvas.getWidth() / 2.0f, trackTimeMeasure.getHeight() + ScreenInfoUtil.dip2px(getContext(), 9f),
                canvas.getWidth() / 2.0f, getHeight() - ScreenInfoUtil.dip2px(getContext(), 9f), centreLinePaint);
    }

    protected VideoTrack createVideoTrackPartHolder(VideoPart videoPart) {
        MyVideoTrackPartHolder vth = new MyVideoTrackPartHolder();
        vth.setPxTimeScale(pxTimeScale);
        vth.setVideoPart(videoPart, videoProject);
        vth.setLeftDefaultPadding(ScreenInfoUtil.dip2px(getContext(), 30));
        vth.update();
        return vth;
    }


    /**
     * Centres the 45 dp track band in the space below the ruler. For example, a height of 300 px,
     * 45 dp = 135 px and a ruler of 54 px give (300 − 135 + 54) / 2 = 109.5.
     */
    protected float getVideoTrackTopPadding() {
        if (trackTimeMeasure != null) {
            return (getHeight() - ScreenInfoUtil.dip2px(getContext(), 45) + trackTimeMeasure.getHeight()) / 2.0f;
        }
        return (getHeight() - ScreenInfoUtil.dip2px(getContext(), 45));
    }

    /**
     * The casts rely on the superclass having built a MyTrackTimeMeasure. The button exists only
     * from here on, so the methods that guard against a null button are relying on this call.
     */
    public void iniView() {
        super.iniView();
        ((MyTrackTimeMeasure) trackTimeMeasure).setHeight(ScreenInfoUtil.sizeToPx(getContext(), 18));
        ((MyTrackTimeMeasure) trackTimeMeasure).setTop(true);
        closeAudioButton = new CloseAudioButton();
    }

    /**
     * Size changes are not passed on to the superclass. Tracks laid out before the view had a
     * height are laid out again once it has one, since their top comes from it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (oldh == 0 && videoProject != null) {
            iniTracks(videoProject);
        }
    }

    /**
     * Returns false even when the button toggled, so the touch is never reported as consumed here.
     */
    protected boolean isClickWidgets(float x, float y) {
        if (closeAudioButton.isClick(x, y)) {
            closeAudioButton.setOpenAudio(!closeAudioButton.isOpenAudio());
            if (closeAudioButton.isOpenAudio()) {
                unMuteVideo();
            } else {
                muteVideo();
            }
            invalidate();
        }
        return false;
    }

    public boolean isOpenAudio() {
        if (closeAudioButton != null) {
            return closeAudioButton.isOpenAudio();
        }
        return false;
    }

    /**
     * Only parts whose source has a path are affected. The last volume is saved only while the
     * volume is above zero, so muting twice keeps the earlier value: 0.8 is saved first, and the
     * second call sees 0 and leaves 0.8.
     */
    public void muteVideo() {
        if (videoProject == null) {
            return;
        }

        for (int i = 0; i < videoProject.getVideoCount(); i++) {
            if (videoProject.getVideoPart(i).getVideoSource().getSourcePath() != null) {
                if (videoProject.getVideoPart(i).getAudioVolume() > 0.0f) {
                    videoProject.getVideoPart(i).setLastAudioVolume(videoProject.getVideoPart(i)
                            .getAudioVolume());
                }
                videoProject.getVideoPart(i).setAudioVolume(0);
            }
        }
    }

    protected void onAlphaWidgets(int alpha) {
        closeAudioButton.setAlpha(alpha);
    }

    /**
     * Anchors the button at x = 0 within the first visible track's row. With no visible tracks it
     * is neither moved nor drawn.
     */
    protected void onDrawWidgets(Canvas canvas, List<VideoTrack> visibleVideoTracks) {
        if (visibleVideoTracks.size() > 0) {
            BaseTrack vth = visibleVideoTracks.get(0);
            closeAudioButton.update(0, vth.getTrackHeight(), vth.getTopValue());
            closeAudioButton.draw(canvas);
        }
    }

    /**
     * Accepts a pan that ends within [0, trackWidth], or one that stays outside that range but
     * moves back toward it. For example, with a width of 1000, a pan from 990 by +20 reaches 1010
     * and is rejected. A pan from −50 by +20 reaches −30 and is accepted.
     */
    protected synchronized boolean panBy(double xOff, double yOff) {
        //超出边缘控制
        boolean res = ((0 <= xScroll + xOff && xScroll + xOff <= trackWidth)
                || (0 > xScroll + xOff && xScroll + xOff > xScroll) || (xScroll + xOff > trackWidth
                && xScroll + xOff <= xScroll));

        if (res) {
            xScroll += xOff;
            testCutEnable();
            updateTracksVisible(true);
        }
        // Vertical scroll is reset on every call, whether or not the pan was applied.
        yScroll = 0;
        return res;
    }

    /**
     * The final state depends only on whether at least one part has a volume above zero. With no
     * parts, or all parts silent, the button shows as closed.
     */
    public void refreshCloseAudioButton() {
        if (closeAudioButton == null || videoProject == null) {
            return;
        }

        if (lastVideoVolume == null) {
            closeAudioButton.setOpenAudio(true);
        } else {
            closeAudioButton.setOpenAudio(false);
        }

        boolean isOpen = false;
        for (VideoPart part : videoProject.getVideoParts()) {
            if (part.getAudioVolume() > 0.0f) {
                isOpen = true;
            }
        }
        if (isOpen) {
            closeAudioButton.setOpenAudio(true);
        } else {
            closeAudioButton.setOpenAudio(false);
        }
        invalidate();
    }

    public void setOpenAudio(boolean openAudio) {
        if (closeAudioButton != null) {
            closeAudioButton.setOpenAudio(openAudio);
        }
    }

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void shotAllTrackPart() {
        super.shotAllTrackPart();
    }

    /**
     * Restores each part with a source path to its saved last volume. A part that was never muted
     * gets whatever last volume it already holds.
     */
    public void unMuteVideo() {
        if (videoProject == null) {
            return;
        }

        for (int i = 0; i < videoProject.getVideoCount(); i++) {
            if (videoProject.getVideoPart(i) != null && videoProject.getVideoPart(i).getVideoSource() != null
                    && videoProject.getVideoPart(i).getVideoSource().getSourcePath() != null) {
                videoProject.getVideoPart(i).setAudioVolume(videoProject.getVideoPart(i).getLastAudioVolume());
            }
        }
    }

    public void unSelectPart() {
        super.unSelectPart();
    }

    public void updateAllTrackCoords() {
        super.updateAllTrackCoords();
    }

    public void updateTracksVisible(boolean b) {
        super.updateTracksVisible(b);
    }
}
