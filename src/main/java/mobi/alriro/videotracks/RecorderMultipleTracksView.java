/*
 * A track view that keeps its parent's video and overlay-video handling and overrides the rest to
 * produce nothing. The holder factories for music, effects, stickers, text and audio effects, the
 * add-part button and the text row return null. The matching create methods, both move hooks and
 * the centre line are empty. Video track holders get no transition part and no left padding.
 */
package mobi.alriro.videotracks;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import java.util.List;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.AudioEffectPart;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.parts.AudioEffectTrackView;
import mobi.alriro.videotracks.parts.BaseTrack;
import mobi.alriro.videotracks.parts.TransitionTrackPart;
import mobi.alriro.videotracks.parts.VideoTrack;
import mobi.alriro.videotracks.row.TrackRowLayout;

/**
 * 视频轨道
 *
 */
public class RecorderMultipleTracksView extends MultipleTracksView {

    @Override
    public void iniTracks(final VideoProject videoProject) {
        super.iniTracks(videoProject);
    }

    @Override
    public BaseTrack addOverlayVideo(final TimedPart sticker) {
        return super.addOverlayVideo(sticker);
    }

    /**
     * Left empty, so no centre line is drawn.
     */
    @Override
    protected void drawCentreLine(Canvas canvas) {

    }


    public RecorderMultipleTracksView(Context context) {
        super(context);
    }

    public RecorderMultipleTracksView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected BaseTrack createMusicTrackPartHolder(AudioPart audioPart) {
        return null;
    }


    @Override
    protected void createMusicTracks() {

    }

    @Override
    protected BaseTrack createEffectTrackPartHolder(TimedPart videoSticker) {
        return null;
    }

    @Override
    protected void createEffectTracks() {

    }

    @Override
    protected BaseTrack createStickerTrackPartHolder(VideoSticker videoSticker) {
        return null;
    }

    @Override
    protected void createStickerTracks() {

    }

    @Override
    protected BaseTrack createTextTrackPartHolder(AnimTextSticker videoSticker) {
        return null;
    }

    @Override
    protected VideoTrack createVideoTrackPartHolder(VideoPart videoPart) {
        // Because createTransTrack returns null, each video track has no transition part.
        VideoTrack videoTrack = new VideoTrack() {
            @Override
            protected TransitionTrackPart createTransTrack() {
                return null;
            }
        };
        // update runs last, after the time scale, part and padding are set, so it computes from
        // all three.
        videoTrack.setPxTimeScale(pxTimeScale);
        videoTrack.setVideoPart(videoPart, videoProject);
        videoTrack.setLeftDefaultPadding(0);
        videoTrack.update();
        return videoTrack;
    }

    @Override
    protected AddPartButton createAddPartButton() {
        return null;
    }

    @Override
    protected AudioEffectTrackView createAudioEffectTrackPartHolder(AudioEffectPart audioPart) {
        return null;
    }

    @Override
    protected TrackRowLayout createTextRowHandler(List<BaseTrack> trackPartList) {
        return null;
    }

    /**
     * Video tracks cannot be dragged either; the hook does nothing.
     */
    @Override
    protected void startMoveVideoTrack(VideoTrack clipArea, float trackRowHeight) {

    }


    @Override
    public void startMoveTrackPart(BaseTrack clipArea) {
        //禁止移动
    }

    /**
     * Returns the part of the last entry in overlayVideoTracks, e.g. index 2 of three; null when
     * that list is null or empty.
     */
    public TimedPart getNewEffectTracks() {
        if (overlayVideoTracks != null && overlayVideoTracks.size() >= 1) {
            return overlayVideoTracks.get(overlayVideoTracks.size() - 1).getPart();
        }
        return null;
    }

    /**
     * Returns zero when the list has not been created.
     */
    public int getOverlayVideoTracksSize() {
        if (overlayVideoTracks != null) {
            return overlayVideoTracks.size();
        }
        return 0;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    protected float getVideoTrackTopPadding() {
        // A fixed 67dp kept as a float, about 201px at density 3.
        return ScreenInfoUtil.dpToPxFloat(getContext(), 67);
    }

    @Override
    protected List<BaseTrack> getAllTrackList() {
        return super.getAllTrackList();

    }
}
