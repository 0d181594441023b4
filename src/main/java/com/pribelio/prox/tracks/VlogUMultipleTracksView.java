/*
 * Extends the base multi-track timeline view so that it shows one kind of editable part at a time,
 * chosen by viewType: music and sound effects, text, stickers, or overlay filter and effect parts.
 * The video track is always built, while most track-holder and row-handler factories return null
 * unless viewType matches, so only the matching lists fill when iniTracks or updateAllPart rebuild
 * them from the VideoProject. Overlay and audio-effect holders live in this class's own lists,
 * which getAllTrackList, getTouchAllTrackList, updateAllTrackCoords and onDrawWidgets merge with
 * the base lists; list order is draw order, so moving a holder to the end brings it to the front.
 * The add, tap and next/previous methods set the inherited selectTrackPart field and then scroll
 * to it. setViewType must be called before setViewHeight and iniTracks, because both read it and
 * setViewHeight builds the row handlers.
 */
package com.pribelio.prox.tracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pribelio.prox.application.VlogUApplication;
import com.pribelio.prox.tracks.rows.MyTrackPartRowHandler;
import com.pribelio.prox.tracks.tracks.AudioEffectTrackPart;
import com.pribelio.prox.tracks.tracks.MyMusicTrackPart;
import com.pribelio.prox.tracks.tracks.MyStickerTrackPart;
import com.pribelio.prox.tracks.tracks.MyTextTrackPart;
import com.pribelio.prox.tracks.tracks.MyTrackTimeMeasure;
import com.pribelio.prox.tracks.tracks.MyVideoTrackPartHolder;
import com.pribelio.prox.tracks.tracks.OverlayVideoTrackPart;
import com.pribelio.prox.utils.VlogUConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.part.AudioEffectPart;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.AddPartButton;
import mobi.alriro.videotracks.MultipleTracksView;
import mobi.alriro.videotracks.VideoTracksConfig;
import mobi.alriro.videotracks.parts.BaseTrack;
import mobi.alriro.videotracks.parts.TransitionTrackPart;
import mobi.alriro.videotracks.parts.VideoTrack;
import mobi.alriro.videotracks.row.TrackRowLayout;
import mobi.alriro.videotracks.TimeMapper;

/**
 * 多轨道视图
 * 在其中可以拖动各种资源并处理事件
 */
public class VlogUMultipleTracksView  extends MultipleTracksView {


    /**
     * Holders for the project's filter and effect parts; createOverlayVideoTrackPartHolder returns
     * null outside OVERLAY, so this list only fills in that mode. Later entries are drawn on top.
     */
    protected List<BaseTrack> overlayVideoTracks;
    /**
     * Set by setViewHeight, which takes 40dp off it in MUSIC mode to make room for the video
     * track, which sits 40dp lower there.
     */
    protected int viewHeight;
    /**
     * Starts as 4 and is converted to pixels in iniView, so after construction it holds 4dp in
     * pixels.
     */
    protected float dip4 = 4;
    /**
     * When true, getTouchAllTrackList offers only the video tracks for touch handling, and the
     * music tracks are drawn with alpha 0.
     */
    protected boolean isHideAllPart = false;

    /**
     * Chooses which holders and row handlers the factory methods below create; NO_PART and
     * NO_PART_USER_TRANS match none of them, so only video tracks appear.
     */
    public enum ViewType {MUSIC, TEXT, STICKER, EFFECT, OVERLAY, NO_PART, NO_PART_USER_TRANS,AUDIO_RECORDER}

    /**
     * Read by setViewHeight, iniTracks and every factory method, so it has to be set before those
     * run.
     */
    protected ViewType viewType = ViewType.NO_PART;
    /**
     * Top margin passed to every row handler; computed in setViewHeight before the handlers are
     * created.
     */
    private int rowTopPadding;

    public VlogUMultipleTracksView(Context context) {
        // Both constructors end in iniView, which runs after the field initializers, so the lists
        // and handler it creates replace the declared defaults.
        super(context, null);
        iniView();
    }

    public VlogUMultipleTracksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
        // The reduced field feeds getVideoTrackTopPadding and moveToSelectPart, but the measure
        // height and bgTopPadding below use the raw argument.
        if (viewType == ViewType.MUSIC) {
            this.viewHeight = this.viewHeight - ScreenInfoUtil.dip2px(getContext(), 40f);
        }
        ((MyTrackTimeMeasure) trackTimeMeasure).setHeight(viewHeight * 2f - ScreenInfoUtil.sp2px(getContext(), 9f) - ScreenInfoUtil.dip2px(getContext(), 4f));
        // bgTopPadding is the top of the masked video background; for example, with a 600 px
        // height and a 195 px mask it is 405, and the row margin in the default case becomes 405
        // minus rowHeight.
        bgTopPadding = viewHeight - videoBgMaskHeight;
        if (viewType == ViewType.AUDIO_RECORDER) {
            // Centres a 48dp band on half of the video track's top padding, so the recorder row
            // sits in the middle of the space above the video.
            rowTopPadding = (int) (getVideoTrackTopPadding() / 2f - ScreenInfoUtil.dip2px(getContext(), 48) / 2f);
        } else if (viewType == ViewType.MUSIC) {
            rowTopPadding = Math.round(bgTopPadding - rowHeight);
            rowTopPadding -= ScreenInfoUtil.dip2px(getContext(), 40f);
        } else {
            rowTopPadding = Math.round(bgTopPadding - rowHeight);
        }
        // callCreateTrackRowHandlers is overridden to do nothing, so the row handlers are built
        // here, after rowTopPadding is known.
        createTrackRowHandlers();

    }


    /**
     * Inserts a new music or sound-effect holder directly after the track whose part is addTag,
     * matched by identity, then selects it and scrolls to it.
     */
    public void addMusicPart(TimedPart addTag, AudioPart part) {
        BaseTrack partHolder;
        boolean isMusic = !(part instanceof AudioEffectPart);
        if (part instanceof AudioEffectPart) {
            partHolder = createMusicEffectTrackPartHolder((AudioEffectPart) part);
        } else {
            partHolder = createMusicTrackPartHolder(part);
        }
        // Holders are null outside MUSIC mode, so other modes add nothing.
        if (partHolder == null) return;
        List<BaseTrack> tracks = isMusic ? musicTracks : audioEffectTracks;
        for (int i = 0; i < tracks.size(); i++) {
            // Inserting at i + 1 puts the new holder at the next index; its part is not addTag, so
            // the loop does not insert twice.
            if (tracks.get(i).getPart() == addTag) {
                tracks.add(i + 1, partHolder);
            }
        }

        showRowHandler(musicRowHandler);
        selectTrackPart = partHolder;
        partHolder.setSelect(true);

        updateMultipleTracks();
        invalidate();
        moveToSelectPart();
        if (isMusic) {
            // Only music parts request a waveform load; the result reaches the listener set in
            // iniTracks.
            AudioTrackDbPool.getInstance().postLoadAudio(part.getAudioSource());
        }
    }


    @Override
    public void addMusicPart(AudioPart part) {
        BaseTrack track;
        if (part instanceof AudioEffectPart) {
            AudioEffectPart effectPart = (AudioEffectPart) part;
            track = createMusicEffectTrackPartHolder(effectPart);
            if (track == null) return;
            audioEffectTracks.add(track);
            updateMultipleTracks();
            invalidate();
        } else {
            track = createMusicTrackPartHolder(part);
            if (track == null) return;
            musicTracks.add(track);
            showRowHandler(musicRowHandler);
            selectTrackPart = track;
            track.setSelect(true);

            updateMultipleTracks();
            invalidate();
            moveToSelectPart();
            AudioTrackDbPool.getInstance().postLoadAudio(part.getAudioSource());
        }
    }


    @Override
    public void addVideoSticker(VideoSticker videoSticker) {
        // The default end time comes from calculationEndTim, so a new sticker covers a span that
        // fits the current zoom.
        videoSticker.setEndTime(calculationEndTim(videoSticker));
        super.addVideoSticker(videoSticker);
    }

    /**
     * Keeps the end time the caller already set on the sticker.
     */
    public void addVideoStickerNoChangeEndTime(VideoSticker videoSticker) {
        super.addVideoSticker(videoSticker);
    }

    /**
     * 根据轨道总宽度与屏幕宽度计算贴纸的默认结束时间
     */
    public long calculationEndTim(VideoSticker videoSticker) {
        // pxTimeScale is pixels per second: tracksWidth is the whole timeline in pixels. When it
        // is wider than the screen, the sticker spans a quarter screen of time. Otherwise, with a
        // 1000 px screen and a 400 px timeline, ratio 0.4 gives 0.6 × 400 = 240 px; a 900 px
        // timeline caps the ratio at 0.75, giving 225 px. The result is clamped to the project
        // duration, and is 0 with no project.
        if (videoProject == null) {
            return 0;
        }
        int screenWidth = ScreenInfoUtil.getScreenWidth(getContext());
        long tracksWidth = (long) (pxTimeScale * (videoProject.getDuration() / 1000f));
        long endTime;
        if (tracksWidth > screenWidth) {
            int quarterWidth = screenWidth / 4;
            endTime = videoSticker.getStartTime() + pix2time(quarterWidth);
        } else {
            float width = tracksWidth;
            float ratio = width / screenWidth;
            float stickerWidth = (1f - (ratio > 0.75f ? 0.75f : ratio)) * width;
            endTime = videoSticker.getStartTime() + pix2time(stickerWidth);
        }
        return endTime > videoProject.getDuration() ? videoProject.getDuration() : endTime;
    }


    /**
     * Inserts a text or sticker holder directly after the track whose part is addTag, registers
     * the sticker with the project, selects it and scrolls to it. It relies on videoProject being
     * set.
     */
    public void addVideoSticker(TimedPart addTag, VideoSticker videoSticker) {
        BaseTrack partHolder;
        if (videoSticker instanceof AnimTextSticker) {
            partHolder = createTextTrackPartHolder((AnimTextSticker) videoSticker);
            if (partHolder == null) return;
            for (int i = 0; i < textTracks.size(); i++) {
                if (textTracks.get(i).getPart() == addTag) {
                    textTracks.add(i + 1, partHolder);
                }
            }
            showRowHandler(textRowHandler);
        } else {
            partHolder = createStickerTrackPartHolder(videoSticker);
            if (partHolder == null) return;
            for (int i = 0; i < stickerTracks.size(); i++) {
                if (stickerTracks.get(i).getPart() == addTag) {
                    stickerTracks.add(i + 1, partHolder);
                }
            }
            showRowHandler(stickerRowHandler);
        }
        selectTrackPart = partHolder;

        videoProject.addVideoSticker(videoSticker);
        partHolder.setSelect(true);


        updateMultipleTracks();
        moveToSelectPart();
    }

    /**
     * 添加叠加视频
     */
    @Override
    public BaseTrack addOverlayVideo(TimedPart timedPart) {
        // Returns null outside OVERLAY mode, because the factory creates no holder there.
        BaseTrack track = createOverlayVideoTrackPartHolder(timedPart);
        if (track == null) {
            return null;
        }
        overlayVideoTracks.add(track);
        // The previous selection is cleared before the new overlay becomes the only selected
        // track.
        unSelectPart();
        selectTrackPart = track;
        track.setSelect(true);
        track.update();
        // Coordinates are refreshed before the visibility update and the scroll, which read the
        // new holder's position.
        updateAllTrackCoords();

        updateTracksVisible(true);
        invalidate();
        moveToSelectPart();
        return track;
    }

    @Override
    protected void moveSingleLineTrack(BaseTrack track) {
        // Only acts in OVERLAY mode. The moved part reshapes the project's other filter parts so
        // that none of them overlaps it: filters lying wholly inside it are deleted, a filter
        // covering both of its ends is split, and a filter covering one end is trimmed to stop 1
        // ms before or start 1 ms after it.
        if (viewType == ViewType.OVERLAY) {
            TimedPart timedPart = track.getPart();
            if (timedPart == null) {
                return;
            }
            List<TimedPart> partsToCompare = new ArrayList<>();
            if (videoProject == null) {
                return;
            }
            // Only filter parts are compared; for any other moved part the comparison list stays
            // empty and nothing changes.
            if (timedPart instanceof FilterPart) {
                if (videoProject.getFilterParts() != null) {
                    partsToCompare.addAll(videoProject.getFilterParts());
                }
            }
            List<TimedPart> delList = new ArrayList<>();
            List<TimedPart> addList = new ArrayList<>();
            long moveStartTime = timedPart.getStartTime();
            long moveEndTime = timedPart.getEndTime();
            for (TimedPart part : partsToCompare) {
                if (part == timedPart) {
                    continue;
                }
                long startTime = part.getStartTime();
                long endTime = part.getEndTime();
                // A filter whose start and end both fall inside the moved part is queued for
                // deletion and is not trimmed.
                if (timedPart.contains(startTime) && timedPart.contains(endTime)) {
                    delList.add(part);
                    continue;
                }
                // A filter that covers the whole moved range is split in two. Example: if the
                // moved part spans 3000 to 5000 and a filter spans 1000 to 8000, the filter
                // becomes 1000 to 2999 and its clone becomes 5001 to 8000.
                if (part.contains(moveStartTime) && part.contains(moveEndTime)) {
                    if (part instanceof FilterPart) {
                        FilterPart filterPart = (FilterPart) part;
                        FilterPart tailFilter = filterPart.clone();
                        filterPart.setEndTime(moveStartTime - 1);
                        tailFilter.setStartTime(moveEndTime + 1);
                        addList.add(tailFilter);
                    }
                } else if (part.contains(moveStartTime)) {
                    if (part instanceof FilterPart) {
                        FilterPart filterPart = (FilterPart) part;
                        filterPart.setEndTime(moveStartTime - 1);
                    }
                } else if (part.contains(moveEndTime)) {
                    if (part instanceof FilterPart) {
                        FilterPart filterPart = (FilterPart) part;
                        filterPart.setStartTime(moveEndTime + 1);
                    }
                }
            }
            // Split tails are collected during the loop and added afterwards, each with a new
            // holder from noTestAddEffectPart, so that a tail is never compared against the moved
            // part in the same pass.
            for (TimedPart timedPart1 : addList) {
                if (timedPart1 instanceof FilterPart) {
                    FilterPart filterPart = (FilterPart) timedPart1;
                    videoProject.addFilterPart(filterPart);
                    noTestAddEffectPart(timedPart1);
                }
            }
            // Deleted parts are removed from the project by their type, and delPart then drops
            // their holders.
            for (TimedPart timedPart2 : delList) {
                if (timedPart2 instanceof FilterPart) {
                    FilterPart filterPart = (FilterPart) timedPart2;
                    videoProject.removeFilterPart(filterPart);
                } else if (timedPart2 instanceof FramePart) {
                    videoProject.removeTouchAnimPart((AbsTouchAnimPart) timedPart2);
                    videoProject.removeEffectPart(timedPart2);
                } else if (timedPart2 instanceof AbsTouchAnimPart) {
                    videoProject.removeTouchAnimPart((AbsTouchAnimPart) timedPart2);
                    videoProject.removeEffectPart(timedPart2);
                }
                delPart(timedPart2);
            }
        }


    }

    @Override
    protected void noTestAddEffectPart(TimedPart timedPart) {
        BaseTrack track = createOverlayVideoTrackPartHolder(timedPart);
        if (track == null) {
            return;
        }
        track.setSmall(false);
        overlayVideoTracks.add(track);
        updateAllTrackCoords();
        invalidate();
    }


    @Override
    public void delPart(TimedPart part) {
        // After the base removal, this removes the matching holder from the overlay or
        // sound-effect list, compared by identity, and removes its part from the project.
        super.delPart(part);

        if (part instanceof AudioEffectTrackPart) {
            for (BaseTrack audioEffect : audioEffectTracks) {
                if (audioEffect.getPart() == part) {
                    if (audioEffectTracks.contains(audioEffect)) {
                        audioEffectTracks.remove(audioEffect);
                    }
                    videoProject.removePart(part);
                    break;
                }
            }
            updateMultipleTracks();
            return;
        }

        // Video tracks are excluded, so a video part is never removed from the project here; the
        // loop stops at the first holder that matches.
        List<BaseTrack> baseTrackList = getAllTrackList();
        baseTrackList.removeAll(videoTracks);

        for (BaseTrack track : baseTrackList) {
            if (track.getPart() == part) {
                if (overlayVideoTracks.contains(track)) {
                    overlayVideoTracks.remove(track);
                } else if (audioEffectTracks.contains(track)) {
                    audioEffectTracks.remove(track);
                }
                videoProject.removePart(part);
                break;
            }
        }

        updateMultipleTracks();

    }

    /**
     * Removes the selected part from the project according to its type, then drops its holder from
     * the effect, overlay and sound-effect lists and clears the selection.
     */
    public void delSelectPart() {
        if (selectTrackPart == null) {
            return;
        }
        if (selectTrackPart.getPart() instanceof FilterPart) {
            videoProject.removeFilterPart((FilterPart) selectTrackPart.getPart());
        } else if (selectTrackPart.getPart() instanceof AbsTouchAnimPart) {
            videoProject.removeEffectPart(selectTrackPart.getPart());
            videoProject.removeTouchAnimPart((AbsTouchAnimPart) selectTrackPart.getPart());
        } else if (selectTrackPart.getPart() instanceof FramePart) {
            videoProject.removeEffectPart(selectTrackPart.getPart());
        }
        for (int i = 0; i < effectTracks.size(); i++) {
            if (effectTracks.get(i) == selectTrackPart) {
                effectTracks.remove(i);
            }
        }
        for (int i = 0; i < overlayVideoTracks.size(); i++) {
            if (overlayVideoTracks.get(i) == selectTrackPart) {
                overlayVideoTracks.remove(i);
            }
        }
        for (int i = 0; i < audioEffectTracks.size(); i++) {
            if (audioEffectTracks.get(i) == selectTrackPart) {
                audioEffectTracks.remove(i);
            }
        }
        unSelectPart();
        updateAllTrackCoords();
        invalidate();
    }

    @Override
    protected AddPartButton createAddPartButton() {
        return new MyAddPartButton(false);
    }

    @Override
    protected void callCreateTrackRowHandlers() {
    }

    @Override
    protected List<BaseTrack> getAllTrackList() {
        // Builds the list as reversed sound effects, then reversed overlays, then the base touch
        // list. Reversing puts the last-added holder, which onDrawWidgets draws on top, first.
        // This calls the base getTouchAllTrackList, so isHideAllPart does not shorten it.
        List<BaseTrack> allTracks = new ArrayList<>();
        List<BaseTrack> overlayVideo = new ArrayList<>(overlayVideoTracks);
        Collections.reverse(overlayVideo);
        List<BaseTrack> audioEffect = new ArrayList<>(audioEffectTracks);
        Collections.reverse(audioEffect);
        allTracks.addAll(0, overlayVideo);
        allTracks.addAll(0, audioEffect);
        allTracks.addAll(super.getTouchAllTrackList());
        return allTracks;
    }

    @Override
    protected List<BaseTrack> getTouchAllTrackList() {
        // While parts are hidden, only video tracks can be touched, so invisible music holders
        // cannot be grabbed.
        if (isHideAllPart) {
            List<BaseTrack> baseTrackList = new ArrayList<>();
            baseTrackList.addAll(videoTracks);
            return baseTrackList;
        }
        List<BaseTrack> overlayVideo = new ArrayList<>(overlayVideoTracks);
        Collections.reverse(overlayVideo);
        // Overlays go in front of the base list in reverse order, so the one drawn on top is found
        // first.
        List<BaseTrack> allTracks = super.getTouchAllTrackList();
        allTracks.addAll(0, overlayVideo);
        return allTracks;
    }

    @Override
    protected List<BaseTrack> getContainers(BaseTrack track) {
        // Overlay and sound-effect holders report musicTracks as their container, replacing
        // whatever the base chose.
        List<BaseTrack> containers = super.getContainers(track);
        if (overlayVideoTracks.contains(track)) {
            containers = musicTracks;
        } else if (audioEffectTracks.contains(track)) {
            containers = musicTracks;
        }
        return containers;
    }

    @Override
    protected void createMusicTracks() {
        // Rebuilds both audio lists from the project's audio parts, splitting sound effects from
        // music. Outside MUSIC mode both factories return null, so both lists stay empty.
        musicTracks.clear();
        audioEffectTracks.clear();
        AudioPart part;
        for (int i = 0; i < videoProject.getAudioPartSize(); i++) {
            part = videoProject.getAudioPart(i);
            if (videoProject.getAudioPart(i) instanceof AudioEffectPart) {
                AudioEffectPart effectPart = (AudioEffectPart) part;
                AudioEffectTrackPart audioEffectTrackPartHolder = createMusicEffectTrackPartHolder(effectPart);
                if (audioEffectTrackPartHolder != null) {
                    iniTrackPartLocation(audioEffectTrackPartHolder);
                    audioEffectTracks.add(audioEffectTrackPartHolder);

                }

            } else {
                BaseTrack musicPartHolder = createMusicTrackPartHolder(part);
                if (musicPartHolder != null) {
                    iniTrackPartLocation(musicPartHolder);
                    musicTracks.add(musicPartHolder);
                }
            }

        }
        shotAllTrackPart();
        // Run after the lists are rebuilt so that the overlap flags reflect the new holders.
        updateAudioEffectOffset();
    }

    @Override
    public void iniTracks(VideoProject project) {

        // With no project or no video parts, nothing is built at all, including the overlay
        // tracks.
        if (project == null) {
            return;
        }
        if (project.getVideoPartSize() == 0) {
            return;
        }
        super.iniTracks(project);
        createOverlayVideoTrack();

        if (viewType == ViewType.MUSIC) {
            AudioTrackDbPool trackDbPool = AudioTrackDbPool.getInstance();
            // When a waveform finishes loading for a path, every music holder whose source has
            // that path refreshes its dB data, and an empty message makes the handler call
            // invalidate on the thread that created the view.
            trackDbPool.setLoadListener(path -> {
                for (int i = 0; i < musicTracks.size(); i++) {
                    if (musicTracks.get(i) instanceof MyMusicTrackPart) {
                        AudioPart audioPart = (AudioPart) musicTracks.get(i).getPart();
                        if (audioPart.getAudioSource().getPath().equals(path)) {
                            ((MyMusicTrackPart) musicTracks.get(i)).updateAudioDBs();
                        }
                    }
                }
                // The handler is copied first, because release can set the field to null while a
                // load is finishing.
                Handler h = handler;
                if (h != null) {
                    h.sendEmptyMessage(0);
                }
            });
            // Requests a waveform for every music track; results arrive through the listener
            // above.
            for (int i = 0; i < musicTracks.size(); i++) {
                AudioPart part = (AudioPart) musicTracks.get(i).getPart();
                trackDbPool.postLoadAudio(part.getAudioSource());
            }
        }

    }

    /**
     * 是否可以拖动视频轨道
     */
    public boolean isCanMave() {
        return false;
    }

    private TimedPart selectBeforeTracks(List<BaseTrack> baseTracks) {
        // Walks from the end to find the selected holder, selects the one before it and moves
        // playback to that part's midpoint; for a part spanning 2000 to 5000 ms that is 3500.
        // Returns null if the selection is first or not in the list.
        for (int i = baseTracks.size(); i > 0; i--) {
            if (selectTrackPart == baseTracks.get(i - 1)) {
                if (i <= 1) {
                    return null;
                }

                TimedPart timedPart = baseTracks.get(i - 2).getPart();
                if (viewType == ViewType.TEXT) {
                    selectVideoSticker(timedPart);
                } else if (viewType == ViewType.STICKER) {
                    selectVideoSticker(timedPart);
                } else if (viewType == ViewType.MUSIC) {
                    selectPart(timedPart);
                }
                // Midpoint in milliseconds: start plus half the length, computed this way so start
                // + end is never added directly.
                long timeMs = timedPart.getStartTime() + (timedPart.getEndTime() - timedPart.getStartTime()) / 2;
                tracksListener.moveToTime(timeMs);
                return timedPart;
            }
        }
        return null;
    }

    private TimedPart selectNextTracks(List<BaseTrack> baseTracks) {
        // Mirror of selectBeforeTracks: selects the holder after the selected one and seeks to its
        // midpoint, returning null when the selection is last or absent.
        for (int i = 0; i < baseTracks.size(); i++) {
            if (selectTrackPart == baseTracks.get(i)) {
                if (i + 1 >= baseTracks.size()) {
                    return null;
                }
                TimedPart timedPart = baseTracks.get(i + 1).getPart();

                if (viewType == ViewType.TEXT) {
                    selectVideoSticker(timedPart);
                } else if (viewType == ViewType.STICKER) {
                    selectVideoSticker(timedPart);
                } else if (viewType == ViewType.MUSIC) {
                    selectPart(timedPart);
                }
                long timeMs = timedPart.getStartTime() + (timedPart.getEndTime() - timedPart.getStartTime()) / 2;
                tracksListener.moveToTime(timeMs);
                return timedPart;
            }
        }
        return null;
    }


    protected void createOverlayVideoTrack() {
        // Rebuilds the overlay list from the project's filter parts followed by its effect parts;
        // outside OVERLAY mode no holders are made and the list stays empty.
        overlayVideoTracks.clear();
        BaseTrack stickerPartHolder = null;
        List<TimedPart> temp = new ArrayList<>(videoProject.getFilterParts());
        temp.addAll(videoProject.getEffectParts());
        for (TimedPart timedPart : temp) {
            stickerPartHolder = createOverlayVideoTrackPartHolder(timedPart);
            if (stickerPartHolder != null) {
                iniTrackPartLocation(stickerPartHolder);
                overlayVideoTracks.add(stickerPartHolder);
            }
        }
        shotAllTrackPart();
    }

    @Override
    protected BaseTrack createOverlayVideoTrackPartHolder(TimedPart timedPart) {
        // Overlay holders sit at the video track's top padding and are drawn full size.
        if (viewType == ViewType.OVERLAY) {
            OverlayVideoTrackPart overlayVideoTrackPart = new OverlayVideoTrackPart();
            overlayVideoTrackPart.setPxTimeScale(pxTimeScale);
            overlayVideoTrackPart.setPart(timedPart);
            overlayVideoTrackPart.setTopMobile(getVideoTrackTopPadding());
            overlayVideoTrackPart.setSmall(false);
            overlayVideoTrackPart.update();
            return overlayVideoTrackPart;
        }
        return null;
    }


    public boolean isBeforeShow() {
        if (viewType == ViewType.TEXT) {
            return isShowNextAndBefore(textTracks, true);
        } else if (viewType == ViewType.STICKER) {
            return isShowNextAndBefore(stickerTracks, true);
        } else if (viewType == ViewType.MUSIC) {
            return isShowNextAndBefore(musicTracks, true);
        }
        return false;
    }

    public boolean isNextShow() {

        if (viewType == ViewType.TEXT) {
            return isShowNextAndBefore(textTracks, false);
        } else if (viewType == ViewType.STICKER) {
            return isShowNextAndBefore(stickerTracks, false);
        } else if (viewType == ViewType.MUSIC) {
            return isShowNextAndBefore(musicTracks, false);
        }
        return false;
    }

    /**
     * Returns true only when the selected holder is the first element (isBefore) or the last
     * element (otherwise) of the list; it is false when nothing in the list is selected.
     */
    public boolean isShowNextAndBefore(List<BaseTrack> baseTracks, boolean isBefore) {

        for (int i = baseTracks.size(); i > 0; i--) {
            if (selectTrackPart == baseTracks.get(i - 1)) {
                if (isBefore) {
                    if (i <= 1) {
                        return true;
                    }
                } else {
                    if (i >= baseTracks.size()) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    @Override
    protected float getVideoTrackTopPadding() {
        // Distance from the view top to the video thumbnails: view height minus the thumbnail
        // height and an 18sp band.
        return viewHeight - VideoTracksConfig.getThumbHeight() - ScreenInfoUtil.sp2px(getContext(), 18f);
    }

    /**
     * 45dp in pixels, set in iniView; setViewHeight subtracts it from bgTopPadding to place the
     * rows.
     */
    private int rowHeight;

    public void iniView() {
        // Converts the 4dp default to pixels; the result is used by drawCentreLine.
        dip4 = ScreenInfoUtil.dip2px(getContext(), dip4);
        videoBgMaskHeight = ScreenInfoUtil.dip2px(getContext(), 65);
        rowHeight = ScreenInfoUtil.dip2px(getContext(), 45);

        bgPaint.setColor(Color.parseColor("#222222"));
        // The time ruler is given a mapper back to this view, so its pixel/time conversions always
        // use the current zoom.
        trackTimeMeasure = new MyTrackTimeMeasure();
        ((MyTrackTimeMeasure) trackTimeMeasure).setTop(false);
        trackTimeMeasure.setProxy(new TimeMapper() {
            @Override
            public long pix2time(double pixel) {
                return VlogUMultipleTracksView.this.pix2time(pixel);
            }

            @Override
            public double time2pix(double timeMs) {
                return VlogUMultipleTracksView.this.time2pix(timeMs);
            }
        });
        overlayVideoTracks = new ArrayList<>();
        audioEffectTracks = new ArrayList<>();
        // Every message simply triggers a redraw; the waveform loader in iniTracks posts to it
        // from its callback.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                invalidate();
            }
        };
        // Fed from onTouchEvent after the base has handled the event.
        gestureDetector = new GestureDetector(getContext(), new MyGestureListener());
    }

    /**
     * Cleared by release; the waveform callback checks for null before posting.
     */
    private Handler handler = null;

    public boolean isSelectPart() {

        return selectTrackPart != null;
    }

    /**
     * Must come before setViewHeight and iniTracks, since both of them branch on the type.
     */
    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }


    @Override
    protected boolean isClickWidgets(float x, float y) {
        if (selectTrackPart != null) {
            if (!(selectTrackPart instanceof AudioEffectTrackPart))
                return false;
        }
        List<BaseTrack> list = new ArrayList<>(audioEffectTracks);
        Collections.reverse(list);
        List<BaseTrack> track = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).selectTrackPart(x, y)) {
                track.add(list.get(i));
            }
        }
        if (!track.isEmpty()) {
            if (track.size() == 1) {
                // Tapping the already-selected single hit deselects it and reports the
                // cancellation.
                if (selectTrackPart != null && selectTrackPart == track.get(0)) {
                    unSelectPart();
                    tracksListener.onCancelSelect();
                    return true;
                }
                unSelectPart();
                selectTrackPart = track.get(0);
                selectTrackPart.setSelect(true);
                if (tracksListener != null)
                    tracksListener.onClickPart(selectTrackPart.getPart());

                updateAudioEffectOffset();
                movePlayToSelectPart(selectTrackPart);
                return true;
            }

            if (track.size() > 1) {
                if (selectTrackPart == null) {
                    unSelectPart();
                    selectTrackPart = track.get(0);
                    selectTrackPart.setSelect(true);
                    if (tracksListener != null)
                        tracksListener.onClickPart(selectTrackPart.getPart());

                    updateAudioEffectOffset();
                    movePlayToSelectPart(selectTrackPart);
                    return true;
                }

                if (!track.contains(selectTrackPart)) {
                    unSelectPart();
                    selectTrackPart = track.get(0);
                    selectTrackPart.setSelect(true);
                    if (tracksListener != null)
                        tracksListener.onClickPart(selectTrackPart.getPart());

                    updateAudioEffectOffset();
                    movePlayToSelectPart(selectTrackPart);
                    return true;
                }

                for (int i = 0; i < track.size(); i++) {
                    if (selectTrackPart == track.get(i)) {
                        // Cycles through the stacked hits and wraps around: with hits [C, B, A]
                        // and B selected, index 2 picks A; with A selected, index 3 wraps to 0 and
                        // picks C.
                        int index = i + 1;
                        if (index < 0) {
                            index = track.size();
                        }
                        if (index > track.size() - 1) {
                            index = 0;
                        }
                        unSelectPart();
                        selectTrackPart = track.get(index);
                        selectTrackPart.setSelect(true);

                        // The newly selected holder moves to the end of the list, so it is drawn
                        // on top.
                        audioEffectTracks.remove(selectTrackPart);
                        audioEffectTracks.add(selectTrackPart);
                        for (int j = 0; j < audioEffectTracks.size(); j++) {
                            BaseTrack baseTrack = audioEffectTracks.get(j);
                            if (baseTrack == track.get(i)) {
                                BaseTrack tag = baseTrack;
                                audioEffectTracks.remove(tag);
                                // Reversing, appending and reversing again moves the previously
                                // selected holder to index 0, the bottom of the draw order.
                                Collections.reverse(audioEffectTracks);
                                audioEffectTracks.add(tag);
                                Collections.reverse(audioEffectTracks);
                                break;
                            }
                        }

                        if (tracksListener != null)
                            tracksListener.onClickPart(selectTrackPart.getPart());
                        movePlayToSelectPart(selectTrackPart);

                        updateAudioEffectOffset();
                        break;
                    }
                }
            }
            return true;
        } else if (selectTrackPart != null && selectTrackPart instanceof AudioEffectTrackPart) {
            unSelectPart();
            if (tracksListener != null)
                tracksListener.onCancelSelect();
            updateAudioEffectOffset();
        }
        return false;
    }

    @Override
    protected void rowHandlerSelectTrackPart(BaseTrack resultTrackPart) {
        super.rowHandlerSelectTrackPart(resultTrackPart);
        // Selecting an overlay from a row runs the filter split/trim logic against it.
        if (overlayVideoTracks != null && overlayVideoTracks.contains(resultTrackPart)) {
            moveSingleLineTrack(resultTrackPart);
        }
    }


    public TimedPart selectBefore() {
        if (viewType == ViewType.TEXT) {
            return selectBeforeTracks(textTracks);
        } else if (viewType == ViewType.STICKER) {
            return selectBeforeTracks(stickerTracks);
        } else if (viewType == ViewType.MUSIC) {
            return selectBeforeTracks(musicTracks);
        }
        return null;
    }


    public TimedPart selectNext() {
        if (viewType == ViewType.TEXT) {
            return selectNextTracks(textTracks);
        } else if (viewType == ViewType.STICKER) {
            return selectNextTracks(stickerTracks);
        } else if (viewType == ViewType.MUSIC) {
            return selectNextTracks(musicTracks);
        }
        return null;
    }

    public TimedPart getSelectPart() {

        if (selectTrackPart != null)
            return selectTrackPart.getPart();
        return null;
    }

    public void selectPart(TimedPart tracksPart) {
        // The current selection is cleared first, so if no holder wraps the part, nothing stays
        // selected.
        unSelectPart();
        List<BaseTrack> trackList = getAllTrackList();
        for (BaseTrack track : trackList) {
            if (track.getPart() == tracksPart) {
                selectTrackPart = track;
                track.setSelect(true);
                break;
            }
        }
        invalidate();
    }

    public BaseTrack getSelectTrack() {
        if (selectTrackPart != null) {
            return selectTrackPart;
        }
        return null;
    }

    public TimedPart getSelectTrackPart() {
        if (selectTrackPart != null) {
            return selectTrackPart.getPart();
        }
        return null;
    }

    public void updateAllPart() {

        // Rebuilds every holder list from the project; createEffectTracks is empty in this class,
        // so only sticker, music and overlay lists change before the ruler is resized.
        createStickerTracks();
        createMusicTracks();
        createEffectTracks();
        createOverlayVideoTrack();
        trackTimeMeasure.update(pxTimeScale, trackWidth, videoProject.getDuration());
    }


    @Override
    protected void updateAllTrackCoords() {
        // Overlay and sound-effect holders are not in the base lists, so their positions are
        // recomputed here after the base pass.
        super.updateAllTrackCoords();
        for (BaseTrack track : overlayVideoTracks) {
            iniTrackPartLocation(track);
            track.update();
        }
        for (BaseTrack track : audioEffectTracks) {
            iniTrackPartLocation(track);
            track.update();
        }
    }

    public void showAllPart() {
        // Restores the music holders' alpha and makes them touchable again; it does nothing if
        // they are not hidden.
        if (!isHideAllPart) {
            return;
        }
        isHideAllPart = false;
        for (int i = 0; i < musicTracks.size(); i++) {
            musicTracks.get(i).setAlpha(255);
        }
        invalidate();
    }

    public void hintAllPart() {
        // Hides the music holders with alpha 0 and limits touches to video tracks through
        // isHideAllPart.
        for (int i = 0; i < musicTracks.size(); i++) {
            musicTracks.get(i).setAlpha(0);
        }

        isHideAllPart = true;
        invalidate();
    }

    public void setMainMultipleTracksListener(MainMultipleTracksView.MainMultipleTracksListener listener) {
        this.listener = listener;
    }

    public MainMultipleTracksView.MainMultipleTracksListener listener;

    /**
     * Sound-effect holders, filled only in MUSIC mode; like the overlays, later entries are drawn
     * on top.
     */
    public List<BaseTrack> audioEffectTracks;

    protected AudioEffectTrackPart createMusicEffectTrackPartHolder(AudioEffectPart musicPart) {
        if (viewType == ViewType.MUSIC) {
            AudioEffectTrackPart audioEffectTrackPart = new AudioEffectTrackPart();
            audioEffectTrackPart.setPart(musicPart);
            // With video tracks present, the sound effect's bottom is placed 40dp below the video
            // track's top padding; otherwise it uses a fixed 66dp.
            if (this.videoTracks != null && this.videoTracks.size() >= 1) {
                audioEffectTrackPart.setBottomMobile(getVideoTrackTopPadding() + ScreenInfoUtil.dip2px(VlogUApplication.context, 40f));
            } else {
                audioEffectTrackPart.setBottomMobile(ScreenInfoUtil.dip2px(getContext(), 66f));
            }
            audioEffectTrackPart.update();
            return audioEffectTrackPart;
        }
        return null;
    }


    @Override
    protected TrackRowLayout createMusicRowHandler(List<BaseTrack> tracks) {
        if (viewType == ViewType.MUSIC) {
            TrackRowLayout rowHandler = new MyTrackPartRowHandler(tracks);
            rowHandler.setLineHeight(ScreenInfoUtil.dip2px(getContext(), 45));
            rowHandler.setTopMagin(rowTopPadding);
            return rowHandler;
        }
        return null;
    }

    @Override
    protected BaseTrack createMusicTrackPartHolder(AudioPart p) {
        if (viewType == ViewType.MUSIC) {
            MyMusicTrackPart myMusicTrackPart = new MyMusicTrackPart();
            myMusicTrackPart.setPxTimeScale(pxTimeScale);
            // The waveform is sized from the source span, end minus start source time, before the
            // part is attached.
            myMusicTrackPart.initAudioWavePart(p.getEndSourceTime() - p.getStartSourceTime());
            myMusicTrackPart.setPart(p);
            myMusicTrackPart.update();
            myMusicTrackPart.setSmall(false);
            return myMusicTrackPart;
        }
        return null;
    }

    @Override
    protected TrackRowLayout createTextRowHandler(List<BaseTrack> tracks) {
        if (viewType == ViewType.TEXT) {
            TrackRowLayout rowHandler = new MyTrackPartRowHandler(tracks);
            rowHandler.setLineHeight(ScreenInfoUtil.dip2px(getContext(), 45));
            rowHandler.setTopMagin(rowTopPadding);
            return rowHandler;
        }
        return null;
    }

    @Override
    protected BaseTrack createTextTrackPartHolder(AnimTextSticker sticker) {
        if (viewType == ViewType.TEXT) {
            MyTextTrackPart myMusicTrackPart = new MyTextTrackPart();
            myMusicTrackPart.setPxTimeScale(pxTimeScale);
            myMusicTrackPart.setPart(sticker);
            myMusicTrackPart.update();
            myMusicTrackPart.setSmall(false);
            return myMusicTrackPart;
        }
        return null;
    }

    @Override
    protected TrackRowLayout createStickerRowHandler(List<BaseTrack> tracks) {
        if (viewType == ViewType.STICKER) {
            TrackRowLayout rowHandler = new MyTrackPartRowHandler(tracks);
            rowHandler.setLineHeight(ScreenInfoUtil.dip2px(getContext(), 45));
            rowHandler.setTopMagin(rowTopPadding);
            return rowHandler;
        }
        return null;
    }

    @Override
    protected BaseTrack createStickerTrackPartHolder(VideoSticker sticker) {
        if (viewType == ViewType.STICKER) {
            MyStickerTrackPart myMusicTrackPart = new MyStickerTrackPart();
            myMusicTrackPart.setPxTimeScale(pxTimeScale);
            myMusicTrackPart.setPart(sticker);
            myMusicTrackPart.setSmall(false);
            myMusicTrackPart.update();
            return myMusicTrackPart;
        }
        return null;
    }

    @Override
    protected VideoTrack createVideoTrackPartHolder(VideoPart videoPart) {
        // Video holders here never create transition tracks, because createTransTrack returns
        // null.
        MyVideoTrackPartHolder videoTrackPartHolder = new MyVideoTrackPartHolder() {
            @Override
            protected TransitionTrackPart createTransTrack() {
                return null;
            }
        };
        videoTrackPartHolder.setPxTimeScale(pxTimeScale);
        videoTrackPartHolder.setVideoPart(videoPart, videoProject);
        // In MUSIC mode the video holder is pushed down 40dp, matching the 40dp that setViewHeight
        // and the audio rows reserve.
        if (viewType == ViewType.MUSIC) {
            videoTrackPartHolder.setTopMobile(ScreenInfoUtil.dip2px(getContext(), 40f));
        } else {
            videoTrackPartHolder.setTopMobile(0f);
        }
        videoTrackPartHolder.update();
        int padding = ScreenInfoUtil.dip2px(getContext(), 4f);
        videoTrackPartHolder.setLeftDefaultPadding(padding);
        videoTrackPartHolder.setSmallPadding(padding);
        return videoTrackPartHolder;
    }

    @Override
    protected BaseTrack createEffectTrackPartHolder(TimedPart p) {
        // Effect holders come from the base only in EFFECT mode.
        if (viewType == ViewType.EFFECT) {
            return super.createEffectTrackPartHolder(p);
        }

        return null;
    }

    @Override
    protected TrackRowLayout createEffectRowHandler(List<BaseTrack> list) {
        return null;
    }

    @Override
    protected void createEffectTracks() {
    }

    @Override
    protected void iniRowHandlerSequence() {
    }

    public TimedPart getNewEffectTracks() {
        // Returns the part of the last overlay holder, which is the one most recently added or
        // brought to the front, or null when there is none.
        if (overlayVideoTracks != null && overlayVideoTracks.size() >= 1) {
            return overlayVideoTracks.get(overlayVideoTracks.size() - 1).getPart();
        }
        return null;
    }

    public int getOverlayVideoTracksSize() {
        if (overlayVideoTracks != null) {
            return overlayVideoTracks.size();
        }
        return 0;
    }

    @Override
    protected synchronized boolean panBy(double dxPixel, double dyPixel) {
        // After panning, sound-effect holders shrink as the view scrolls vertically: scale = 1 −
        // |yScroll| / 35dp, floored at 0. If 35dp is 105 px, a yScroll of −52.5 gives 0.5, and
        // −105 or beyond gives 0.
        boolean reset = super.panBy(dxPixel, dyPixel);
        audioEffectHeight = ScreenInfoUtil.dip2px(getContext(), 35);
        if (audioEffectHeight != 0) {
            float scale = 1 - (float) (Math.abs(yScroll) / audioEffectHeight);
            if (scale < 0) {
                scale = 0;
            }
            for (int i = 0; i < audioEffectTracks.size(); i++) {
                ((AudioEffectTrackPart) audioEffectTracks.get(i)).scaleXY(scale);
            }
        }
        return reset;
    }

    @Override
    public void updateMultipleTracks() {
        super.updateMultipleTracks();
        // Every base refresh is followed by recomputing the sound-effect overlap flags.
        updateAudioEffectOffset();
    }

    @Override
    public void release() {
        super.release();
        if (handler != null) {
            // Dropping pending messages and clearing the field stops late waveform callbacks from
            // redrawing a released view.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }


    @Override
    protected void finishMoveTrackPart() {
        super.finishMoveTrackPart();
        updateAudioEffectOffset();
    }

    @Override
    public void moveToSelectPart() {
        if (selectTrackPart != null) {
            // Video and transition tracks are never auto-scrolled vertically.
            if ((selectTrackPart instanceof VideoTrack) || (selectTrackPart instanceof TransitionTrackPart)) {
                return;
            }
            // Offset from the selected holder's on-screen top to a target of half the free height
            // minus one track height. For example, with viewHeight 500, mask 100, track height 100
            // and top 400 at yScroll 0, the target is 50 and the offset is 350.
            float offset =
                    (float) (selectTrackPart.getTopValue() - yScroll) -
                            ((viewHeight - videoBgMaskHeight - (selectTrackPart.getTrackHeight())) / 2f
                                    - (selectTrackPart.getTrackHeight()));
            // Large jumps are animated over 300 ms; small ones are applied immediately and
            // redrawn.
            if (Math.abs(offset) > scrollMoveLimit) {
                scrollTracksBy(0, offset, 300);
            } else {
                scrollTracksBy(0, offset);
                invalidate();
            }
        }
    }

    @Override
    protected void finishMoveVideoTrack(float lastXValue) {
        super.finishMoveVideoTrack(lastXValue);
        moveToSelectPart();
    }


    public void setPxTimeScale() {
        // The zoom is kept in a static config value; 0 means nothing has been saved, and the
        // current zoom is kept.
        if (VlogUConfig.savePxTimeScale != 0) {
            pxTimeScale = VlogUConfig.savePxTimeScale;
        }

    }

    public void savePxTimeScale() {
        VlogUConfig.savePxTimeScale = pxTimeScale;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }


    @Override
    protected void onDrawWidgets(Canvas canvas, List<VideoTrack> effectTrackList) {
        // Overlays and then sound effects are drawn after the base widgets, in list order, so
        // later holders cover earlier ones.
        super.onDrawWidgets(canvas, effectTrackList);

        for (BaseTrack baseTrack : overlayVideoTracks) {
            baseTrack.draw(canvas);
        }

        for (BaseTrack effectTrack : audioEffectTracks) {
            effectTrack.draw(canvas);
        }
    }

    @Override
    protected void drawCentreLine(Canvas canvas) {
        // The playhead line runs at the horizontal centre and ends dip4 below the video
        // thumbnails, including the 40dp offset. In AUDIO_RECORDER mode it starts dip4 above the
        // video track; in other modes it starts at the top of the view.
        if (viewType == ViewType.AUDIO_RECORDER) {
            canvas.drawLine(canvas.getWidth() / 2f, getVideoTrackTopPadding() - dip4, canvas.getWidth() / 2f, getVideoTrackTopPadding() + ScreenInfoUtil.dip2px(VlogUApplication.context, 40f) + VideoTracksConfig.getThumbHeight() + dip4 * 1, centreLinePaint);
        } else if (viewType == ViewType.MUSIC) {
            canvas.drawLine(canvas.getWidth() / 2f, 0, canvas.getWidth() / 2f, getVideoTrackTopPadding() + ScreenInfoUtil.dip2px(VlogUApplication.context, 40f) + VideoTracksConfig.getThumbHeight() + dip4 * 1, centreLinePaint);
        } else {
            canvas.drawLine(canvas.getWidth() / 2f, 0, canvas.getWidth() / 2f, getVideoTrackTopPadding() + ScreenInfoUtil.dip2px(VlogUApplication.context, 40f) + VideoTracksConfig.getThumbHeight() + dip4 * 1, centreLinePaint);
        }
    }

    @Override
    protected void changeBorderYScroll() {
        // Sums the heights of the existing rows. If they exceed the visible area, viewHeight minus
        // the mask, scrolling up is allowed by the overflow; for example, rows of 500 px in a 400
        // px area give minYScroll −100. Otherwise vertical scrolling is locked and reset to 0.
        float height = 0;
        if (musicRowHandler != null) {
            height += musicRowHandler.getHeight();
        }
        if (effectRowHandler != null) {
            height += effectRowHandler.getHeight();
        }
        if (stickerRowHandler != null) {
            height += stickerRowHandler.getHeight();
        }
        if (textRowHandler != null) {
            height += textRowHandler.getHeight();
        }
        if (height > (viewHeight - videoBgMaskHeight)) {
            maxYScroll = 0;
            minYScroll = -(height - (viewHeight - videoBgMaskHeight));
        } else {
            maxYScroll = 0;
            minYScroll = 0;
            yScroll = 0;
        }

    }


    @Override
    public void startMoveTrackPart(BaseTrack baseTrack) {
        super.startMoveTrackPart(baseTrack);

        // Gives a 100 ms vibration when a part drag starts.
        Vibrator vibrator = (Vibrator) VlogUApplication.context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
    }

    @Override
    protected void startMoveVideoTrack(VideoTrack videoTrack, float startPressXValue) {
        // Only starts a drag when moving is allowed and there are at least two video parts, and it
        // clears the selection first.
        if (isCanMave()) {
            if (videoTracks != null && videoTracks.size() > 1) {
                tracksListener.onCancelSelect();
                super.startMoveVideoTrack(videoTrack, startPressXValue);
                Vibrator vibrator = (Vibrator) VlogUApplication.context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100);
            }
        }
    }

    @Override
    protected void testCutEnable() {
        // Finds the video track under the playhead, xScroll, and enables cutting only if both
        // sides of the cut are longer than the part's minimum time. Pixels convert to milliseconds
        // as px / pxTimeScale × 1000, so 50 px at 100 px/s is 500 ms.
        for (VideoTrack videoTrack : videoTracks) {
            float yValue = videoTrack.getTopValue();
            if (videoTrack.selectTrackPart((float) xScroll, yValue + videoTrack.getTrackHeight() / 2f)) {
                double rightMax = (videoTrack.getRightValue() - xScroll) / videoTrack.getPxTimeScale() * 1000;
                double leftMax = xScroll - (videoTrack.getLeftValue() + videoTrack.getLeftPadding());
                // A playhead inside the left padding ends the search without reporting anything.
                if (xScroll < videoTrack.getLeftValue() + videoTrack.getLeftPadding()) {
                    break;
                }
                leftMax = leftMax / videoTrack.getPxTimeScale() * 1000;
                double limitTime = videoTrack.getVideoPart().getMinTime();
                boolean isEnable = leftMax > limitTime && rightMax > limitTime;
                if (tracksListener != null) {
                    // Image parts can never be cut.
                    if (videoTrack.getPart() instanceof ImageVideoPart) {
                        tracksListener.changeCutEnable(false);
                        break;
                    } else {
                        tracksListener.changeCutEnable(isEnable);
                        break;
                    }
                }
                break;
            }

        }

    }

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            // A long press on an overlay or sound-effect holder moves it to the end of its list,
            // which brings it to the front when drawn.
            if (moveTrackPart != null) {
                if (moveTrackPart instanceof OverlayVideoTrackPart) {
                    overlayVideoTracks.remove(moveTrackPart);
                    overlayVideoTracks.add(moveTrackPart);
                    tracksListener.onClickPart(moveTrackPart.getPart());
                    movePlayToSelectPart(moveTrackPart);
                } else if (moveTrackPart instanceof AudioEffectTrackPart) {
                    audioEffectTracks.remove(moveTrackPart);
                    audioEffectTracks.add(moveTrackPart);
                    invalidate();
                }
            }

            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Tapping while a part is selected brings an overlay or sound-effect selection to the
            // front and seeks to it. The tap is consumed whenever anything is selected.
            if (selectTrackPart != null) {
                if (selectTrackPart instanceof OverlayVideoTrackPart) {
                    overlayVideoTracks.remove(selectTrackPart);
                    overlayVideoTracks.add(selectTrackPart);
                    tracksListener.onClickPart(selectTrackPart.getPart());
                    movePlayToSelectPart(selectTrackPart);
                } else if (selectTrackPart instanceof AudioEffectTrackPart) {
                    audioEffectTracks.remove(selectTrackPart);
                    audioEffectTracks.add(selectTrackPart);
                    movePlayToSelectPart(selectTrackPart);
                }
                return true;
            }
            return super.onSingleTapUp(e);
        }
    }

    private GestureDetector gestureDetector;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled views ignore touches. The base handles the event first, the gesture detector
        // sees it afterwards, and the base result is returned.
        if (!isEnabled()) {
            return false;
        }
        boolean isOnTouchEvent = super.onTouchEvent(event);
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return isOnTouchEvent;
    }

    protected void updateAudioEffectOffset() {
        // Sound-effect starts within 100 ms of each other count as stacked. A holder is shown when
        // its start is within 100 ms of the selected part's start.
        for (int i = 0; i < audioEffectTracks.size(); i++) {
            // This reads the selected part's start time for every sound effect, whatever kind of
            // track is selected.
            if (selectTrackPart != null && Math.abs(selectTrackPart.getPart().getStartTime() - audioEffectTracks.get(i).getPart().getStartTime()) <= 100) {
                ((AudioEffectTrackPart) audioEffectTracks.get(i)).setShowTrack(true);
            } else {
                ((AudioEffectTrackPart) audioEffectTracks.get(i)).setShowTrack(false);
            }

            // Only earlier holders, j < i, are checked against holder i, and holder i itself is
            // reset to false. So once all passes finish, a holder keeps the bottom offset only if
            // some later holder starts within 100 ms of it.
            long time = audioEffectTracks.get(i).getPart().getStartTime();
            for (int j = 0; j < audioEffectTracks.size(); j++) {
                if (i == j) {
                    ((AudioEffectTrackPart) audioEffectTracks.get(j)).setBottomOffset(false);
                    break;
                }
                if (Math.abs(time - audioEffectTracks.get(j).getPart().getStartTime()) <= 100) {
                    ((AudioEffectTrackPart) audioEffectTracks.get(j)).setBottomOffset(true);
                }
            }
        }
    }
}
