/*
 * Timeline view for audio recording, music and overlay modes, driven by viewType. Effect, sticker
 * and text tracks are never created here. Each overlay part becomes either a colour-coded effect
 * track or a waveform recorder track, depending on the mode. The holder returned by the last
 * addOverlayVideo is kept as the current one, so changeOverlayVideoTracksEnd can stretch it while
 * a recording grows and stopRecorder can settle it. Video tracks are built without transitions,
 * cannot be selected and are left out of touch handling.
 */
package com.pribelio.prox.tracks;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.pribelio.prox.tracks.tracks.MyTrackTimeMeasure;
import com.pribelio.prox.tracks.tracks.MyVideoTrackPartHolder;
import com.pribelio.prox.tracks.tracks.RecorderTrackPart;
import com.pribelio.prox.tracks.tracks.VlogEffectTrackPart;

import java.util.List;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.RecorderAudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.VideoTracksConfig;
import mobi.alriro.videotracks.parts.BaseTrack;
import mobi.alriro.videotracks.parts.TransitionTrackPart;
import mobi.alriro.videotracks.parts.VideoTrack;
import mobi.alriro.videotracks.row.TrackRowLayout;

public class RecorderMultipleTracksView extends VlogUMultipleTracksView {
    /**
     * Set by addOverlayVideo or setCurrentPartHolder, and cleared by clearOverlayVideo and by
     * delOverlayVideo.
     */
    public BaseTrack currentPartHolder;

    public RecorderMultipleTracksView(Context context) {
        super(context);
    }

    protected BaseTrack createEffectTrackPartHolder(TimedPart part) {
        return null;
    }

    /**
     * In overlay mode the colour index is the number of overlay tracks already present, so
     * successive overlays take 0, 1, 2 and so on. In the other modes a recorder track is built,
     * and its waveform is sized to the project's full duration.
     */
    protected BaseTrack createOverlayVideoTrackPartHolder(TimedPart timedPart) {
        if(viewType == ViewType.OVERLAY)
        {
            VlogEffectTrackPart effectPart = new VlogEffectTrackPart();
            effectPart.setPxTimeScale(pxTimeScale);
            int colorIndex = overlayVideoTracks.size();
            effectPart.setPaintColor(colorIndex);
            effectPart.setPart(timedPart);
            effectPart.setTopMobile(getVideoTrackTopPadding());
            effectPart.setSmall(false);
            effectPart.update();
            return effectPart;
        }
        else
        {
            RecorderTrackPart part = new RecorderTrackPart();
            part.setPxTimeScale(pxTimeScale);
            part.setPart(timedPart);
            part.setTopMobile(getVideoTrackTopPadding());
            part.setSmall(false);
            part.update();
            part.initWavePart(videoProject.getDuration());
            return part;
        }
    }

    protected BaseTrack createStickerTrackPartHolder(VideoSticker vs) {
        return null;
    }

    protected BaseTrack createTextTrackPartHolder(AnimTextSticker atSticker) {
        return null;
    }

    protected TrackRowLayout createTextRowHandler(List<BaseTrack> trackList) {
        return null;
    }

    /**
     * Overlay rows are built only in overlay mode.
     */
    protected void createOverlayVideoTrack() {
        if(viewType == ViewType.OVERLAY) {
            super.createOverlayVideoTrack();
        }
    }

    public RecorderMultipleTracksView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTrack addOverlayVideo(TimedPart part)
    {
        currentPartHolder = super.addOverlayVideo(part);
        return currentPartHolder;
    }

    /**
     * Does nothing without a current holder. Otherwise it moves the part's end, lays the holder
     * out again from its times, then rebuilds the rows and redraws.
     */
    public void changeOverlayVideoTracksEnd(long time) {
        if(currentPartHolder == null)
        {
            return;
        }
        currentPartHolder.getPart().setEndTime(time);
        iniTrackPartLocation(currentPartHolder);
        updateMultipleTracks();
        invalidate();
    }

    /**
     * Empties only the view's list; the project's parts are left untouched.
     */
    public void clearOverlayVideo() {
        overlayVideoTracks.clear();
        currentPartHolder = null;
    }

    /**
     * Matches by identity and removes the part from both the view and the project. Stopping right
     * after the removal avoids continuing an iteration over a list that has just changed, which
     * would throw ConcurrentModificationException.
     */
    public void delOverlayVideo(RecorderAudioPart part) {
        for (BaseTrack holder : overlayVideoTracks) {
            if (holder.getPart() == part) {
                if (overlayVideoTracks.contains(holder)) {
                    overlayVideoTracks.remove(holder);
                }
                videoProject.removeRecorderPart(part);
                currentPartHolder = null;
                selectTrackPart = null;
                break;
            }
        }
    }

    /**
     * In recorder mode the line spans the track row plus dip4 above and below it. In overlay mode
     * it starts dip4 above the 18-unit ruler line. Other modes draw no line.
     */
    protected void drawCentreLine(Canvas canvas) {
        if(viewType == ViewType.AUDIO_RECORDER) {
        canvas.drawLine(canvas.getWidth() / 2.0f,
                    getVideoTrackTopPadding() - dip4 ,
                    canvas.getWidth() / 2.0f,
                    getVideoTrackTopPadding() + VideoTracksConfig.getThumbHeight() + dip4 , centreLinePaint);
        }
        else if(viewType == ViewType.OVERLAY)
        {
            canvas.drawLine(canvas.getWidth() / 2.0f,
                    ScreenInfoUtil.sizeToPx(getContext(), 18) - dip4 ,
                    canvas.getWidth() / 2.0f,
                    getVideoTrackTopPadding() + VideoTracksConfig.getThumbHeight() + dip4 , centreLinePaint);
        }
    }

    @Override
    protected List<BaseTrack> getAllTrackList() {
        return super.getAllTrackList();
    }

    public BaseTrack getCurrentPartHolder()
    {
        return currentPartHolder;
    }

    /**
     * Drops the video tracks, so touches reach only the remaining tracks.
     */
    @Override
    protected List<BaseTrack> getTouchAllTrackList() {
        List<BaseTrack> list = super.getTouchAllTrackList();
        list.removeAll(videoTracks);
        return list;
    }

    /**
     * Recorder mode places the row at the bottom: for example, 600 − 150 − 54 gives 396. The other
     * modes place it just under an 18-unit band.
     */
    protected float getVideoTrackTopPadding() {
        if (viewType == ViewType.AUDIO_RECORDER) {
            return viewHeight - VideoTracksConfig.getThumbHeight()-ScreenInfoUtil.sizeToPx(getContext(), 18);
        }
        return ScreenInfoUtil.sizeToPx(getContext(), 18);
    }

    @Override
    public void iniTracks(VideoProject videoProject) {
        super.iniTracks(videoProject);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    public void setCurrentPartHolder(BaseTrack holder)
    {
        currentPartHolder = holder;
    }

    /**
     * Zooms to the largest scale the view allows.
     */
    public void setPxTimeScale() {
        pxTimeScale = maxPxTimeScale;
    }

    /**
     * Applies the ruler's height and top placement again after the superclass handles the new
     * height.
     */
    public void setViewHeight(int viewHeight) {
        super.setViewHeight(viewHeight);
        ((MyTrackTimeMeasure) trackTimeMeasure).setHeight(ScreenInfoUtil.sizeToPx(getContext(), 18));
        ((MyTrackTimeMeasure) trackTimeMeasure).setTop(true);

    }

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * The anonymous subclass returns no transition track, so no transitions appear. Music mode
     * pushes the track 40 dp down, and the other modes place it at 0.
     */
    protected VideoTrack createVideoTrackPartHolder(VideoPart part) {
        MyVideoTrackPartHolder vth = new MyVideoTrackPartHolder() {
            protected TransitionTrackPart createTransTrack() {
                return null;
            }
        };

        vth.setCanSelect(false);
        vth.setPxTimeScale(pxTimeScale);
        vth.setVideoPart(part, videoProject);
        if(viewType == ViewType.MUSIC)
        {
            vth.setTopMobile(ScreenInfoUtil.dip2px(getContext(), 40));
        }
        else
        {
            vth.setTopMobile(0);
        }
        vth.update();
        vth.setLeftDefaultPadding(0);
        vth.setSmallPadding(0);
        return vth;
    }

    /**
     * Passes the current holder, which may be null, to moveSingleLineTrack.
     */
    public void stopRecorder() {
        moveSingleLineTrack(currentPartHolder);
    }
}
